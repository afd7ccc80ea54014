/*
 * Keeps the provider data from the CDAP server in a private SharedPreferences file named cdap,
 * with keys under PREFIX. fetch replaces that file's contents after a 200 answer, and getValue,
 * getServerUrl and getConfigData read from it. The server address comes from app Preferences with
 * a brand default, and the static send and read helpers are shared with other code that sends HTTP
 * bodies.
 */
package max;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.cysadex.cp.Columbus.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

/**
 * The service provider's data (CDAP), fetched from the CDAP server and kept on the device.
 */
public class CdapStore {
    public static final Logger LOG = new Logger(CdapStore.class);
    public static final String PREFIX = "com.cysadex.cp.Columbus.";

    public final Context context;
    public final SharedPreferences values;

    public CdapStore(Context context) {
        this.context = context;
        this.values = context.getSharedPreferences("cdap", Context.MODE_PRIVATE);
    }

    public String getValue(String key) {
        return values.getString(key, null);
    }

    /** The path of a file named prefix + anything + suffix, or null. */
    public String findFile(String prefix, String suffix) {
        File start = new File(prefix);
        // getParentFile gives null for a prefix with no directory part, so the prefix must include
        // a path. The first match in listing order wins; for example, prefix /d/log with suffix
        // .txt matches /d/log-1.txt.
        File[] files = start.getParentFile().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(start.getName()) && file.getName().endsWith(suffix)) {
                    return file.getPath();
                }
            }
        }
        return null;
    }

    public ServerUrl getServerUrl() {
        String server = getValue(PREFIX + "Server");
        if (server == null) {
            return null;
        }
        Uri uri = Uri.parse(server);
        // A server address without an explicit port gives -1 from getPort. The Allowed flag
        // defaults to true when the fetched data had none.
        return new ServerUrl(uri.getHost(), uri.getPort(), uri.getPath(), values.getBoolean(PREFIX + "Allowed", true));
    }

    public Object getConfigData() {
        return getValue(PREFIX + "ConfigData");
    }

    /** The CDAP server, a setting that defaults to the brand's. */
    public String getCdapUrl() {
        return Preferences.getString(PREFIX + "CdapUrl", context.getString(R.string.BRAND_CDAP_URL));
    }

    /** Fetches and keeps the data of the service provider; an unreachable server is CANNOT_RESOLVE_HOST. */
    public CdapResult fetch(String serviceProviderId) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getCdapUrl() + "/sp/" + Uri.encode(serviceProviderId)).openConnection();
            int status = connection.getResponseCode();
            // Non-200 answers are read from the error stream, which may be null; in that case an
            // empty JSON object is parsed instead.
            InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream();
            JSONObject body = new JSONObject(in != null ? read(in) : "{}");
            if (status != 200) {
                LOG.warn("CDAP fetch for " + serviceProviderId + " failed: " + status + " " + body);
                // The server's error field must name a CdapResult constant. An unknown name makes
                // valueOf throw IllegalArgumentException, which the catch below turns into
                // UNKNOWN_ERROR.
                return CdapResult.valueOf(body.optString("error", CdapResult.UNKNOWN_ERROR.name()));
            }
            // clear() drops every earlier value, so keys missing from the new answer do not
            // linger. The whole body is also kept as text under ConfigData.
            SharedPreferences.Editor editor = values.edit().clear().putString(PREFIX + "ConfigData", body.toString());
            for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = body.get(key);
                // Booleans are stored as booleans so getBoolean can read them, as with Allowed.
                // Numbers, strings and nested objects are all stored as their text.
                if (value instanceof Boolean) {
                    editor.putBoolean(PREFIX + key, (Boolean) value);
                } else {
                    editor.putString(PREFIX + key, String.valueOf(value));
                }
            }
            // commit writes synchronously, so the new values are readable before the update time
            // and the default access URL are derived from them.
            editor.commit();
            Preferences.putLong(PREFIX + "LastCDAPUpdateTime", System.currentTimeMillis());
            Preferences.putString(PREFIX + "AccessUrl.default", getValue(CdapSetting.PROVISIONING.key));
            return CdapResult.SUCCESS;
        } catch (IOException e) {
            LOG.warn("CDAP server unreachable: " + e);
            return CdapResult.CANNOT_RESOLVE_HOST;
        } catch (JSONException | IllegalArgumentException e) {
            LOG.error("Bad CDAP answer", e);
            return CdapResult.UNKNOWN_ERROR;
        } finally {
            if (connection != null) {
                // Disconnect runs on every path, including the early error return and both
                // catches.
                connection.disconnect();
            }
        }
    }

    /** Opens the URL and sends the body with the method (POST, PUT); the answer is read from the connection. */
    public static HttpURLConnection send(String url, String method, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        // try-with-resources closes the output stream once the UTF-8 body is written. The response
        // is not read here; callers read the status code from the returned connection.
        try (java.io.OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        return connection;
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies 4096-byte chunks until read signals the end of the stream with -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // Closes the stream it was given, so the caller must not use it afterwards.
        in.close();
        return out.toString("UTF-8");
    }
}

package max;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the service providers' servers, on this machine's loopback address: the branding
 * directory (CDAP: GET /cdap/sp/{id}) and the provisioning server's login
 * (POST /pps/accession/login with number and password), its account data (GET /pps/config, or the error set),
 * service settings (GET, PUT /pps/services/{name}), password change (POST /pps/password), the
 * mailbox's pending indications (GET /pps/indications, each taken once), the contacts server
 * (POST /pps/contacts), the call-control server's byod-prepare-for-call (POST /pps/byod) and the
 * in-house analytics server (POST /analytics), which keep what they are sent.
 * It knows the providers and users its starter adds; the app finds it through the setting com.cysadex.cp.Columbus.CdapUrl.
 */
public class ProvisioningServer {
    public final HttpServer server;
    public final Map<String, String> providers = new ConcurrentHashMap<>();
    public final Map<String, String[]> users = new ConcurrentHashMap<>();
    /** Each service setting's body (call transfer, simultaneous ring, ...) by its name. */
    public final Map<String, String> services = new ConcurrentHashMap<>();
    public final Map<String, org.json.JSONArray> indications = new ConcurrentHashMap<>();
    public final java.util.List<String> contactRequests = new java.util.concurrent.CopyOnWriteArrayList<>();
    public final java.util.List<String> analytics = new java.util.concurrent.CopyOnWriteArrayList<>();
    public String lineType = "bgLine";
    /** The access number byod-prepare-for-call answers; none makes it fail. */
    public String accessNumber = "+15550100";
    public String imDomain = "im.columbus.invalid";
    /** The error the account data (PPS) answer with, when set. */
    public String configError;

    public ProvisioningServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/cdap/sp/", this::provider);
        server.createContext("/pps/accession/login", this::login);
        server.createContext("/pps/config", this::config);
        server.createContext("/pps/services/", this::service);
        server.createContext("/pps/password", this::password);
        server.createContext("/pps/indications", exchange -> {
            org.json.JSONArray pending = indications.remove(form(exchange.getRequestURI().getRawQuery()).get("number"));
            send(exchange, 200, (pending != null ? pending : new org.json.JSONArray()).toString());
        });
        for (Map.Entry<String, java.util.List<String>> kept : Map.of("/pps/contacts", contactRequests, "/analytics", analytics).entrySet()) {
            server.createContext(kept.getKey(), exchange -> {
                kept.getValue().add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                send(exchange, 200, new JSONObject());
            });
        }
        server.createContext("/pps/byod", exchange -> send(exchange, accessNumber != null ? 200 : 503,
                new JSONObject(accessNumber != null ? Map.of("accessNumber", accessNumber) : Map.of())));
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void addProvider(String id, String name) {
        providers.put(id, name);
    }

    public void addUser(String number, String password, String displayName) {
        users.put(number, new String[] {password, displayName});
    }

    public void stop() {
        server.stop(0);
    }

    public void provider(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/cdap/sp/".length());
        String name = providers.get(id);
        if (name == null) {
            send(exchange, 404, new JSONObject(Map.of("error", "NO_ENTRY_FAILURE")));
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("SPName", name);
        data.put("Provisioning", url() + "/pps");
        data.put("Server", "sip://" + id + ".sip.invalid:5061/" + id);
        data.put("Allowed", true);
        send(exchange, 200, new JSONObject(data));
    }

    public static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        return form;
    }

    /** The account's SIP data (PPS). */
    public void config(HttpExchange exchange) throws IOException {
        String number = form(exchange.getRequestURI().getRawQuery()).get("number");
        if (configError != null) {
            send(exchange, 403, new JSONObject(Map.of("error", configError)));
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("sipProxy", "sip.columbus.invalid");
        data.put("sipDomain", "columbus.invalid");
        data.put("imDomain", imDomain);
        data.put("refreshURL", url() + "/pps/accession/login");
        data.put("requirePasswordByDefaultForScheduledMeetings", false);
        data.put("lineType", lineType);
        send(exchange, users.containsKey(number) ? 200 : 404, new JSONObject(data));
    }

    public void service(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/pps/services/".length());
        if (exchange.getRequestMethod().equals("PUT")) {
            services.put(name, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }
        try {
            send(exchange, 200, new JSONObject(services.getOrDefault(name, "{}")));
        } catch (org.json.JSONException e) {
            send(exchange, 400, new JSONObject(Map.of("error", "not JSON")));
        }
    }

    /** Changes a user's password when the old one is right. */
    public void password(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String[] user = users.get(form.get("number"));
        if (user == null || !user[0].equals(form.get("old"))) {
            send(exchange, 403, new JSONObject(Map.of("error", "The current password is not correct.")));
            return;
        }
        user[0] = form.get("new");
        send(exchange, 200, new JSONObject());
    }

    public void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String[] user = users.get(form.get("number"));
        if (user == null || !user[0].equals(form.get("password"))) {
            send(exchange, 403, new JSONObject(Map.of("error", "bad credentials")));
            return;
        }
        send(exchange, 200, new JSONObject(Map.of("mailbox", form.get("number"), "displayName", user[1])));
    }

    public static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        send(exchange, status, body.toString());
    }

    public static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

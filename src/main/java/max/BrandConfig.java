/*
 * Supplies brand settings to the rest of the app from three places: fixed string and bool
 * resources, server-provisioned values in a CdapStore built on the same context, and flags in
 * Preferences. The constructor resets the saved EULA acceptance when the stored revision is
 * negative, parses the pin key list and derives otpAuthRequired from the OTP login URL resource.
 * Most getters are independent reads. getServerAddress and isAllowed build on getServerConfig, and
 * getLoginUrl prefers SipSettings resolved from Koin's root scope over the store's provisioning
 * URL.
 */
package max;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.cysadex.cp.Columbus.R;
import com.cysadex.login.frontend.TermsActivity;
import com.cysadex.pjsip.PPSData;

import java.io.File;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.scope.Scope;
import org.koin.java.KoinJavaComponent;

public final class BrandConfig implements KoinComponent {

    public static final Logger LOG = new Logger(BrandConfig.class);

    /**
     * Set to true by the constructor; debugEnabled and telemetryEnabled are always false.
     */
    public final boolean configured;
    public final Context context;
    public final boolean debugEnabled;
    public final List<String> pinKeys;
    public final Resources resources;
    public final CdapStore store;
    public final boolean telemetryEnabled;
    public final boolean otpAuthRequired;

    public BrandConfig(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.store = new CdapStore(this.context);
        this.resources = this.context.getResources();
        // A missing revision reads as the default 0 and is left alone; only a negative stored
        // revision clears the EULA acceptance flag and resets the revision to 0.
        if (Preferences.getInt("com.cysadex.cp.Columbus.AppEULARevision", 0) < 0) {
            Preferences.putBoolean("com.cysadex.cp.Columbus.PrefsEULA", false);
            Preferences.putInt("com.cysadex.cp.Columbus.AppEULARevision", 0);
        }
        this.pinKeys = ((StringLists.Parser) null).parse(this.context.getString(R.string.BRAND_SSL_PIN_PPS_KEYS));
        this.configured = true;
        this.debugEnabled = false;
        this.telemetryEnabled = false;
        // True exactly when the BRAND_OTP_LOGIN_URL resource is non-empty, so the brand enables
        // OTP login just by filling in that string.
        this.otpAuthRequired = getOtpLoginUrl().length() > 0;
    }

    public final void showSpLogo(ImageView imageView, WindowManager windowManager) {
        Intrinsics.checkNotNullParameter(imageView, "spLogoImageView");
        Intrinsics.checkNotNullParameter(windowManager, "windowManager");

        CdapStore store = this.store;
        Intrinsics.checkNotNull(store);
        Intrinsics.checkNotNullParameter(windowManager, "windowManager");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int densityDpi = displayMetrics.densityDpi;

        // The logo files live directly in the app's private files directory, and findFile is given
        // this directory plus a name prefix and the ".png" suffix.
        String s = store.context.getFilesDir().toString();
        Intrinsics.checkNotNullExpressionValue(s, "context.filesDir.toString()");
        String logoPath;
        // Only low and medium density screens take the mdpi logo; every other density takes the hdpi one.
        if (densityDpi == DisplayMetrics.DENSITY_LOW || densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            logoPath = store.findFile(s + "/cdap-logomdpi-", ".png");
        } else {
            logoPath = store.findFile(s + "/cdap-logohdpi-", ".png");
        }
        // With no logo file the view is hidden rather than left empty.
        Drawable logo = JsonBuilders.fileExists(logoPath) ? Drawable.createFromPath(logoPath) : null;

        // Drawable.createFromPath returns null when the file cannot be decoded, so an unreadable
        // logo also hides the view.
        if (logo != null) {
            imageView.setImageDrawable(logo);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    public final String getUnavailableText() {
        String string = this.context.getString(R.string.ERROR_NOT_CONFIGURED);
        Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.ERROR_NOT_CONFIGURED)");

        CdapStore store = this.store;
        Intrinsics.checkNotNull(store);
        // The store value wins; the resource string is the fallback both when the key is absent
        // and, through the final check, when the stored text is empty.
        String text = store.getValue("com.cysadex.cp.Columbus.UnavailableText");
        if (text == null) {
            CdapStore.LOG.warn("Could not retrieve CDAP app not allowed text");
            text = store.context.getResources().getString(R.string.ERROR_NOT_CONFIGURED);
        }

        return (text == null || Intrinsics.areEqual("", text)) ? string : text;
    }

    /**
     * Returns the server URL's path without its first character, e.g. "/abc" gives "abc"; an empty
     * path stays empty, and no stored server URL gives null.
     */
    public final String getHost() {
        CdapStore store = this.store;
        Intrinsics.checkNotNull(store);
        ServerUrl serverUrl = store.getServerUrl();
        String path;
        if (serverUrl != null) {
            path = serverUrl.getPath();
            if (path.length() > 0) {
                path = path.substring(1);
                Intrinsics.checkNotNullExpressionValue(path, "(this as java.lang.String).substring(startIndex)");
            }
        } else {
            path = null;
        }
        return path;
    }

    public final String getServerAddress() {
        ServerUrl serverConfig = getServerConfig();
        // Appends the port only when it is set: host "h" with port 443 gives "h:443", and port -1
        // gives "h". Returns null when there is no server config.
        return (serverConfig != null && serverConfig.port != -1) ? serverConfig.host + ":" + serverConfig.port : serverConfig != null ? serverConfig.host : null;
    }

    public final ServerUrl getServerConfig() {
        CdapStore store = this.store;
        Intrinsics.checkNotNull(store);
        return store.getServerUrl();
    }

    public final String getHelpdeskNumber() {
        String string = this.resources.getString(R.string.BRAND_HELPDESK_NUMBER);
        Intrinsics.checkNotNullExpressionValue(string, "resources.getString(R.st\u2026ng.BRAND_HELPDESK_NUMBER)");
        return string;
    }

    public final Intent getCarrierEulaIntent() {
        Intent intent = new Intent(this.context, TermsActivity.class);
        // TermsActivity receives these extras so that it shows the carrier EULA without its
        // buttons.
        intent.putExtra("ShowButtons", false);
        intent.putExtra("ShowCarrierEula", true);
        return intent;
    }

    @Override
    public Koin getKoin() {
        // Required by KoinComponent; resolves through the global Koin instance rather than a
        // scoped one.
        return KoinJavaComponent.getKoin();
    }

    public final String getAmeetAppDomain() {
        String string = this.resources.getString(R.string.BRAND_AMEET_APP_DOMAIN);
        Intrinsics.checkNotNullExpressionValue(string, "resources.getString(R.st\u2026g.BRAND_AMEET_APP_DOMAIN)");
        return string;
    }

    public final String getAmeetMeetingName() {
        String string = this.resources.getString(R.string.BRAND_AMEET_MEETING_NAME);
        Intrinsics.checkNotNullExpressionValue(string, "resources.getString(R.st\u2026BRAND_AMEET_MEETING_NAME)");
        return string;
    }

    public final String getBrandName() {
        String string = this.resources.getString(R.string.BRAND_NAME);
        Intrinsics.checkNotNullExpressionValue(string, "resources.getString(R.string.BRAND_NAME)");
        return string;
    }

    public final Drawable getDrawable(String drawableName) {
        Intrinsics.checkNotNullParameter(drawableName, "drawableName");
        int identifier = this.resources.getIdentifier(drawableName, "drawable", this.context.getPackageName());
        // getIdentifier returns 0 when the package has no drawable of that name, and that case
        // yields null instead of a lookup.
        Drawable drawable = identifier != 0 ? ContextCompat.getDrawable(this.context, identifier) : null;
        LOG.debug("Looked for " + drawableName + " found " + drawable);
        return drawable;
    }

    public final String getOtpLoginUrl() {
        String string = this.resources.getString(R.string.BRAND_OTP_LOGIN_URL);
        Intrinsics.checkNotNullExpressionValue(string, "resources.getString(R.string.BRAND_OTP_LOGIN_URL)");
        return string;
    }

    public final String getLoginUrl() {
        try {
            Scope scope = KoinJavaComponent.getKoin().getScopeRegistry().getRootScope();
            KClass settingsClass = Reflection.getOrCreateKotlinClass(SipSettings.class);
            String loginUrl = null;
            // The SipSettings instance must already be registered in Koin's root scope; its PPS
            // refresh URL is the first choice for the login URL.
            PPSData sipServerUrls = ((SipSettings) scope.get(settingsClass, null, null)).getPpsData();
            if (sipServerUrls != null) {
                loginUrl = sipServerUrls.refreshURL;
            }
            if (loginUrl == null) {
                CdapStore store = this.store;
                Intrinsics.checkNotNull(store);
                // Fallback when there is no PPS data or refresh URL: provisioning URL "p" becomes
                // "p/accession/login"; with no provisioning URL a ProvisioningException is thrown.
                String provisioningUrl = store.getValue(CdapSetting.PROVISIONING.key);
                if (provisioningUrl == null) {
                    LOG.debug("Missing PPS URL in CDAP");
                    throw new ProvisioningException(this.context, ProvisioningError.MissingConfigItem, "No Provisioning Server URL");
                }
                loginUrl = new StringBuilder(provisioningUrl).append("/accession/login").toString();
            }
            return loginUrl;
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the same throwable, so callers see the original exception type,
            // including checked ones, not a wrapper.
            throw sneakyThrow(thrown);
        }
    }

    public final String getSpName() {
        CdapStore store = this.store;
        Intrinsics.checkNotNull(store);
        return store.getValue("com.cysadex.cp.Columbus.SPName");
    }

    public final String getStatus() {
        CdapStore store = this.store;
        Intrinsics.checkNotNull(store);

        String value = store.getValue(CdapSetting.STATUS.key);
        // An empty stored status is reported as null, so callers only need to test for null;
        // getUpgrade below does the same.
        return Intrinsics.areEqual("", value) ? null : value;
    }

    public final String getUpgrade() {
        CdapStore store = this.store;
        Intrinsics.checkNotNull(store);
        String value = store.getValue(CdapSetting.UPGRADE.key);
        return Intrinsics.areEqual("", value) ? null : value;
    }

    public final boolean isAllowed() {
        ServerUrl serverConfig = getServerConfig();
        if (serverConfig != null) {
            // With no server config the app counts as allowed; only a stored config can deny it.
            return serverConfig.allowed;
        } else {
            return true;
        }
    }

    public final String getVersion() {
        String string = this.resources.getString(R.string.BRAND_VERSION);
        Intrinsics.checkNotNullExpressionValue(string, "resources.getString(R.string.BRAND_VERSION)");
        return string;
    }

    public final boolean hasCdapConfig() {
        CdapStore store = this.store;
        Intrinsics.checkNotNull(store);
        return store.getConfigData() != null;
    }

    public final boolean allowsEmailLogin() {
        return this.resources.getBoolean(R.bool.BRAND_ALLOW_EMAIL_LOGIN);
    }

    /**
     * True only when the app key, app domain, app secret and scheme resources are all non-empty;
     * any empty one gives false.
     */
    public final boolean hasAmeetCredentials() {
        String string = this.resources.getString(R.string.BRAND_AMEET_APP_KEY);
        Intrinsics.checkNotNullExpressionValue(string, "resources.getString(R.string.BRAND_AMEET_APP_KEY)");
        if (string.length() > 0) {
            if (getAmeetAppDomain().length() > 0) {
                String string2 = this.resources.getString(R.string.BRAND_AMEET_APP_SECRET);
                Intrinsics.checkNotNullExpressionValue(string2, "resources.getString(R.st\u2026g.BRAND_AMEET_APP_SECRET)");
                if (string2.length() > 0) {
                    String string3 = this.resources.getString(R.string.BRAND_AMEET_SCHEME);
                    Intrinsics.checkNotNullExpressionValue(string3, "resources.getString(R.string.BRAND_AMEET_SCHEME)");
                    if (string3.length() > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final boolean usesPasswordReset() {
        Intrinsics.checkNotNull(this.store);
        // Defaults to false when the preference was never written, while VoIP below defaults to
        // true.
        return Preferences.getBoolean("com.cysadex.cp.Columbus.UsingPasswordReset", false);
    }

    public final boolean isVoipAllowed() {
        return Preferences.getBoolean("com.cysadex.cp.Columbus.VoipAllowed", true);
    }

    /** The app's error log, when there is one. */
    public final String getErrorLog() {
        // The file is resolved inside the app's private files directory by the name
        // CrashStore.ERROR_LOG.
        File log = this.context.getFileStreamPath(CrashStore.ERROR_LOG);
        return log.exists() ? new FileTextReader().readText(log) : null;
    }

    public final int getRefreshInterval() {
        // Fixed value; no resource, preference or store entry is consulted.
        return 86400000;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at runtime, so the original throwable is thrown
        // unchanged, and T is inferred as RuntimeException at the call site so nothing has to be
        // declared.
        throw (T) thrown;
    }
}

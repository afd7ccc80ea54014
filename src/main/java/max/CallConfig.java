package max;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/** How calls are made for the account. */
public class CallConfig {
    public final Context context;
    public final SettingsStore settings;

    public CallConfig(Context context, SettingsStore settings) {
        this.context = context;
        this.settings = settings;
    }

    public boolean isVoipEnabled() {
        return settings.isEnabled();
    }

    /** Native calls can be checked once the app may read the phone state. */
    public boolean checkNativeCalls() {
        // Checked on each call, since the permission can be revoked after being granted.
        return context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }
}

package max;

/** Whether VoIP calling is on, or asked for and not yet provisioned. */
public class SettingsStore {
    public boolean isEnabled() {
        return Preferences.getBoolean("com.cysadex.cp.Columbus.VoipEnabled", false);
    }

    public boolean isPending() {
        return Preferences.getBoolean("com.cysadex.cp.Columbus.VoipPending", false);
    }
}

package max;

/**
 * Whether VoIP calling is on, or asked for and not yet provisioned; whether the background line's
 * contacts are kept in the app rather than sent to the contacts server.
 */
public class SettingsStore {
    public boolean isEnabled() {
        // Off unless stored as true.
        return Preferences.getBoolean("com.cysadex.cp.Columbus.VoipEnabled", false);
    }

    public boolean storesContactsLocally() {
        // Defaults to true, so with no stored choice the contacts stay in the app.
        return Preferences.getBoolean("com.cysadex.cp.Columbus.StoreContactsLocally", true);
    }

    /**
     * Stored apart from VoipEnabled, so both can be false.
     */
    public boolean isPending() {
        return Preferences.getBoolean("com.cysadex.cp.Columbus.VoipPending", false);
    }
}

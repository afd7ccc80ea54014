package max;

/** The logged-in account: its number and its settings. */
public class Account {
    /**
     * The number and the settings store are fixed at construction.
     */
    public final String number;
    public final SettingsStore settings;

    public Account(String number, SettingsStore settings) {
        this.number = number;
        this.settings = settings;
    }

    public SettingsStore getSettings() {
        return settings;
    }
}

package max;

import android.app.Activity;

/** The startup prompt is due once, on the first logged-in start. */
public class StartupPromptCondition {
    public static final StartupPromptCondition INSTANCE = new StartupPromptCondition();

    public boolean isDue(Activity activity) {
        // Due while StartupPromptShown is unset or false.
        return !Preferences.getBoolean("com.cysadex.cp.Columbus.StartupPromptShown", false);
    }
}

package max;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.cysadex.cp.Columbus.R;

/** The prompt shown on starting the logged-in screen, when its condition says it is due. */
public final class StartupPrompts {
    /** Shows the prompt when due; true when it was shown. */
    public static boolean showIfNeeded(Activity activity, StartupPromptCondition condition, StartupPromptCallback callback) {
        if (!condition.isDue(activity)) {
            return false;
        }
        // Stored before the dialog shows, so the prompt never shows twice, even if the dialog is
        // lost before OK.
        Preferences.putBoolean("com.cysadex.cp.Columbus.StartupPromptShown", true);
        // The dismiss listener runs on any dismissal, OK or back, so the callback always follows.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.startup_prompt_title, activity.getString(R.string.BRAND_NAME)))
                .setMessage(R.string.startup_prompt_message)
                .setPositiveButton(R.string.global_OK, null)
                .setOnDismissListener(dialog -> callback.onPromptDone())
                .show();
        return true;
    }
}

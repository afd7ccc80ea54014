package max;

import androidx.lifecycle.Lifecycle;

/** After the startup prompt, checks the battery optimisation now, or on the next resume. */
public class StartupPromptCallback {
    public final MainTabHelper helper;

    public StartupPromptCallback(MainTabHelper helper) {
        this.helper = helper;
    }

    public void onPromptDone() {
        // Checks only while resumed; otherwise the static flag leaves the check for the next
        // resume.
        if (helper.getActivity().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            helper.checkBatteryOptimization();
        } else {
            MainTabHelper.batteryCheckPending = true;
        }
    }
}

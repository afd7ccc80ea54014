package max;

import android.view.View;

/** Opens the page of the call manager in use. */
public class CallManagerClickListener implements View.OnClickListener {
    public final CallManagerSettingsFragment host;

    public CallManagerClickListener(CallManagerSettingsFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is not used; only the host fragment decides which page opens.
        CallManagerSettingsFragment.showCallManagerFragment(host);
    }
}

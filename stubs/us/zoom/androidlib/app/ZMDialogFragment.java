package us.zoom.androidlib.app;

import androidx.fragment.app.DialogFragment;

import com.zipow.videobox.SimpleActivity;

/**
 * Stand-in for the vendor meeting SDK: its dialog fragment, shown as a dialog or as the content of a SimpleActivity.
 */
public class ZMDialogFragment extends DialogFragment {
    /** Closes the fragment: its SimpleActivity, or the dialog. */
    public void finishFragment(boolean animate) {
        if (getActivity() instanceof SimpleActivity) {
            getActivity().finish();
        } else {
            dismiss();
        }
    }
}

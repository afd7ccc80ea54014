package max;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Stand-in for the vendor meeting SDK: asks about a screen action (screenName, urlAction, isStart).
 */
public class ScreenActionDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString("screenName"))
                .setMessage(args.getString("urlAction"))
                .setPositiveButton(args.getBoolean("isStart") ? android.R.string.ok : android.R.string.cancel, null)
                .create();
    }
}

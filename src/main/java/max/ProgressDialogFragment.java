/*
 * Shows an indeterminate progress dialog carrying the "please wait" string, shown and dismissed
 * through the usual DialogFragment calls.
 */
package max;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.cysadex.cp.Columbus.R;

/** A "please wait" dialog. */
public class ProgressDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(requireActivity());
        dialog.setMessage(getString(R.string.please_wait));
        dialog.setIndeterminate(true);
        return dialog;
    }
}

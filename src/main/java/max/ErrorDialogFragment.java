package max;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cysadex.cp.Columbus.R;

/**
 * An error message (ERROR_MESSAGE) with its title (TITLE_RES, 0 for none). With UPGRADE the user
 * cannot go on: the dialog cannot be cancelled and OK closes the screen.
 */
public class ErrorDialogFragment extends DialogFragment {
    public static MainTabHelper helper;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        boolean upgrade = args.getBoolean("UPGRADE");
        // Read once, so the OK action uses the helper that was set when the dialog was built, not
        // whichever one is set later.
        MainTabHelper owner = helper;
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setMessage(args.getString("ERROR_MESSAGE"))
                .setPositiveButton(R.string.global_OK, upgrade ? (dialog, which) -> owner.getActivity().finish() : null);
        // 0 means no title; getInt also gives 0 when TITLE_RES is absent.
        if (args.getInt("TITLE_RES") != 0) {
            builder.setTitle(args.getInt("TITLE_RES"));
        }
        // An upgrade error cannot be dismissed by back or an outside tap, so OK, which closes the
        // screen, is the only way out.
        setCancelable(!upgrade);
        return builder.create();
    }
}

/*
 * Failure dialog for a password change: it shows a titled alert whose text comes from the
 * "message" argument and whose OK button only logs the press. On dismissal it tells its target
 * fragment, which must implement ChangePasswordFailureListener.
 */
package max;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.cysadex.cp.Columbus.R;
import kotlin.jvm.internal.Intrinsics;

public final class ChangePasswordFailedDialog extends BaseDialogFragment {
    public static final ChangePasswordFailedDialog NONE = null;
    public static final Logger log = new Logger(ChangePasswordFailedDialog.class);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // requireArguments throws if no argument bundle was set; a bundle without "message" gives
        // a null message.
        AlertDialog create = new AlertDialog.Builder(requireActivity()).setTitle(R.string.change_password_failed_title).setMessage(requireArguments().getString("message")).setPositiveButton(R.string.global_OK, OkClickListener.INSTANCE).create();
        Intrinsics.checkNotNullExpressionValue(create, "AlertDialog.Builder(requ\u2026  }\n            .create()");
        return create;
    }

    @Override
    public void onDialogShown() {
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
        Fragment targetFragment = getTargetFragment();
        // A target that is absent or doesn't implement the listener becomes null, and the check
        // below then throws, so a listener target must be set before showing.
        if (!(targetFragment instanceof ChangePasswordFailureListener)) {
            targetFragment = null;
        }
        ChangePasswordFailureListener listener = (ChangePasswordFailureListener) targetFragment;
        Intrinsics.checkNotNull(listener);
        // The listener is told before the superclass dismiss handling runs.
        listener.onFailureDialogDismissed();
        super.onDismiss(dialogInterface);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}

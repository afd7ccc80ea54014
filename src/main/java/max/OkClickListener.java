/*
 * Shared listener for the change-password failure dialog's OK button; it only logs the press, and
 * AlertDialog dismisses itself after the click.
 */
package max;

import android.content.DialogInterface;
import kotlin.jvm.internal.Intrinsics;

public final class OkClickListener implements DialogInterface.OnClickListener {
    public static final OkClickListener INSTANCE = new OkClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Intrinsics.checkNotNullParameter(dialogInterface, "<anonymous parameter 0>");
        ChangePasswordFailedDialog.log.debug("Pressed OK button");
    }
}

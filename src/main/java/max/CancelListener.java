/*
 * A stateless button listener that only dismisses its dialog; one shared instance serves every
 * dialog.
 */
package max;

import android.content.DialogInterface;

/** Closes the dialog. */
public final class CancelListener implements DialogInterface.OnClickListener {
    public static final CancelListener INSTANCE = new CancelListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

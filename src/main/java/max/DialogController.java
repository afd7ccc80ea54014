package max;

import android.content.DialogInterface;

/** A dialog's pending action: a click on its button carries it out and closes the dialog. */
public class DialogController {
    public final DialogInterface dialog;
    public final Runnable action;

    public DialogController(DialogInterface dialog, Runnable action) {
        this.dialog = dialog;
        this.action = action;
    }

    public static void handleDialogClick(DialogController controller) {
        // The action runs first; if it throws, the dialog stays open.
        controller.action.run();
        controller.dialog.dismiss();
    }
}

package max;

import android.content.DialogInterface;
import android.content.Intent;

/** Acknowledges the error that the screen's intent carried, so it is not shown again. */
public class ErrorDialogOkListener implements DialogInterface.OnClickListener {
    public final Intent intent;

    public ErrorDialogOkListener(Intent intent) {
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only this extra is removed; the intent's other extras stay.
        intent.removeExtra("error_message_id");
    }
}

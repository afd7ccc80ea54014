package max;

import android.content.DialogInterface;

/** The user declined to look at the app's battery settings after a crash. */
public class CrashDialogNoListener implements DialogInterface.OnClickListener {
    /**
     * Stateless, so one shared instance serves every dialog.
     */
    public static final CrashDialogNoListener INSTANCE = new CrashDialogNoListener();
    public static final Logger LOG = new Logger(CrashDialogNoListener.class);

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only logged; the crash record is left as it is.
        LOG.info("Clicked No on crash dialog");
        dialog.dismiss();
    }
}

/*
 * When the dialog's button is pressed with the box checked, stores a time one day ahead as the
 * pause-until preference; an unchecked box stores nothing.
 */
package max;

import android.content.DialogInterface;
import android.widget.CheckBox;

/** When its box is checked, pauses the repeated-restart warning for a day. */
public class RepeatedKillsOkListener implements DialogInterface.OnClickListener {
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86400000 ms.
     */
    public static final long PAUSE = 86400000L;
    public final CheckBox box;
    public final long now;

    public RepeatedKillsOkListener(CheckBox box, long now) {
        this.box = box;
        this.now = now;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (box.isChecked()) {
            Preferences.putLong("com.cysadex.cp.Columbus.RepeatedKillsPauseUntil", now + PAUSE);
        }
    }
}

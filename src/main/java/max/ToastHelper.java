/*
 * Shows a toast from a string resource id; duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
package max;

import android.content.Context;
import android.widget.Toast;

/** Shows a toast. */
public class ToastHelper {
    public final Context context;

    public ToastHelper(Context context) {
        this.context = context;
    }

    public void showToast(int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }
}

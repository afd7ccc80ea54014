/*
 * Click listener that shows a TextActionDialog for the stored label, using the activity's fragment
 * manager and an empty listener, but only when its context is a ZMActivity.
 */
package max;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import us.zoom.androidlib.app.ZMActivity;

public class ContactClickListener implements View.OnClickListener {

    public final Context context;
    public final TextView textView;
    public final String label;

    public ContactClickListener(ContactDetailsFragment fragment, Context context, String label, TextView textView) {
        this.context = context;
        this.label = label;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        // The instanceof check guards the cast needed to reach getSupportFragmentManager; with any
        // other context the click does nothing.
        if (context instanceof ZMActivity) {
            TextActionDialog.show(((ZMActivity)context).getSupportFragmentManager(),
                                                 label,
                                                 new TextActionDialog.Listener() { });
        }
    }
}

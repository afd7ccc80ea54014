/*
 * Queued UI event action that, when run, opens a ScreenActionDialog on the target with the screen
 * name, URL action and start flag passed as fragment arguments.
 */
package max;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zipow.videobox.ConfActivity;

import us.zoom.androidlib.util.EventAction;
import us.zoom.androidlib.util.IUIElement;

public class ShowScreenAction extends EventAction {
    public final ConfActivity activity;
    public final String screenName;
    public final String urlAction;
    public final boolean isStart;

    public ShowScreenAction(ConfActivity activity, String name, String screenName, String urlAction, boolean isStart) {
        // The name identifies this EventAction and is not put into the dialog arguments.
        super(name);
        this.activity = activity;
        this.screenName = screenName;
        this.urlAction = urlAction;
        this.isStart = isStart;
    }

    @Override
    public void run(@NonNull IUIElement target) {
        ScreenActionDialog fragment = new ScreenActionDialog();
        Bundle args = new Bundle();
        args.putString("screenName", this.screenName);
        args.putString("urlAction", this.urlAction);
        args.putBoolean("isStart", this.isStart);
        fragment.setArguments(args);
        // The target is cast to ConfActivity, so running this action against any other IUIElement
        // throws ClassCastException; the dialog is tagged with its class name.
        fragment.show(((ConfActivity)target).getSupportFragmentManager(), ScreenActionDialog.class.getName());
    }
}

package max;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.cysadex.global.App;

/**
 * A broadcast receiver that registers itself for the filter it creates, on a given context or on
 * the application's. Unregistering a receiver that is not registered does nothing.
 */
public abstract class FilteredReceiver extends BroadcastReceiver {
    public Context registeredOn;

    public abstract IntentFilter createIntentFilter();

    public void register() {
        register(App.getAppContext());
    }

    public void register(Context context) {
        // Unregistering first means registering again, even on another context, never leaves it
        // registered twice.
        unregister();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the exported state is given: other apps' broadcasts do not reach
            // this receiver.
            context.registerReceiver(this, createIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, createIntentFilter());
        }
        registeredOn = context;
    }

    public void unregister() {
        if (registeredOn != null) {
            registeredOn.unregisterReceiver(this);
            registeredOn = null;
        }
    }

    /**
     * The context is not used; the receiver leaves whichever context it was registered on.
     */
    public void unregister(Context context) {
        unregister();
    }
}

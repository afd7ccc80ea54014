package max;

/**
 * A receiver for the broadcast that the package sends when its SDK has initialised.
 */
public abstract class BaseBroadcastReceiver extends ActionReceiver {
    public BaseBroadcastReceiver(String packageName) {
        // A package "a.b" listens for "a.b.SDK_INITIALISED".
        super(packageName + ".SDK_INITIALISED");
    }
}

package max;

/**
 * A receiver for one of the app's own broadcast actions, registered on the application.
 */
public abstract class LocalReceiver extends ActionReceiver {
    /**
     * The action goes to ActionReceiver as given.
     */
    public LocalReceiver(String action) {
        super(action);
    }
}

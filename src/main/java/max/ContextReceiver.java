package max;

/**
 * A receiver for one broadcast action, registered on the context its owner gives.
 */
public abstract class ContextReceiver extends ActionReceiver {
    /**
     * Adds nothing to ActionReceiver; the owner registers it on its context.
     */
    public ContextReceiver(String action) {
        super(action);
    }
}

package max;

/** A pending change's data, with the listener of the request that made it. */
public abstract class ExtraData {
    public final String name;
    /**
     * The constructor does not set it, so it stays null until assigned.
     */
    public TaskCallback.Listener listener;

    public ExtraData(String name) {
        this.name = name;
    }

    public TaskCallback.Listener getListener() {
        return listener;
    }
}

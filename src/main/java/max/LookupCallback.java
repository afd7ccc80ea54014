package max;

/** Receives the name that a lookup found for an address. */
public abstract class LookupCallback {
    /**
     * Set on the main thread just before onLookupComplete runs.
     */
    public String displayName;

    public abstract void onLookupComplete();
}

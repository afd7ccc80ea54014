package max;

/** How soon (minDelay) and how often at most (maxDelay), in ms, a work item runs. */
public class TimingSettings {
    public final long maxDelay;
    public final long minDelay;

    /**
     * maxDelay comes first, then minDelay.
     */
    public TimingSettings(long maxDelay, long minDelay) {
        this.maxDelay = maxDelay;
        this.minDelay = minDelay;
    }
}

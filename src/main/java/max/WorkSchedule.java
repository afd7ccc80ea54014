package max;

/** When a work item runs. */
public abstract class WorkSchedule {
    /**
     * submit runs an item with this schedule at once and runs it again while it asks for a retry.
     */
    public static final WorkSchedule ONCE = new WorkSchedule() { };

    /** First after minDelay, then again every maxDelay (ms). */
    public static final class Timed extends WorkSchedule {
        public final long maxDelay;
        public final long minDelay;

        /**
         * maxDelay comes first, as in TimingSettings.
         */
        public Timed(long maxDelay, long minDelay) {
            this.maxDelay = maxDelay;
            this.minDelay = minDelay;
        }
    }
}

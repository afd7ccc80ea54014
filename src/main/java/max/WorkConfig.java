package max;

/** The work items' timings. */
public final class WorkConfig {
    /**
     * The first run comes after 1000 ms (1 s), then one every 3600000 ms (1 h).
     */
    public static TimingSettings callTransfer = new TimingSettings(3600000L, 1000L);
}

package max;

/** The app's clock. */
public class TimeSource {
    public long currentTimeMillis() {
        // Wall-clock time, which can jump when the device clock is changed.
        return System.currentTimeMillis();
    }
}

/*
 * Tracker that ignores reset and always reports a count of zero.
 */
package max;

public final class NoOpListener implements Tracker {
    public static final NoOpListener NO_OP = new NoOpListener();
    @Override
    public void reset() {
    }

    @Override
    public int count() {
        return 0;
    }
}

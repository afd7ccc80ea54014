package max;

/**
 * Tracks a count that can be reset.
 */

public interface Tracker {

    /**
     * Return the current count.
     */
    int count();

    /**
     * Reset the current count.
     */
    void reset();
}

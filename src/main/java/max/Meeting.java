package max;

/** A meeting that may be in progress. */
public interface Meeting {
    /**
     * MeetingManager answers true whenever it holds a meeting id.
     */
    boolean isActive();
}

package max;

/** The meeting session of the service. */
public interface MeetingSession {
    /**
     * Takes no argument, so it covers the whole session rather than one meeting.
     */
    boolean isInMeeting();
}

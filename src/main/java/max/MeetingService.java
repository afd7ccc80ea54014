package max;

/** The meeting engine behind the service's binder. */
public interface MeetingService extends Meeting, MeetingSession {
    /**
     * Asks about one meeting by id, unlike the session's isInMeeting with no argument.
     */
    boolean isInMeeting(String meetingId);
}

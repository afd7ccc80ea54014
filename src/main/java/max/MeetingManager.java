package max;

/**
 * The app's side of the meeting engine: which meeting, if any, the user is in.
 */
public class MeetingManager implements MeetingService {
    public String currentMeetingId;

    @Override
    public boolean isInMeeting(String meetingId) {
        return currentMeetingId != null && currentMeetingId.equals(meetingId);
    }

    @Override
    public boolean isInMeeting() {
        return currentMeetingId != null;
    }

    @Override
    public boolean isActive() {
        return isInMeeting();
    }
}

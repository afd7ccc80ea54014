package max;

/** The app's notifications, with their ids. */
public enum NotificationType {
    /**
     * cancelNotification finds notifications by these ids, so each must stay unique.
     */
    INCOMING_MEETING_INVITATION(20),
    INCOMING_CALL(21);

    public final int id;

    NotificationType(int id) {
        this.id = id;
    }
}

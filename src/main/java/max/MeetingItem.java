package max;

/** An item of the meeting server's list. */
public class MeetingItem {
    /** How participants may join a meeting's audio; sent as the ordinal. */
    public enum AudioType {
        /**
         * The ordinal is the wire value (VOIP 0, TELEPHONE 1, BOTH 2), so the order must stay.
         */
        VOIP,
        TELEPHONE,
        BOTH
    }
}

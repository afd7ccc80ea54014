package max;

/** Receives a meeting's launch result. */
public interface MeetingCallback {
}

package max;

/** The profile's session. */
public interface ProfileSession {
}

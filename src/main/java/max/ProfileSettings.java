package max;

/** The profile's settings. */
public interface ProfileSettings {
}

package max;

/** The user's profile as the app keeps it (data.js). */
public class ProfileData {
    /**
     * Never null at first: starts as CallerIdStates.INITIAL.
     */
    public CallerId callerId = CallerIdStates.INITIAL;
}

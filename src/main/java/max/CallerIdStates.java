package max;

/** The caller ID before the user chooses one. */
public final class CallerIdStates {
    /**
     * Starts withheld: the number is null.
     */
    public static final CallerId INITIAL = new CallerId(null);
}

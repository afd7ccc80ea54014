package max;

/** Details of a call being made: the access number it goes through, once the server gives one. */
public class CallDetails {
    /**
     * Null until the server gives an access number.
     */
    public String accessNumber;
}

package max;

/** Details of a call being made. */
public interface CallDetails {
}

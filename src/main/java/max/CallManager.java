package max;

/** The call manager of the call context. */
public class CallManager {
}

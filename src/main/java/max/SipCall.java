package max;

/** A SIP call made by the call context. */
public interface SipCall {
}

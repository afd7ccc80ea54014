package max;

/** The SIP account a call belongs to. */
public interface SipAccount {
}

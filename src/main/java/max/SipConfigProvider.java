package max;

/** SIP configuration of the call context. */
public interface SipConfigProvider {
}

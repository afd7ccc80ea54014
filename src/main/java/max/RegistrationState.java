package max;

/** The SIP registration's state. */
public enum RegistrationState {
    INACTIVE,
    REGISTERING,
    REGISTERED,
    /**
     * SipStateHelper also stores this state as the RegistrationFailed flag.
     */
    FAILED
}

package max;

/** Whether a service connection event is a connect or a disconnect. */
public enum ServiceConnectionState {
    /**
     * Every event of the stream carries exactly one of these two.
     */
    CONNECTED,
    DISCONNECTED
}

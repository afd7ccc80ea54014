package max;

/** An event of a stream of service-connection events. */
public interface ServiceConnectionEvent {
    /**
     * Tells a connect from a disconnect in the stream.
     */
    ServiceConnectionState type();
}

package max;

/** A profile request's callback. */
public interface TaskCallback {
    /** Receives a profile request's result. */
    interface Listener {
    }
}

package max;

/** A profile request's callback. */
public interface TaskCallback {
    /** Receives a request's result. */
    interface Listener {
        /**
         * Success carries no result value.
         */
        void onSuccess();

        void onFailure(String message);
    }
}

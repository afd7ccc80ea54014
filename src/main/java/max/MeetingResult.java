package max;

/** The outcome of a meeting request to the service. */
public final class MeetingResult {
    /** The result code of a meeting request is the ordinal of its status. */
    public enum Status {
        SUCCESS(true),
        FAILURE(false),
        FAILURE_NO_PROCESSOR(false);

        /**
         * True only for SUCCESS; both failure statuses, with or without a processor, carry false.
         */
        public final boolean succeeded;

        Status(boolean succeeded) {
            this.succeeded = succeeded;
        }
    }
}

package max;

/** Receives the result of a mailbox sync. */
public interface SyncCallback {
}

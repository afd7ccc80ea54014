package max;

/** Call storage of the call context. */
public interface CallStorage {
}

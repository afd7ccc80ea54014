package max;

/** Network monitor of the call context. */
public interface NetworkMonitor {
}

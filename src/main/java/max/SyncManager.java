package max;

/** The service's sync manager, as ServiceBinder hands it out. */
public interface SyncManager {
}

package max;

/** The service's history manager, as ServiceBinder hands it out. */
public interface HistoryManager {
}

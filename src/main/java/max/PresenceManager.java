package max;

/** The service's presence manager, as ServiceBinder hands it out. */
public interface PresenceManager {
}

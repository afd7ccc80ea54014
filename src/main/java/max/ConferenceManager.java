package max;

/** The service's conference manager, as ServiceBinder hands it out. */
public interface ConferenceManager {
}

package max;

/** The service's contacts manager, as ServiceBinder hands it out. */
public interface ContactsManager {
}

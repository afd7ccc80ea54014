package max;

/** The service's database manager, as ServiceBinder hands it out. */
public interface DatabaseManager {
}

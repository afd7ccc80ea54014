package max;

/** The service's alert manager, as ServiceBinder hands it out. */
public interface AlertManager {
}

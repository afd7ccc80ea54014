package max;

/** The service's network manager, as ServiceBinder hands it out. */
public interface NetworkManager {
}

package max;

/** The service's chat manager, as ServiceBinder hands it out. */
public interface ChatManager {
}

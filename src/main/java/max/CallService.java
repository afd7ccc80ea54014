package max;

/** The service's call service, as ServiceBinder hands it out. */
public interface CallService {
}

package max;

/** The service's settings manager, as ServiceBinder hands it out. */
public interface SettingsManager {
}

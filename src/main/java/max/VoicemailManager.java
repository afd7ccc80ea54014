package max;

/** The service's voicemail manager, as ServiceBinder hands it out. */
public interface VoicemailManager {
}

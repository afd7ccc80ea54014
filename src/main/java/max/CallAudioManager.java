package max;

/** The service's call audio manager, as ServiceBinder hands it out. */
public interface CallAudioManager {
}

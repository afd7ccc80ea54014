package max;

/** The service's instant-messaging processor. */
public class ImProcessor {
}

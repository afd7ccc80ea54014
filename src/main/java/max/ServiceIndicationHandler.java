package max;

import java.util.ArrayList;
import java.util.List;

/** Hands the user's indications to the meeting and presence service state. */
public class ServiceIndicationHandler {
    public static final ServiceIndicationHandler instance = new ServiceIndicationHandler();
    public final List<ServiceIndication> current = new ArrayList<>();

    /**
     * Replaces rather than merges, so only the last indications given are kept, and an empty list
     * clears them.
     */
    public synchronized void apply(List<ServiceIndication> indications) {
        current.clear();
        current.addAll(indications);
    }
}

package max;

import java.util.HashMap;
import java.util.Map;

/** What the SIP session has learnt since its manager started. */
public class SessionState {
    public final Map<String, String> values = new HashMap<>();

    /**
     * Empties the map in place, so anyone holding values sees it empty too.
     */
    public void reset() {
        values.clear();
    }
}

package max;

import java.util.HashMap;

/** The parameters of an analytics event. */
public class AnalyticsParams extends HashMap<String, Object> {
    public AnalyticsParams(int capacity) {
        super(capacity);
    }
}

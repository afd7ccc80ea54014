package max;

import org.json.JSONObject;

import java.util.HashMap;

/** The parameters of an analytics event. */
public class AnalyticsParams extends HashMap<String, Object> {
    public AnalyticsParams(int capacity) {
        super(capacity);
    }

    /** The back ends parameters go to. */
    public enum Target {
        InHouseAnalytic
    }

    /** The parameters as the back end takes them: all of them, for each back end so far. */
    public AnalyticsParams forTarget(Target target) {
        // Returns this same map, not a copy, so changes to the result change these parameters.
        return this;
    }

    public JSONObject toJson() {
        return new JSONObject(this);
    }
}

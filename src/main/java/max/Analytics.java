package max;

/**
 * The app's analytics: records events while analytics are enabled.
 */
public class Analytics {
    public static final Logger LOG = new Logger(Analytics.class);

    public boolean isEnabled() {
        return Preferences.getBoolean("com.cysadex.cp.Columbus.AnalyticsEnabled", true);
    }

    public void logEvent(String name) {
        track(name, null);
    }

    public void logEventWithValue(String name, String key, Object value) {
        AnalyticsParams params = new AnalyticsParams(1);
        params.put(key, value);
        track(name, params);
    }

    public void trackEvent(String name) {
        track(name, null);
    }

    public void trackEvent(String name, String property, boolean value) {
        trackEventWithProperty(name, property, String.valueOf(value));
    }

    public void trackEvent(String name, String property, String value, String property2, String value2) {
        AnalyticsParams params = new AnalyticsParams(2);
        params.put(property, value);
        params.put(property2, value2);
        track(name, params);
    }

    public void trackEventWithProperty(String name, String property, String value) {
        AnalyticsParams params = new AnalyticsParams(1);
        params.put(property, value);
        track(name, params);
    }

    public void track(String name, AnalyticsParams params) {
        if (isEnabled()) {
            LOG.info("Event " + name + (params != null ? " " + params : ""));
        }
    }
}

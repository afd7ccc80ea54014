/*
 * Records app events through the in-house back end whenever the AnalyticsEnabled preference allows
 * it. Every logEvent and trackEvent overload builds an AnalyticsParams map sized to its number of
 * key/value pairs, or passes no map at all, and then hands off to track. track checks the
 * preference, logs the event, and queues it with the back end.
 */
package max;

import android.content.Context;

import com.cysadex.analytics.AnalyticsEnvironment;

/**
 * The app's analytics: records events while analytics are enabled, and hands them to the in-house
 * back end when the brand gives it a URL.
 */
public class Analytics {
    public static final Logger LOG = new Logger(Analytics.class);
    public final InHouseAnalytics inHouse = new InHouseAnalytics(new AnalyticSender());

    public Analytics(Context context) {
        inHouse.init(context, new AnalyticsEnvironment(context));
    }

    public boolean isEnabled() {
        // An unset preference counts as enabled. It is read on each event, so switching it off
        // takes effect at the next call.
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
        // The boolean is stored as the string "true" or "false".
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
            // With immediate set to false and no callback, the event waits for the back end's
            // periodic send.
            inHouse.logEvent(name, params, null, false);
        }
    }

    /** Reports an uncaught exception. */
    public void reportCrash(Throwable error) {
        if (isEnabled()) {
            // Passes true for uncaught, 0 as the error code, and the throwable's class name and
            // message.
            inHouse.reportCrash(true, 0, error.getClass().getName(), error.getMessage(), error);
        }
    }
}

/*
 * Wraps the app's default SharedPreferences in static getters and setters keyed by string, reached
 * through the application context so callers need no Context of their own. Writers use apply,
 * which updates the in-memory values at once and writes to disk in the background. Reading a key
 * that was stored with a different type throws ClassCastException, as SharedPreferences does.
 */
package max;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cysadex.global.App;

/**
 * The app's default SharedPreferences.
 */
public final class Preferences {
    /** The Android account type of the app's accounts (see res/xml/authenticator.xml). */
    public static final String ACCOUNT_TYPE = "com.cysadex.cp.Columbus";

    /**
     * Looked up again on every call; the platform hands back the same instance for the same file,
     * so a read sees an earlier apply straight away.
     */
    public static SharedPreferences get() {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
    }

    public static boolean contains(String key) {
        return get().contains(key);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return get().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        get().edit().putBoolean(key, value).apply();
    }

    /**
     * Does exactly what putBoolean does.
     */
    public static void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    /**
     * Null when the key is absent, and getStringOrNull returns the same.
     */
    public static String getString(String key) {
        return get().getString(key, null);
    }

    public static String getString(String key, String defaultValue) {
        return get().getString(key, defaultValue);
    }

    public static String getStringOrNull(String key) {
        return getString(key);
    }

    public static void putString(String key, String value) {
        get().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return get().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        get().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return get().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        get().edit().putLong(key, value).apply();
    }

    public static void remove(String key) {
        get().edit().remove(key).apply();
    }
}

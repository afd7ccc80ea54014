package max;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cysadex.global.App;

/**
 * The record of the app's last crash ("critical error": its time in ms), kept across processes;
 * the crash itself goes to the error log.
 */
public class CrashStore {
    public static final String ERROR_LOG = "error.log";
    public static final CrashStore store = new CrashStore();
    /**
     * settings and store are the same object.
     */
    public static final CrashStore settings = store;

    public SharedPreferences preferences() {
        // MODE_MULTI_PROCESS makes this call reread the file when another process changed it.
        return App.getAppContext().getSharedPreferences("crash", Context.MODE_MULTI_PROCESS);
    }

    /** Reads the record again, as another process may have written it. */
    public void reload() {
        // The call alone rereads the file; its result is not needed.
        preferences();
    }

    public long getLong(String key, long defaultValue) {
        return preferences().getLong(key, defaultValue);
    }

    public void clear() {
        preferences().edit().clear().commit();
    }

    /** Records and reports uncaught exceptions, then lets the previous handler have them. */
    public static void install(Context context) {
        // Read before replacing, so the new handler chains to the old one, not to itself.
        // Installing twice records each crash twice.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            // commit, not apply, so the time reaches disk before the process dies.
            store.preferences().edit().putLong("critical error", System.currentTimeMillis()).commit();
            new RotatingFileLogger(context, ERROR_LOG, 65536).write("Crash in ", thread.getName(), "\n", Log.getStackTraceString(error));
            try {
                org.koin.java.KoinJavaComponent.get(Analytics.class).reportCrash(error);
            } catch (RuntimeException e) {
                Log.w("CrashStore", "Crash not reported", e);
            }
            // Null when no handler was set before.
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }
}

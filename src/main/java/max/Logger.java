/*
 * Wraps android.util.Log with one tag per owning class, taken from that class's simple name. Each
 * level method goes straight to the matching Log call. The Args variants first join their parts
 * into one message and then delegate to info, warn or error. logIntent writes an intent's action,
 * data and every extra as a single debug line.
 */
package max;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * The app's log, tagged with the name of the class that owns it.
 */
public class Logger {
    public final String tag;

    public Logger(Class<?> owner) {
        // The simple name drops the package, so classes with the same name in different packages
        // share a tag.
        this.tag = owner.getSimpleName();
    }

    public void log(String message) {
        Log.v(tag, message);
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    public void info(String message) {
        Log.i(tag, message);
    }

    public void warn(String message) {
        Log.w(tag, message);
    }

    public void error(String message) {
        Log.e(tag, message);
    }

    public void error(String message, Throwable e) {
        Log.e(tag, message, e);
    }

    public void exception(Throwable e) {
        // String.valueOf turns an exception without a message into the text null rather than
        // passing null on.
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    public void userAction(String message) {
        Log.i(tag, "User action: " + message);
    }

    public void logIntent(Intent intent) {
        StringBuilder text = new StringBuilder("Intent ").append(intent.getAction())
                .append(" data ").append(intent.getData());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Each extra is written through its value's string form, so the debug line shows
                // the intent's whole content.
                text.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        Log.d(tag, text.toString());
    }

    public void infoArgs(Object... parts) {
        info(join(parts));
    }

    public void warnArgs(Object... parts) {
        warn(join(parts));
    }

    public void errorArgs(Object... parts) {
        error(join(parts));
    }

    /**
     * Appends each part's string form with no separator, and a null part appears as null; for
     * example join("Port ", 80) gives "Port 80".
     */
    public static String join(Object... parts) {
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            text.append(part);
        }
        return text.toString();
    }
}

/*
 * Builds strings on a StringBuilder and sends them to a Logger at debug level, and checks whether
 * a possibly null path names an existing file.
 */
package max;

import java.io.File;

/**
 * String building and logging helpers.
 */
public final class JsonBuilders {
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder().append(start);
    }

    public static String finish(StringBuilder builder, String value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    /**
     * Appends to the caller's builder, so the prefix keeps the value afterwards; logging again
     * through the same builder repeats the earlier text.
     */
    public static void logMessage(String value, StringBuilder prefix, Logger log) {
        log.debug(prefix.append(value).toString());
    }

    public static void logBoolean(String text, boolean value, Logger log) {
        log.debug(text + value);
    }

    public static void appendAndLog(StringBuilder builder, String value, Logger log) {
        log.debug(builder.append(value).toString());
    }

    public static void appendAndLog(StringBuilder builder, String value, String suffix, Logger log) {
        log.debug(builder.append(value).append(suffix).toString());
    }

    public static void logJoined(String text, String value, Logger log) {
        log.debug(text + value);
    }

    /**
     * Gives false for a null path, where new File(null) would throw.
     */
    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }
}

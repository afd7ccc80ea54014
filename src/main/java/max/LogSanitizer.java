package max;

/** Keeps personal data out of the log. */
public final class LogSanitizer {
    /** The first character and the length only. */
    public static String sanitize(String text) {
        // Null gives "null" and empty gives ""; "hello" gives "h…(5)".
        return text == null || text.isEmpty() ? String.valueOf(text) : text.charAt(0) + "…(" + text.length() + ")";
    }
}

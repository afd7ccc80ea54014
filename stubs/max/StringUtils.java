package max;

/**
 * Stand-in for the vendor meeting SDK: string checks.
 */
public final class StringUtils {
    public static boolean isEmptyOrNull(String text) {
        return text == null || text.isEmpty();
    }
}

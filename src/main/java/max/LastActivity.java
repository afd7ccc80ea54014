package max;

/** The class name of the last pre-login screen started. */
public final class LastActivity {
    /**
     * Static and unsynchronised; null until something sets it.
     */
    public static String className;
}

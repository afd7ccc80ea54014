package max;

/** Remembers where the screens that are reported come from. */
public class ScreenTracker {
    public enum Source {
        MAIN_ACTIVITY,
        OTHER
    }

    /**
     * OTHER until a screen is reported as coming from the main activity.
     */
    public Source source = Source.OTHER;

    public void setSource(Source source) {
        this.source = source;
    }
}

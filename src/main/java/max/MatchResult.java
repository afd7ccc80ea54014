package max;

/** A match of a pattern in a text. */
public interface MatchResult {
    /**
     * The text of the current match.
     */
    String getValue();
}

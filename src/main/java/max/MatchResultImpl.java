package max;

import java.util.regex.Matcher;

/** The current match of a matcher over its input. */
public class MatchResultImpl implements MatchResult {
    public final Matcher matcher;
    public final CharSequence input;

    public MatchResultImpl(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }

    @Override
    public String getValue() {
        // Throws IllegalStateException when the matcher has no current match.
        return matcher.group();
    }
}

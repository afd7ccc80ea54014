/*
 * Trims each comma-separated item and drops blank ones, so " a, ,b," gives [a, b]; the text must
 * not be null.
 */
package max;

import java.util.ArrayList;
import java.util.List;

public final class StringLists {
    /** Splits a comma-separated list, dropping blanks. */
    public static final class Parser {
        public static List<String> parse(String text) {
            List<String> items = new ArrayList<>();
            for (String item : text.split(",")) {
                if (!item.trim().isEmpty()) {
                    items.add(item.trim());
                }
            }
            return items;
        }
    }
}

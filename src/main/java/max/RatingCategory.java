/*
 * Lists the areas a user can rate, each tied to the string resource of the question asked for it.
 */
package max;

import com.cysadex.cp.Columbus.R;

public enum RatingCategory {
    OVERALL(R.string.rating_overall_question),
    CHAT(R.string.rating_chat_question),
    CALL(R.string.rating_call_question),
    MEETINGS(R.string.rating_meetings_question),
    CONTACTS(R.string.rating_contacts_question);

    /**
     * Holds a string resource id, so it must be resolved through a Context before display.
     */
    public final int questionRes;

    private RatingCategory(int questionRes) {
        this.questionRes = questionRes;
    }
}

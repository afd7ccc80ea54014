/*
 * Wraps a contact details activity as an RxJava action that, when run, calls the activity's static
 * refreshDetails with that activity.
 */
package max;

import io.reactivex.functions.Action;

import com.cysadex.contacts.frontend.ContactDetailsActivity;

public final class ContactDetailsRefresher implements Action {
    public final ContactDetailsActivity activity;

    public ContactDetailsRefresher(ContactDetailsActivity contactDetailsActivity) {
        this.activity = contactDetailsActivity;
    }

    @Override
    public final void run() {
        ContactDetailsActivity.refreshDetails(this.activity);
    }
}

/*
 * Forwards each text change from an RxJava stream into the link-contact activity's search query as
 * a String.
 */
package max;

import io.reactivex.functions.Consumer;

import com.cysadex.contacts.frontend.LinkContactActivity;
import kotlin.jvm.internal.Intrinsics;

public final class SearchTextConsumer<T> implements Consumer {
    public final LinkContactActivity activity;

    public SearchTextConsumer(LinkContactActivity linkContactActivity) {
        this.activity = linkContactActivity;
    }

    @Override
    public void accept(Object o) {
        CharSequence charSequence = (CharSequence) o;
        // A null value throws before the query is touched; any CharSequence is converted with
        // toString.
        Intrinsics.checkNotNullParameter(charSequence, "s");
        this.activity.searchQuery.update(charSequence.toString());
    }
}

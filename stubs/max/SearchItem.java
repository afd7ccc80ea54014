package max;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the vendor meeting SDK: a search result: a person by JID, with their name and sort key.
 */
public class SearchItem {
    public final String jid;
    public final String displayName;
    public final String sortKey;

    public SearchItem(String jid, String displayName, String sortKey) {
        this.jid = jid;
        this.displayName = displayName;
        this.sortKey = sortKey;
    }

    public String getJid() {
        return jid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public View getView(Context context, View convertView) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(displayName);
        return view;
    }
}

/*
 * List adapter over SearchItem entries keyed by jid. addOrUpdate replaces the entry with the same
 * jid in place and otherwise appends. getItem and getView return null for positions outside the
 * list. b supplies the text the quick-search list indexes by. There is a single view type, and
 * each item builds its own view.
 */
package max;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import us.zoom.androidlib.widget.QuickSearchListView;

public class SearchResultAdapter extends QuickSearchListView.e {
    @Nullable
    public Context context;
    @NonNull
    public List<SearchItem> items = new ArrayList<>();

    @Override
    public String b(Object o) {
        // Returned unchanged when o is not a SearchItem or has neither a sort key nor a display
        // name.
        String result = "";
        if (o instanceof SearchItem) {
            SearchItem item = (SearchItem) o;
            String itemNameForIndexGet = item.sortKey;
            // An empty or null sort key falls back to the display name.
            if (StringUtils.isEmptyOrNull(itemNameForIndexGet)) {
                itemNameForIndexGet = item.getDisplayName();
            }
            if (itemNameForIndexGet != null) {
                result = itemNameForIndexGet;
            }
        }
        return result;
    }

    public SearchResultAdapter(@Nullable Context context) {
        this.context = context;
    }

    public void addOrUpdate(@Nullable SearchItem item) {
        // item must not be null: getJid is called before any check, despite the annotation.
        String jidToSearch = item.getJid();
        int position = -1;
        // Items with a null jid never match and are always appended, so repeats of them
        // accumulate.
        if (jidToSearch != null) {
            for (int i = 0; i < this.items.size(); i++) {
                // Linear scan taking the first match; with jids [a, b], adding b replaces index 1
                // and leaves the size at 2.
                if (jidToSearch.equals(items.get(i).getJid())) {
                    position = i;
                    break;
                }
            }
        }

        if (position >= 0) {
            items.set(position, item);
        } else {
            this.items.add(item);
        }
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        Object result = null;
        if (position >= 0 && position < this.getCount()) {
            result = items.get(position);
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position.
        return position;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Nullable
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = null;
        if (position >= 0 && position < this.getCount()) {
            // context may be null; it is passed to the item as is.
            result = ((SearchItem) getItem(position)).getView(context, convertView);
        }
        return result;
    }
}

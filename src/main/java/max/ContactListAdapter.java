/*
 * List adapter over ContactListItem objects that keeps at most one entry per non-null item id and
 * lets each item build its own row view. addOrReplaceItem overwrites an entry with the same id in
 * place and appends otherwise. Every row reports one shared view type.
 */
package max;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends BaseAdapter {
    @NonNull
    public List<ContactListItem> items = new ArrayList<>();
    @Nullable
    public Context context;

    public ContactListAdapter(@Nullable Context context) {
        this.context = context;
    }

    /**
     * Linear search by id. Example: with [a, b], adding b' gives [a, b'], and adding c gives [a,
     * b', c]. Items with a null id are always appended. The method does not call
     * notifyDataSetChanged, so the caller must do that before the list redraws.
     */
    public void addOrReplaceItem(ContactListItem item) {
        String id = item.getId();
        int index = -1;
        if (id != null) {
            for (int position = 0; position < this.items.size(); position++) {
                if (id.equals(this.items.get(position).getId())) {
                    index = position;
                    break;
                }
            }
        }
        if (index >= 0) {
            this.items.set(index, item);
        } else {
            this.items.add(item);
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    @Nullable
    public Object getItem(int position) {
        // An out-of-range position returns null instead of throwing.
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the hash of the item's id string, so an item replaced in place keeps the
        // same row id.
        return ((ContactListItem) getItem(position)).getId().hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    @Nullable
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        ContactListItem item = (ContactListItem) getItem(position);
        if (position < 0 || position >= getCount()) {
            return null;
        }
        // The recycled view is passed on, so the item can reuse it instead of inflating a new one.
        return item.getView(this.context, view);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}

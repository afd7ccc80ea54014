/*
 * Shows each item as a padded TextView, reusing a recycled one. A selected item gets the check
 * drawable at its right, and the selected description is appended to its content description.
 */
package max;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor meeting SDK: a list whose selected item shows a check mark.
 */
public class CheckableItemAdapter<T extends SelectableMenuItem> extends BaseAdapter {
    public final Context context;
    public final int checkDrawable;
    public final String selectedDescription;
    public final List<T> items = new ArrayList<>();

    public CheckableItemAdapter(Context context, int checkDrawable, String selectedDescription) {
        this.context = context;
        this.checkDrawable = checkDrawable;
        this.selectedDescription = selectedDescription;
    }

    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        T item = getItem(position);
        row.setPadding(32, 24, 32, 24);
        row.setText(item.label);
        row.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.selected ? checkDrawable : 0, 0);
        row.setContentDescription(item.selected ? item.label + " " + selectedDescription : item.label);
        return row;
    }
}

package us.zoom.androidlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * Stand-in for the vendor meeting SDK: a list with a quick index by each item's key.
 */
public class QuickSearchListView extends ListView {
    public QuickSearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The list's adapter; b gives an item's index key. */
    public abstract static class e extends BaseAdapter {
        public abstract String b(Object item);
    }
}

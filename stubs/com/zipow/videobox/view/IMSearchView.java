package com.zipow.videobox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the vendor meeting SDK: IM search; j holds the JIDs found and d their list.
 */
public class IMSearchView extends FrameLayout {
    public final Set<String> j = new HashSet<>();
    public final Results d = new Results();

    public IMSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The results list; b removes an item. */
    public static class Results {
        public final List<IMAddrBookItem> items = new ArrayList<>();

        public void b(IMAddrBookItem item) {
            items.remove(item);
        }
    }
}

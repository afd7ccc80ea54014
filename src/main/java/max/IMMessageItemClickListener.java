package max;

import android.content.DialogInterface;

import com.zipow.videobox.view.IMMessageView;

/**
 * Dialog click handler for a message's option list. The clicked position selects an entry from the
 * adapter's items, and that entry is passed with the view to IMMessageView.c.
 */
public class IMMessageItemClickListener implements DialogInterface.OnClickListener {
    public final IMMessageView view;
    public final ContextMenuAdapter options;

    public IMMessageItemClickListener(IMMessageView view, ContextMenuAdapter options) {
        this.view = view;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // which is used as a direct list index, so it must fall within the adapter's item count or
        // get throws.
        IMMessageView.c item = this.options.items.get(which);
        IMMessageView.c(this.view, item);
    }
}

package max;

import com.zipow.videobox.view.IMMessageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor meeting SDK: the items of a chat message's context menu.
 */
public class ContextMenuAdapter {
    public final List<IMMessageView.c> items = new ArrayList<>();
}

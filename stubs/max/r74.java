package max;

import com.cysadex.cp.Columbus.R;

/**
 * Stand-in for the vendor meeting SDK: its id resources (stubs/res).
 */
public final class r74 {
    public static final int txtTitle = R.id.txtTitle;
    public static final int txtMessage = R.id.txtMessage;
    public static final int imgIcon = R.id.imgIcon;
    public static final int floatingEmojisViewWrapper = R.id.floatingEmojisViewWrapper;
}

package max;

import com.cysadex.cp.Columbus.R;

/**
 * Stand-in for the vendor meeting SDK: its drawable resources (stubs/res).
 */
public final class ZmDrawable {
    public static final int zm_group_type_select = R.drawable.zm_group_type_select;
}

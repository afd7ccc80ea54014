package max;

import com.cysadex.cp.Columbus.R;

/**
 * Stand-in for the vendor meeting SDK: its color resources (stubs/res).
 */
public final class o74 {
    public static final int zm_message_tip_background = R.color.zm_message_tip_background;
    public static final int zm_message_normal_tip_border = R.color.zm_message_normal_tip_border;
    public static final int zm_message_tip_shadow = R.color.zm_message_tip_shadow;
}

package max;

import com.cysadex.cp.Columbus.R;

/**
 * Stand-in for the vendor meeting SDK: its layout resources (stubs/res).
 */
public final class t74 {
    public static final int zm_normal_message_tip = R.layout.zm_normal_message_tip;
}

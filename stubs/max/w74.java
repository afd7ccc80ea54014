package max;

import com.cysadex.cp.Columbus.R;

/**
 * Stand-in for the vendor meeting SDK: its string resources (stubs/res).
 */
public final class w74 {
    public static final int zm_pbx_you_100064 = R.string.zm_pbx_you_100064;
}

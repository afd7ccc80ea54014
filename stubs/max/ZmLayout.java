package max;

import com.cysadex.cp.Columbus.R;

/**
 * Stand-in for the vendor meeting SDK: its layout resources (stubs/res).
 */
public final class ZmLayout {
    public static final int zm_language_interpretation = R.layout.zm_language_interpretation;
}

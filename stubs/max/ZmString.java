package max;

import com.cysadex.cp.Columbus.R;

/**
 * Stand-in for the vendor meeting SDK: its string resources (stubs/res).
 */
public final class ZmString {
    public static final int zm_accessibility_icon_item_selected_19247 = R.string.zm_accessibility_icon_item_selected_19247;
    public static final int zm_language_interpretation_original_audio_103374 = R.string.zm_language_interpretation_original_audio_103374;
    public static final int zm_msg_resend_70707 = R.string.zm_msg_resend_70707;
    public static final int zm_description_resend_code_seconds_109213 = R.string.zm_description_resend_code_seconds_109213;
}

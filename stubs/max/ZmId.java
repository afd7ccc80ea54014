package max;

import com.cysadex.cp.Columbus.R;

/**
 * Stand-in for the vendor meeting SDK: its id resources (stubs/res).
 */
public final class ZmId {
    public static final int show_languages = R.id.show_languages;
    public static final int btnBack = R.id.btnBack;
    public static final int btnDone = R.id.btnDone;
    public static final int optionMuteOriginalAudio = R.id.optionMuteOriginalAudio;
    public static final int chkMuteOriginalAudio = R.id.chkMuteOriginalAudio;
    public static final int panelTypeFiles = R.id.panelTypeFiles;
    public static final int panelTypeImages = R.id.panelTypeImages;
    public static final int imgTypeFiles = R.id.imgTypeFiles;
    public static final int imgTypeImages = R.id.imgTypeImages;
}

package max;

import com.cysadex.cp.Columbus.R;

/** The call manager settings' views. */
public final class ViewIds {
    public static final int callManagerView = R.id.callManagerView;
    public static final int presenceIndicator = R.id.presenceIndicator;
}

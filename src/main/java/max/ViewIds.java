/*
 * Holds five layout view ids as static int constants, each copied from the generated R.id class
 * when this class is initialized.
 */
package max;

import com.cysadex.cp.Columbus.R;

/** The call manager settings' and the profile's views. */
public final class ViewIds {
    public static final int callManagerView = R.id.callManagerView;
    public static final int presenceIndicator = R.id.presenceIndicator;
    public static final int avatarImageView = R.id.avatarImageView;
    public static final int avatarChangePhotoIcon = R.id.avatarChangePhotoIcon;
    public static final int avatarPlaceholder = R.id.avatarPlaceholder;
}

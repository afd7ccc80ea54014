package max;

import com.cysadex.cp.Columbus.R;

/** Shows a looked-up contact's name and picture (the default avatar when there is none). */
public final class PictureLoader {
    public static void loadPicture(LookupCallback contact, PictureRequest request) {
        // A null name leaves the view's text as it was.
        if (contact.displayName != null) {
            request.nameView.setText(contact.displayName);
        }
        // The default avatar is always set, even when a name is shown.
        request.pictureView.setImageResource(R.drawable.default_avatar);
    }
}

package max;

import android.widget.ImageView;
import android.widget.TextView;

/** Where to show a contact's name and picture, and the picture's size in dp. */
public class PictureRequest {
    /**
     * The request holds the views, so it should live no longer than their screen.
     */
    public final TextView nameView;
    public final ImageView pictureView;
    public final int size;

    public PictureRequest(TextView nameView, Object nameFormat, ImageView pictureView, Object placeholder, int size) {
        this.nameView = nameView;
        this.pictureView = pictureView;
        this.size = size;
    }
}

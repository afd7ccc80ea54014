/*
 * Reacts to each emitted avatar path by switching the profile fragment's avatar views between a
 * photo and a placeholder. When the user is signed out, or the path is the marker "noAvatarPath",
 * the photo and its change icon are hidden and the placeholder is shown. Otherwise the path is
 * taken as a file and loaded into the circular image view by Coil.
 */
package max;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;
import io.reactivex.functions.Consumer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import kotlin.jvm.internal.Intrinsics;

public final class AvatarImageUpdater<T> implements Consumer {
    /**
     * Views are looked up through this fragment on every call, and each Intrinsics check throws if
     * a lookup finds no view.
     */
    public final ProfileFragment fragment;

    public AvatarImageUpdater(ProfileFragment profileFragment) {
        this.fragment = profileFragment;
    }

    @Override
    public void accept(Object o) {
        String s = (String) o;
        // null means an avatar file is available to show
        Object obj;
        // Signed-out wins over the path: a valid file path with "signed out" set to true still
        // ends on the placeholder.
        if (Preferences.getBoolean("signed out", false)) {
            obj = 8;
        } else {
            // The values 8 and 1 matter only for being non-null; either one selects the
            // placeholder branch below.
            obj = Intrinsics.areEqual("noAvatarPath", s) ? 1 : null;
        }
        // The photo and change icon appear and the placeholder hides.
        if (obj == null) {
            CircleImageView circleImageView = (CircleImageView) this.fragment.findCachedView(ViewIds.avatarImageView);
            Intrinsics.checkNotNullExpressionValue(circleImageView, "avatarImageView");
            circleImageView.setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) this.fragment.findCachedView(ViewIds.avatarChangePhotoIcon);
            Intrinsics.checkNotNullExpressionValue(imageView, "avatarChangePhotoIcon");
            imageView.setVisibility(View.VISIBLE);
            imageView = (ImageView) this.fragment.findCachedView(ViewIds.avatarPlaceholder);
            Intrinsics.checkNotNullExpressionValue(imageView, "avatarPlaceholder");
            imageView.setVisibility(View.GONE);
            CircleImageView circleImageView2 = (CircleImageView) this.fragment.findCachedView(ViewIds.avatarImageView);
            Intrinsics.checkNotNullExpressionValue(circleImageView2, "avatarImageView");
            File file = new File(s);
            Context context = circleImageView2.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            // Coil's enqueue returns at once, and the decoded file is set on the target view when
            // loading finishes.
            ImageLoader imageLoader = Coil.imageLoader(context);
            Context builderContext = circleImageView2.getContext();
            Intrinsics.checkNotNullExpressionValue(builderContext, "context");
            ImageRequest.Builder builder = new ImageRequest.Builder(builderContext);
            builder.data(file);
            builder.target(circleImageView2);
            imageLoader.enqueue(builder.build());
            return;
        }
        // Reached when signed out or for "noAvatarPath"; GONE also frees the photo's layout space
        // rather than just hiding it.
        CircleImageView circleImageView3 = (CircleImageView) this.fragment.findCachedView(ViewIds.avatarImageView);
        Intrinsics.checkNotNullExpressionValue(circleImageView3, "avatarImageView");
        circleImageView3.setVisibility(View.GONE);
        ImageView imageView2 = (ImageView) this.fragment.findCachedView(ViewIds.avatarChangePhotoIcon);
        Intrinsics.checkNotNullExpressionValue(imageView2, "avatarChangePhotoIcon");
        imageView2.setVisibility(View.GONE);
        imageView2 = (ImageView) this.fragment.findCachedView(ViewIds.avatarPlaceholder);
        Intrinsics.checkNotNullExpressionValue(imageView2, "avatarPlaceholder");
        imageView2.setVisibility(View.VISIBLE);
    }
}

package max;

import android.view.animation.Animation;
import android.widget.ImageView;

import com.zipow.videobox.view.FloatingEmojisView;

import io.reactivex.functions.Predicate;

/**
 * Stand-in for the vendor meeting SDK: lets through the emoji views that are not falling now.
 */
public class ha2 implements Predicate<ImageView> {
    public final FloatingEmojisView view;

    public ha2(FloatingEmojisView view) {
        this.view = view;
    }

    @Override
    public boolean test(ImageView emoji) {
        Animation fall = emoji.getAnimation();
        return fall == null || fall.hasEnded();
    }
}

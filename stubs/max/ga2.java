package max;

import com.zipow.videobox.view.FloatingEmojisView;

import io.reactivex.functions.Consumer;
import us.zoom.androidlib.util.ZMLog;

/**
 * Stand-in for the vendor meeting SDK: logs a failure of the emoji fall.
 */
public class ga2 implements Consumer<Throwable> {
    public final FloatingEmojisView view;

    public ga2(FloatingEmojisView view) {
        this.view = view;
    }

    @Override
    public void accept(Throwable error) {
        ZMLog.b("EmojiAnimator", error, "emoji fall failed");
    }
}

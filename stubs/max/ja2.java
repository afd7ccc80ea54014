package max;

import com.zipow.videobox.view.FloatingEmojisView;

import io.reactivex.functions.Function;

/**
 * Stand-in for the vendor meeting SDK: each tick drops the view's number of emojis.
 */
public class ja2 implements Function<Long, Integer> {
    public final FloatingEmojisView view;

    public ja2(FloatingEmojisView view) {
        this.view = view;
    }

    @Override
    public Integer apply(Long tick) {
        return view.d;
    }
}

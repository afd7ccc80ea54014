package max;

import android.widget.ImageView;

import com.zipow.videobox.view.FloatingEmojisView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor meeting SDK: takes up to that many emoji views from the pool.
 */
public class ia2 implements Function<Integer, ObservableSource<ImageView>> {
    public final FloatingEmojisView view;

    public ia2(FloatingEmojisView view) {
        this.view = view;
    }

    @Override
    public ObservableSource<ImageView> apply(Integer count) {
        List<ImageView> views = new ArrayList<>();
        for (ImageView emoji; views.size() < count && (emoji = view.j.acquire()) != null; ) {
            views.add(emoji);
        }
        return Observable.fromIterable(views);
    }
}

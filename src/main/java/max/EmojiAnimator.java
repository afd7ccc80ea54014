/*
 * Shows floating emojis over an activity. Builder requires an activity and at least one drawable.
 * attachEmojiView puts a FloatingEmojisView in a full-size wrapper under the content view and
 * hands it the drawables. startAnimation fills an image pool and starts a timed Rx pipeline, and
 * detachEmojiView disposes that pipeline and removes the views. startAnimation needs the view that
 * attachEmojiView sets.
 */
package max;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.util.Pools;

import com.cysadex.cp.Columbus.R;
import com.zipow.videobox.view.FloatingEmojisView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

public class EmojiAnimator {

    public Builder builder;
    public FrameLayout wrapper;
    public FloatingEmojisView emojiView;

    public EmojiAnimator(Builder builder) {
        this.builder = builder;
    }

    public FloatingEmojisView attachEmojiView() {
        final ViewGroup rootView = (ViewGroup) builder.activity.findViewById(android.R.id.content);
        // A wrapper that already has this id is reused, so repeated attaches share one container;
        // a new one is created only when none is found.
        wrapper = (FrameLayout) builder.activity.findViewById(R.id.floatingEmojisViewWrapper);
        if (null == wrapper) {
            wrapper = new FrameLayout(builder.activity);
            wrapper.setId(R.id.floatingEmojisViewWrapper);
            rootView.addView(wrapper);
        }
        emojiView = new FloatingEmojisView(builder.activity, null);
        wrapper.bringToFront();
        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        wrapper.addView(emojiView, layoutParams);
        // Copies the builder's drawables into i, from which startAnimation picks images by index.
        if (builder != null && builder.emojis != null) {
            for (Drawable d : builder.emojis) {
                emojiView.i.add(d);
            }
        }
        return emojiView;
    }

    public void detachEmojiView() {
        if (emojiView != null && builder != null) {
            // Disposing h first stops the tick pipeline, so no later tick reaches the view while
            // animations and children are torn down.
            emojiView.h.dispose();
            for (TranslateAnimation animation : emojiView.k) {
                animation.cancel();
            }
            emojiView.k.clear();
            emojiView.removeAllViews();
            emojiView.i.clear();
            final ViewGroup rootView =
                    (ViewGroup) builder.activity.findViewById(android.R.id.content);
            rootView.removeView(emojiView);
            rootView.removeView(wrapper);
            // Clearing both fields makes a second detach do nothing and lets attachEmojiView build
            // fresh views.
            wrapper = null;
            emojiView = null;
        }
    }

    public void startAnimation() {
        FloatingEmojisView view = emojiView;
        // An empty list would make the modulo below divide by zero, so it is rejected up front.
        int emojiCount = view.i.size();
        if (emojiCount == 0) {
            throw new IllegalStateException("No emoji at all!");
        }
        view.k.clear();
        // Remove the image views left over from a previous run
        if (view.j != null) {
            // acquire returns only the images still held by the old pool; each is removed from the
            // view before the pool is replaced.
            while (true) {
                ImageView recycled = view.j.acquire();
                if (recycled == null) {
                    break;
                }
                view.removeView(recycled);
            }
        }
        // Example: d = 10, g = 200 and e = 100 give 10 × 1.25 × 200 / 100 = 25 images, truncated
        // toward zero.
        int poolSize = (int) (view.d * 1.25F * view.g / (view.e * 1.0F));
        view.j = new Pools.SynchronizedPool<>(poolSize);
        for (int index = 0; index < poolSize; index++) {
            // Drawables are reused in turn: with 3 drawables and 25 slots, slot 4 takes the
            // drawable at index 1.
            Drawable drawable = view.i.get(index % emojiCount);
            ImageView emoji;
            if (drawable == null) {
                emoji = null;
            } else {
                int maxSize = o34.a(view.getContext(), 30.0F);
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                // Scale down to fit within the maximum size, keeping the aspect ratio
                if (width > maxSize || height > maxSize) {
                    float max = maxSize;
                    float originalWidth = width;
                    float scale = max / (originalWidth * 1.0F);
                    float originalHeight = height;
                    float heightScale = max / (originalHeight * 1.0F);
                    if (!(scale <= heightScale)) {
                        scale = heightScale;
                    }
                    width = (int) (originalWidth * scale);
                    height = (int) (scale * originalHeight);
                }
                SecureRandom random = new SecureRandom();
                random.nextBytes(new byte[32]);
                // Each image is enlarged by a random factor in [1.0, 1.5); for instance 1.2 turns
                // 90 × 60 into 108 × 72.
                double factor = random.nextDouble() * 0.5 + 1.0;
                int scaledWidth = (int) (width * factor);
                int scaledHeight = (int) (height * factor);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scaledWidth, scaledHeight);
                // Example: if o34.h returns 1080 and scaledWidth is 108, range is 864 and
                // leftMargin falls in 108..863; nextInt throws when range minus scaledWidth is not
                // positive.
                int range = o34.h(view.getContext()) - scaledWidth * 2;
                SecureRandom marginRandom = new SecureRandom();
                marginRandom.nextBytes(new byte[32]);
                params.leftMargin = marginRandom.nextInt(range - scaledWidth) + scaledWidth;
                // The negative top margin starts each image a full image height above the view's
                // top edge.
                params.topMargin = -scaledHeight;
                emoji = new ImageView(view.getContext());
                emoji.setImageDrawable(drawable);
                emoji.setLayoutParams(params);
                emoji.setElevation(100.0F);
            }
            if (emoji != null) {
                // Index 0 puts the new image before, and so beneath, the existing children;
                // release makes it available to a later acquire.
                view.addView(emoji, 0);
                view.j.release(emoji);
            }
        }
        try {
            long interval = view.e;
            Observable<Long> ticks = Observable.interval(interval, interval, TimeUnit.MILLISECONDS, Schedulers.computation());
            // Example: f = 5000 and e = 100 give 50 ticks, one every 100 ms on the computation
            // scheduler, before the stream completes.
            long count = view.f / view.e;
            if (count < 0L) {
                throw new IllegalArgumentException("count >= 0 required but it was " + count);
            }
            Disposable disposable = ticks.take(count).map(new ja2(view)).flatMap(new ia2(view)).filter(new ha2(view)).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new EmojiConsumer(view), new ga2(view), Functions.EMPTY_ACTION, Functions.emptyConsumer());
            view.h.add(disposable);
        } catch (Exception e) {}
    }

    public static class Builder {
        public Activity activity;
        public List<Drawable> emojis = new ArrayList<>();

        public Builder(Activity a) {
            activity = a;
        }

        /**
         * Both checks fail fast with RuntimeException. The emojis list stays shared with the
         * builder, so later edits to it reach the animator.
         */
        public EmojiAnimator build() {
            if (activity == null) {
                throw new RuntimeException("activity is null!");
            }
            List<Drawable> emojis = this.emojis;
            if (emojis == null || emojis.isEmpty()) {
                throw new RuntimeException("no emojis!");
            }
            return new EmojiAnimator(this);
        }

    }
}

package com.zipow.videobox.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.util.Pools;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor meeting SDK: the overlay that emojis fall through. d emojis drop every e ms for f ms, each falling
 * for g ms; h holds the running subscriptions, i the emoji drawables, j the pooled views and k
 * the running falls.
 */
public class FloatingEmojisView extends FrameLayout {
    public int d = 2;
    public long e = 200;
    public long f = 2000;
    public long g = 1500;
    public final CompositeDisposable h = new CompositeDisposable();
    public final List<Drawable> i = new ArrayList<>();
    public Pools.SynchronizedPool<ImageView> j;
    public final List<TranslateAnimation> k = new ArrayList<>();

    public FloatingEmojisView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Drops the emoji from the top to the bottom, then returns it to the pool. */
    public static void addEmojiView(FloatingEmojisView view, ImageView emoji) {
        TranslateAnimation fall = new TranslateAnimation(0, 0, 0, view.getHeight() + emoji.getLayoutParams().height);
        fall.setDuration(view.g);
        fall.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                view.k.remove(fall);
                view.j.release(emoji);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.k.add(fall);
        emoji.startAnimation(fall);
    }
}

/*
 * Receives image views from an RxJava stream and adds each one to a floating emojis view through
 * its static addEmojiView helper.
 */
package max;

import android.widget.ImageView;

import com.zipow.videobox.view.FloatingEmojisView;

import io.reactivex.functions.Consumer;

public class EmojiConsumer implements Consumer {
    public final FloatingEmojisView emojisView;

    public EmojiConsumer(FloatingEmojisView floatingEmojisView) {
        this.emojisView = floatingEmojisView;
    }

    @Override
    public void accept(Object o) {
        // Any element that is not an ImageView throws ClassCastException here.
        ImageView imageView = (ImageView) o;
        FloatingEmojisView.addEmojiView(this.emojisView, imageView);
    }
}

/*
 * Scales a floating text view evenly on every animation frame, applying the animator's current
 * value to both axes.
 */
package max;

import android.animation.ValueAnimator;

import com.zipow.videobox.view.floatingtext.FloatingTextView;

public class ScaleAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final FloatingTextView view;

    public ScaleAnimatorListener(FloatingTextView view) {
        this.view = view;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The cast requires an animator built with float values; any other value type throws
        // ClassCastException.
        this.view.setScaleX(((Float) valueAnimator.getAnimatedValue()).floatValue());
        this.view.setScaleY(((Float) valueAnimator.getAnimatedValue()).floatValue());
    }
}

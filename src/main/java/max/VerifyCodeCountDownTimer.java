package max;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;

import com.cysadex.cp.Columbus.R;
import com.zipow.videobox.view.ZMVerifyCodeView;

public class VerifyCodeCountDownTimer extends CountDownTimer {
    public final ZMVerifyCodeView view;

    /**
     * @param millisInFuture The number of millis in the future from the call to {@link #start()}
     *                       until the countdown is done and {@link #onFinish()} is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public VerifyCodeCountDownTimer(ZMVerifyCodeView view, long millisInFuture,
                                    long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.view = view;
    }

    @Override
    public void onFinish() {
        // The resend view is restored only when both views exist.
        if (view.d != null && view.e != null) {
            view.d.setVisibility(View.VISIBLE);
            view.d.setText(R.string.zm_msg_resend_70707);
            view.e.setVisibility(View.GONE);
            view.c();
        }
        // Cleared even when the views are missing.
        view.h = null;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        Context ctx = view.getContext();
        if (ctx == null || view.e == null) {
            return;
        }

        // Whole seconds are shown, rounding down: 4999 ms shows 4.
        view.e.setText(
                ctx.getString(
                        R.string.zm_description_resend_code_seconds_109213,
                        millisUntilFinished / 1000
                )
        );
    }
}

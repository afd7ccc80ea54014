package max;

import com.cysadex.global.frontend.SplashScreenActivity;

import java.util.TimerTask;

/** Ends the splash screen: binds the service on the UI thread, which then routes the login. */
public class SplashTimerTask extends TimerTask {
    public final SplashScreenActivity activity;

    public SplashTimerTask(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A TimerTask runs on the Timer's own thread, but binding and the screen work after it
        // belong on the main thread.
        activity.runOnUiThread(activity::ensureServiceBound);
    }
}

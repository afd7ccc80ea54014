/*
 * Hands the meeting named by a launch intent to the background service as a join request, then
 * decides where the launching screen goes. run parses the intent with LaunchParams and starts
 * AppService with the join action, the meeting id and a result receiver. Only after that does it
 * open the mailbox or end the task. The join request is sent whichever way that choice goes, and
 * also when neither flag is set.
 */
package max;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cysadex.engine.AppService;
import com.cysadex.login.frontend.StartLoginActivity;
import com.cysadex.meeting.LaunchMeetingResultReceiver;

/**
 * Joins the meeting that a launch intent asks for; then opens the mailbox when its login still
 * holds, else closes the splash screen's task.
 */
public class JoinMeetingRunnable implements Runnable {
    public final StartLoginActivity activity;
    public final Intent intent;
    /**
     * When true, the mailbox whose local id the profile store holds is opened; run checks this
     * before isSplashScreen, so it wins when both are set.
     */
    public final boolean canReauthenticate;
    public final ProfileStore accountInterface;
    public final boolean isSplashScreen;

    public JoinMeetingRunnable(StartLoginActivity activity, Intent intent, boolean canReauthenticate,
            ProfileStore accountInterface, boolean isSplashScreen) {
        this.activity = activity;
        this.intent = intent;
        this.canReauthenticate = canReauthenticate;
        this.accountInterface = accountInterface;
        this.isSplashScreen = isSplashScreen;
    }

    @Override
    public void run() {
        LaunchParams params = LaunchParams.Companion.parse(intent);
        // The receiver is built on the main looper, so its answer is handled on the main thread
        // whatever thread the service replies from.
        activity.startService(new Intent(activity, AppService.class)
                .setAction("com.cysadex.cp.Columbus.meeting.JOIN_EXISTING_MEETING")
                .putExtra("meeting id", params.meetingId)
                .putExtra("receiver", new LaunchMeetingResultReceiver(new Handler(Looper.getMainLooper()), null, "join", activity)));
        if (canReauthenticate) {
            // The profile keeps its local id as text; parseLong throws NumberFormatException when
            // it is not a decimal long.
            activity.openMailbox(Long.parseLong(accountInterface.getLocalId()));
        } else if (isSplashScreen) {
            // Removes the whole task, not just this activity, so the splash screen does not stay
            // behind in recents.
            activity.finishAndRemoveTask();
        }
    }
}

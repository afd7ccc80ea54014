package com.cysadex.meeting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.widget.Toast;

import com.cysadex.cp.Columbus.R;
import com.cysadex.engine.AppService;

import max.AccountNameHelper;
import max.BrandConfig;
import max.Logger;
import max.Meeting;
import max.MeetingResult;
import max.ProfileStore;
import max.ToastHelper;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.java.KoinJavaComponent;

/**
 * Holds the lazily resolved meeting helpers and the flag that gates joining while a previous
 * meeting is being ended.
 */
public final class MeetingUtils implements KoinComponent {
    public static final MeetingUtils INSTANCE;
    public static final Logger LOG;
    public static final Lazy meetingService;
    public static final Lazy accountNameHelper;

    // Prevents multiple meeting join attempts while ending current meeting.
    public static boolean canJoinMeeting;

    static {
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.NONE;
        INSTANCE = new MeetingUtils();
        LOG = new Logger(MeetingUtils.class);
        // Both lazies resolve through this object's getKoin(), so the lookup happens on first
        // getValue(), not at class load.
        meetingService = LazyKt.lazy(mode, new MeetingServiceProvider(INSTANCE, null, null));
        accountNameHelper = LazyKt.lazy(mode, new AccountNameHelperProvider(INSTANCE, null, null));
        canJoinMeeting = true;
    }

    /**
     * This method returns the best name to use for the account, comprising of displayname when it is
     * present or formatted userId.
     * @param accountInterface to obtain accountName
     * @return name
     **/
    public static final String getAccountDisplayName(ProfileStore accountInterface) {
        String displayName = accountInterface.getDisplayName();
        // A null display name falls back to the formatted user id; an empty but non-null name is
        // returned as is.
        return displayName == null
                ? ((AccountNameHelper) accountNameHelper.getValue()).formatName(accountInterface.getUserId())
                : displayName;
    }

    /**
     * Ends current meeting if required for joining (or starting) a new meeting.
     *
     * @param activity activity to finish in case of failure in meeting termination.
     * @param currentMeeting meeting to be left
     * @param runnable runnable of action to be run once the meeting is ended.
     **/
    public final void leaveMeetingToJoinNewIfRequired(final Activity activity, Meeting currentMeeting,
            final Runnable runnable) {
        if (currentMeeting != null && currentMeeting.isActive()) {
            LOG.debug("Leaving existing meeting to join new meeting");
            // Cleared before the end request is sent so the check below skips the immediate run;
            // the receiver sets it back once the service answers.
            canJoinMeeting = false;
            new ToastHelper(activity).showToast(R.string.join_meeting_end_current_meeting, Toast.LENGTH_LONG);
            Intent intent = new Intent(activity, AppService.class);
            intent.setAction("com.cysadex.cp.Columbus.meeting.END_CURRENT_MEETING");
            // The handler is bound to the calling thread's looper, so this method must be called
            // on a thread that has one.
            intent.putExtra("receiver", new ResultReceiver(new Handler()) {
                @Override
                public void onReceiveResult(int resultCode, Bundle data) {
                    // The result code is used as an index into the status values, so the service
                    // must send a valid ordinal or this throws.
                    if (MeetingResult.Status.values()[resultCode].succeeded) {
                        LOG.debug("Left existing meeting - joining new meeting");
                        // Run the action shortly afterwards on the main thread.
                        new Handler(Looper.getMainLooper()).postDelayed(runnable, 500L);
                    } else {
                        // The existing meeting could not be ended - finish the activity.
                        activity.finishAndRemoveTask();
                        new ToastHelper(activity).showToast(
                                R.string.meeting_error_failed_to_cancel_previous_meeting_toast, Toast.LENGTH_LONG);
                    }
                    // Reset on both success and failure, so a later join is never blocked by a
                    // failed end request.
                    canJoinMeeting = true;
                }
            });
            activity.startService(intent);
        }
        // Runs at once when there was no active meeting; while an end request is pending this is
        // skipped and the receiver runs the action after the delay.
        if (canJoinMeeting) {
            runnable.run();
        }
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }

    public final BrandConfig getMeetingService() {
        return (BrandConfig) meetingService.getValue();
    }
}

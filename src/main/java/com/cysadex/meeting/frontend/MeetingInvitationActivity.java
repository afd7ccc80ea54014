/*
 * Shows the incoming meeting invitation screen and lets the user join or reject the meeting by
 * sending the matching action, with the meeting id, to AppService. onCreate reads the meeting id
 * and caller from the launching intent, shows placeholder text, starts a caller lookup and
 * schedules a ringer timeout. onResume registers the cancel receiver, starts the ringer and asks
 * the service to rebroadcast the meeting state; onPause stops the ringer. The shared meetingId
 * field ties the receiver's filtering to the service requests. Joining, rejecting or a matching
 * cancel broadcast each dismisses the notification and finishes the activity.
 */
package com.cysadex.meeting.frontend;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysadex.common.frontend.AbstractAnswerLockScreen;
import com.cysadex.cp.Columbus.R;
import com.cysadex.engine.AppService;
import com.cysadex.pjsip.PJSUA;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import max.ActionReceiver;
import max.Analytics;
import max.LookupCallback;
import max.LookupTask;
import max.Logger;
import max.NotificationHelper;
import max.NotificationType;
import max.PictureLoader;
import max.PictureRequest;
import org.koin.java.KoinJavaComponent;

/**
 * This activity presents the screen that is displayed when the user receives an incoming meeting invitation.
 */
public final class MeetingInvitationActivity extends AbstractAnswerLockScreen {
    public static final Logger LOG = new Logger(MeetingInvitationActivity.class);

    public final PJSUA pjsua = PJSUA.Companion.getInstance();

    /**
     * Read from the "meeting_id" extra in onCreate and null before that; the receiver compares
     * broadcasts against it, and the join, reject and state requests send it to the service.
     */
    public String meetingId;
    /**
     * Created in onCreate and dereferenced in onDestroy, so onDestroy relies on onCreate having
     * run.
     */
    public Handler handler;

    /**
     * Posts under the INCOMING_MEETING_INVITATION id with the activity's own launching intent;
     * dismissNotification cancels by that same id.
     */
    public static final void showIncomingInvitationNotification(MeetingInvitationActivity inst, String name) {
        NotificationHelper.showNotification(inst, NotificationType.INCOMING_MEETING_INVITATION.id,
                inst.getString(R.string.meeting_notify_title), inst.getString(R.string.meeting_notify_body, name),
                inst.getIntent(), false, "");
    }

    public final void dismissNotification() {
        NotificationHelper.cancelNotification(this, NotificationType.INCOMING_MEETING_INVITATION.id);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.pending_meeting;
    }

    /**
     * The filter covers the base CANCELED action plus REJECTED, added in createIntentFilter. The
     * receiver is registered in onResume but unregistered only in onDestroy, so it keeps listening
     * while paused.
     */
    public final ActionReceiver meetingCancelReceiver = new ActionReceiver("com.cysadex.cp.Columbus.meeting.CANCELED_MEETING") {
        @Override
        public IntentFilter createIntentFilter() {
            IntentFilter filter = super.createIntentFilter();
            filter.addAction("com.cysadex.cp.Columbus.meeting.REJECTED_MEETING");
            return filter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(intent, "intent");
            LOG.debug("Received broadcast with action " + intent.getAction());
            // Both the action and the meeting id must match, so broadcasts for other meetings are
            // ignored; Intrinsics.areEqual is null-safe, so a null meetingId matches only a
            // broadcast with no "meeting_id" extra.
            if ((Intrinsics.areEqual("com.cysadex.cp.Columbus.meeting.CANCELED_MEETING", intent.getAction()) || Intrinsics.areEqual("com.cysadex.cp.Columbus.meeting.REJECTED_MEETING", intent.getAction())) &&
                Intrinsics.areEqual(meetingId, intent.getStringExtra("meeting_id"))) {
                LOG.debug("Meeting has been cancelled. Finishing invitation activity.");
                dismissNotification();
                finish();
            }
        }
    };

    /**
     * Stops the inherited ringer only if it is still non-null; posted from onCreate and removed in
     * onDestroy so it cannot fire after the screen is gone.
     */
    public final Runnable ringerTimeoutRunnable = new Runnable() {
            @Override
            public final void run() {
                LOG.debug("Ringer has timed out.  Stop ringer");
                if (ringer != null) {
                    ringer.stop(false);
                }
            }
    };

    /**
     * Back presses are swallowed, so back cannot dismiss the invitation.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        meetingId = getIntent().getStringExtra("meeting_id");
        String from = getIntent().getStringExtra("from");
        LOG.debug("Creating invitation activity for meeting " + meetingId + " from " + from);

        TextView statusText = findViewById(R.id.callStatus);
        final TextView name = findViewById(R.id.contactName);
        final ImageView picture = findViewById(R.id.contactPicture);
        TextView joinText = findViewById(R.id.meeting_join_text);
        TextView cancelText = findViewById(R.id.meeting_cancel_text);

        // Show default text initially, the lookup should update the name if it succeeds
        name.setText(R.string.meeting_invite_default_contact_name);
        statusText.setText(R.string.meeting_invite_status_text);

        joinText.setText(R.string.meeting_invite_join);
        cancelText.setText(R.string.meeting_invite_reject);

        // The picture load and the notification both run only after the lookup of the caller
        // completes, so no notification is posted if the lookup never calls back.
        new LookupTask(new LookupCallback() {
            @Override
            public void onLookupComplete() {
                PictureLoader.loadPicture(
                        this,
                        new PictureRequest(name, null, picture, null, 10));
                showIncomingInvitationNotification(MeetingInvitationActivity.this, displayName);
            }
        }).execute(from);

        // Fail safe to stop the ringer if it does not get stopped within 32 seconds
        handler = new Handler();
        // 32000 ms is the 32 seconds named above.
        handler.postDelayed(ringerTimeoutRunnable, 32000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        meetingCancelReceiver.unregister(this);
        // Removing the pending runnable keeps the timeout from reaching the ringer after the
        // activity is destroyed.
        handler.removeCallbacks(ringerTimeoutRunnable);
        stopRinger(true);
    }

    public final void onJoinClicked(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        LOG.info("Clicked 'Join'. Joining meeting");
        ((Analytics) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(Analytics.class), null, null)).trackEventWithProperty("User Joined Meeting", "From", "Invite");
        Intent intent = new Intent(this, AppService.class);
        intent.setAction("com.cysadex.cp.Columbus.meeting.JOIN_EXISTING_MEETING");
        intent.putExtra("meeting id", meetingId);
        // The service performs the join; the activity finishes at once without waiting for a
        // result.
        this.startService(intent);
        dismissNotification();
        finish();
    }

    @Override
    public void onPause() {
        // Stop the ringer when the activity is paused
        stopRinger(true);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        final TextView joinText = findViewById(R.id.meeting_join_text);

        // The join label is set here again, but only while PJSUA reports ready.
        if (PJSUA.Companion.isReady() && pjsua != null) {
            joinText.setText(R.string.meeting_invite_join);
        }

        meetingCancelReceiver.register(this);
        startRinger();

        // Ask the AppService to broadcast the current state of this meeting.
        Intent intent = new Intent(this, AppService.class);
        // The receiver is registered above before this request, so a cancel or reject broadcast
        // sent in reply can reach it.
        intent.setAction("com.cysadex.cp.Columbus.meeting.BROADCAST_CURRENT_VALUES");
        intent.putExtra("meeting id", meetingId);
        this.startService(intent);
    }

    public final void onCancelClicked(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        LOG.info("Clicked 'Cancel'. Rejecting meeting.");
        ((Analytics) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(Analytics.class), null, null)).trackEvent("Not joining Meeting");
        Intent intent = new Intent(this, AppService.class);
        intent.setAction("com.cysadex.cp.Columbus.meeting.REJECT_MEETING");
        intent.putExtra("meeting id", meetingId);
        // Like join, the rejection is left to the service and the activity finishes immediately.
        startService(intent);
        dismissNotification();
        finish();
    }
}

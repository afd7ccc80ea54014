/*
 * Drives meeting scheduling, editing, invitations and link joins through the app's real screens
 * against a local fake meeting server. Setup points the app's server URL preference at the fake
 * server. It also makes the server's invitation delivery start AppService with an INVITATION
 * intent, signs in, renames account 1 and keeps the app's own AppService for later queries. Each
 * test moves simulated time forward with host.run, clicks views, and then checks either the screen
 * state or the JSON meetings the fake server saved. Teardown stops the server after every test.
 */
package com.cysadex.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cysadex.AppTest;
import com.cysadex.cp.Columbus.R;
import com.cysadex.engine.AppService;
import com.cysadex.global.frontend.InboxActivity;
import com.cysadex.meeting.frontend.MeetingInvitationActivity;
import com.cysadex.meeting.frontend.MeetingInviteViewPager;
import com.cysadex.meeting.frontend.ScheduleMeetingActivity;
import com.cysadex.pjsip.PPSData;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import max.HostActivity;
import max.MeetingServer;
import max.Preferences;
import max.SipSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MeetingTest extends AppTest {
    /**
     * Fake server; its meetings map holds each saved meeting as JSON, keyed by a long meeting id,
     * and it records invites and declines in lists.
     */
    MeetingServer meetings;
    /**
     * The running AppService taken from the host in setup; tests ask its meetingManager whether
     * and which meeting is active.
     */
    AppService service;

    @Before
    public void meetingServer() throws Exception {
        meetings = new MeetingServer();
        // Stands in for a pushed invitation: the service sees the same action and the "meeting id"
        // and "from" extras it would get from a real push.
        meetings.deliverInvitation = (id, from) -> host.app.startService(new Intent(host.app, AppService.class)
                .setAction("com.cysadex.cp.Columbus.meeting.INVITATION").putExtra("meeting id", id).putExtra("from", from));
        // Set before any activity opens, so every request from the screens reaches the fake
        // server.
        Preferences.putString("com.cysadex.cp.Columbus.MeetingServerUrl", meetings.url());
        loggedIn(false);
        // The default topic checked in the first test is built from this account name.
        KoinJavaComponent.get(max.AccountStore.class).rename(1, "Ada");
        Preferences.putBoolean("com.cysadex.cp.Columbus.StartupPromptShown", true);
        // host.services is keyed by component name, so the lookup needs the same ComponentName the
        // app registered.
        service = (AppService) host.services.get(new ComponentName(host.app, AppService.class));
    }

    @After
    public void stopMeetingServer() {
        meetings.stop();
    }

    /**
     * Opens the inbox and gives it 200 ms of simulated time to lay out before the schedule button
     * is clicked; returns the schedule screen that should then be on top.
     */
    ScheduleMeetingActivity schedule() throws Exception {
        host.start(new Intent(host.app, InboxActivity.class));
        host.run(200);
        click(R.id.schedule_meeting_button);
        return top(ScheduleMeetingActivity.class);
    }

    /**
     * Fills the dialog's text_input field and presses its positive button, then runs 100 ms so the
     * activity can apply the answer; the dialog must be an AlertDialog with that field.
     */
    void answer(Dialog dialog, String text) throws Exception {
        ((EditText) dialog.findViewById(R.id.text_input)).setText(text);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
    }

    @Test
    public void newMeetingHasDefaultsAndIsScheduled() throws Exception {
        Preferences.putInt("com.cysadex.cp.Columbus.AMeetOptions.AudioOption", 1);
        // With password-required-by-default switched on in the PPS data, the password cell should
        // start checked; the past-start test has no PPS data and expects it unchecked.
        KoinJavaComponent.get(SipSettings.class).ppsData = new PPSData();
        KoinJavaComponent.get(SipSettings.class).ppsData.requirePasswordByDefaultForScheduledMeetings = true;
        ScheduleMeetingActivity activity = schedule();
        assertEquals("Ada's Columbus Meeting", activity.topicCell.getValue());
        long now = System.currentTimeMillis();
        // Start time is rounded up to the next quarter hour: at 10:07 it becomes 10:15, 8 minutes
        // ahead, and at 10:00:30 it becomes 10:15, 14.5 minutes ahead, so it always falls within
        // 16 minutes of now.
        assertEquals(0, activity.startTime.get(Calendar.MINUTE) % 15);
        assertTrue(activity.startTime.getTimeInMillis() > now && activity.startTime.getTimeInMillis() <= now + 16 * 60000);
        // Default length is 60 minutes.
        assertEquals(60, (activity.endTime.getTimeInMillis() - activity.startTime.getTimeInMillis()) / 60000);
        assertEquals(host.app.getString(R.string.schedule_meeting_audio_option_telephone_only), activity.audioOptionCell.getValue());
        assertTrue(activity.passwordCell.getValue().matches("\\d{6}"));
        assertTrue(activity.passwordRequiredCell.isChecked());

        click(R.id.topic_cell);
        // A topic of only spaces counts as empty and must disable the schedule button.
        answer(ShadowDialog.getLatestDialog(), "  ");
        assertFalse(activity.scheduleButton.isEnabled());
        click(R.id.topic_cell);
        answer(ShadowDialog.getLatestDialog(), "Planning");
        assertTrue(activity.scheduleButton.isEnabled());
        click(R.id.audio_option);
        AlertDialog audio = (AlertDialog) ShadowDialog.getLatestDialog();
        // List position 2 is the both-telephone-and-computer choice, saved as audioType 2.
        audio.getListView().performItemClick(null, 2, 2);
        host.run(100);
        assertEquals(host.app.getString(R.string.schedule_meeting_audio_option_both), activity.audioOptionCell.getValue());
        // Calls the picker's callback directly instead of driving the time zone picker UI.
        activity.onTimeZoneSelected(TimeZone.getTimeZone("America/New_York"));
        assertEquals("America/New_York", activity.timeZoneCell.getValue());
        click(R.id.host_video_cell);
        click(R.id.schedule_button);
        host.run(500);

        // The fake server holds only this one meeting, so the first value is the one just
        // scheduled.
        JSONObject saved = meetings.meetings.values().iterator().next();
        assertEquals("Planning", saved.getString("topic"));
        assertEquals(2, saved.getInt("audioType"));
        assertEquals(activity.passwordCell.getValue(), saved.getString("password"));
        assertFalse(saved.getBoolean("hostVideo"));
        assertTrue(activity.isFinishing());
        assertEquals(2, Preferences.getInt("com.cysadex.cp.Columbus.AMeetOptions.AudioOption", 0));
        assertFalse(Preferences.getBoolean("com.cysadex.cp.Columbus.AMeetOptions.HostVideoOff", true));
        // The success toast must include the meeting number the server assigned.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(String.valueOf(saved.getLong("meetingNumber"))));
    }

    /**
     * Reads the message of the newest dialog through the platform's android.R.id.message view;
     * this only works for dialogs that use the standard message layout.
     */
    String errorShown() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void pastStartNoNetworkAndServerFailureShowTheirErrors() throws Exception {
        ScheduleMeetingActivity activity = schedule();
        assertFalse(activity.passwordRequiredCell.isChecked());
        // Moving the start a day back must trigger the past-start error; adding two days afterward
        // leaves it one day ahead of the default, so the later attempts pass the time check.
        activity.startTime.add(Calendar.DAY_OF_MONTH, -1);
        click(R.id.schedule_button);
        assertEquals(host.app.getString(R.string.meeting_error_start_in_past), errorShown());
        activity.startTime.add(Calendar.DAY_OF_MONTH, 2);

        // Clearing the active network makes the app see no connection, so it must stop with the
        // no-network error before it calls the server.
        shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(R.id.schedule_button);
        assertEquals(host.app.getString(R.string.meeting_error_no_network), errorShown());
        // Restores a connected Wi-Fi network so the next attempt reaches the fake server.
        shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));

        // With the server failing, the error dialog must appear while the button is enabled again
        // and the screen stays open, so the user can retry.
        meetings.failing = true;
        click(R.id.schedule_button);
        host.run(500);
        assertEquals(host.app.getString(R.string.meeting_error_server), errorShown());
        assertTrue(activity.scheduleButton.isEnabled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void existingMeetingIsEditedAcrossAConfigurationChange() throws Exception {
        ScheduleMeetingActivity first = schedule();
        // A recurring meeting is created first so the edit path has something to load.
        click(R.id.recurring_cell);
        click(R.id.schedule_button);
        host.run(500);
        top(InboxActivity.class);
        host.run(300);
        ((android.widget.LinearLayout) host.top().findViewById(R.id.meetings_list)).getChildAt(0).performClick();
        host.run(300);
        ScheduleMeetingActivity edit = top(ScheduleMeetingActivity.class);
        assertEquals(host.app.getString(R.string.schedule_meeting_button_update), edit.scheduleButton.getText().toString());
        assertTrue(edit.recurringCell.isChecked());
        assertTrue(edit.joinBeforeHostCell.isChecked());
        assertFalse(edit.usePmidCell.isChecked());
        // Editing this meeting must not allow changing its start time.
        assertFalse(edit.startTimeCell.isEnabled());
        click(R.id.waiting_room_cell);

        // recreate stands in for a configuration change: the unsaved waiting-room toggle must
        // survive through saved instance state on a new activity object.
        host.stack.get(host.stack.size() - 1).recreate();
        host.run(300);
        ScheduleMeetingActivity recreated = (ScheduleMeetingActivity) host.top();
        assertTrue(recreated != edit && recreated.waitingRoomCell.isChecked() && recreated.recurringCell.isChecked());
        click(R.id.schedule_button);
        host.run(500);
        // The update must overwrite meeting 1 in place; the size check proves no second meeting
        // was created.
        JSONObject saved = meetings.meetings.get(1L);
        assertTrue(saved.getBoolean("waitingRoom") && saved.getBoolean("recurring") && saved.getBoolean("joinBeforeHost"));
        assertEquals(1, meetings.meetings.size());
    }

    MeetingInvitationActivity invited() throws Exception {
        // Makes the fake server call deliverInvitation, which starts the service, which should
        // bring up the invitation screen within 300 ms.
        meetings.invite("+15550123");
        host.run(300);
        return top(MeetingInvitationActivity.class);
    }

    @Test
    public void invitationShowsTheInviterRingsAndJoinsOrDeclines() throws Exception {
        MeetingInvitationActivity invitation = invited();
        // The inviter has no contact entry, so the screen shows the number itself.
        assertTrue(((TextView) invitation.findViewById(R.id.contactName)).getText().toString().contains("555"));
        assertTrue(invitation.ringer.isRinging());
        // One notification accompanies the ringing invitation; joining must clear it.
        assertEquals(1, shadowOf(host.app.getSystemService(NotificationManager.class)).size());
        invitation.findViewById(R.id.meeting_join_text).performClick();
        host.run(200);
        assertTrue(service.meetingManager.isInMeeting(invitation.meetingId));
        top(com.zipow.videobox.ConfActivity.class);
        assertEquals(0, shadowOf(host.app.getSystemService(NotificationManager.class)).size());

        // A second invitation is declined, and the test checks that the server records the decline
        // and that the meeting is left off the inbox list.
        invitation = invited();
        invitation.findViewById(R.id.meeting_cancel_text).performClick();
        host.run(300);
        assertEquals(invitation.meetingId, meetings.declined.get(0));
        assertFalse(host.top() instanceof MeetingInvitationActivity);
        host.start(new Intent(host.app, InboxActivity.class));
        host.run(300);
        assertEquals(0, ((android.widget.LinearLayout) host.top().findViewById(R.id.meetings_list)).getChildCount());
    }

    @Test
    public void cancelOrRejectElsewhereClosesOnlyItsInvitationAndTheRingerTimesOut() throws Exception {
        MeetingInvitationActivity invitation = invited();
        // A cancel broadcast for another meeting id must leave this invitation open; broadcasts
        // use the "meeting_id" extra, while service intents use "meeting id".
        host.app.sendBroadcast(new Intent("com.cysadex.cp.Columbus.meeting.CANCELED_MEETING").putExtra("meeting_id", "other"));
        host.run(100);
        assertFalse(invitation.isFinishing());
        // Idling 32 seconds of main-looper time is longer than the ringer is allowed to ring, so
        // it must have stopped by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
        assertFalse(invitation.ringer.isRinging());
        host.app.sendBroadcast(new Intent("com.cysadex.cp.Columbus.meeting.REJECTED_MEETING").putExtra("meeting_id", invitation.meetingId));
        host.run(100);
        assertTrue(invitation.isFinishing());

        MeetingInvitationActivity second = invited();
        // Cancellation sent to the service with this invitation's id must also close its screen.
        host.app.startService(new Intent(host.app, AppService.class).setAction("com.cysadex.cp.Columbus.meeting.INVITATION_CANCELED").putExtra("meeting id", second.meetingId));
        host.run(200);
        assertTrue(second.isFinishing());
    }

    @Test
    public void joiningALinkWhileInAMeetingEndsItFirstOrGivesUp() throws Exception {
        // Already in meeting 7; opening a link for meeting 9 must end 7 first and then join 9.
        service.meetingManager.join("7");
        launch("columbusmeet://join?id=9", Intent.ACTION_VIEW);
        host.run(800);
        assertTrue(service.meetingManager.isInMeeting("9"));

        service.meetingManager.join("7");
        AppService answerer = service;
        host.start(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("columbusmeet://join?id=11")));
        Intent end = shadowOf(host.app).getNextStartedService();
        // Drains the intents started so far until the service request to end the current meeting
        // appears; the intents before it are not needed.
        while (end != null && !"com.cysadex.cp.Columbus.meeting.END_CURRENT_MEETING".equals(end.getAction())) {
            end = shadowOf(host.app).getNextStartedService();
        }
        ((android.os.ResultReceiver) end.getParcelableExtra("receiver")).send(max.MeetingResult.Status.FAILURE.ordinal(), null);
        host.run(800);
        assertTrue(answerer.meetingManager.isInMeeting("7"));
        assertEquals(host.app.getString(R.string.meeting_error_failed_to_cancel_previous_meeting_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactMeetingButtonStartsAMeetingWithThem() throws Exception {
        // The contact screen gets its number through the identifier extra; the meeting button must
        // invite that number and start a meeting.
        host.start(new Intent(host.app, HostActivity.class).putExtra("name", "Grace").putExtra("identifier", "1002"));
        click(R.id.contact_meeting);
        host.run(500);
        assertEquals("1002", meetings.invited.get(0));
        assertTrue(service.meetingManager.isInMeeting());
    }

    @Test
    public void invitationPagerSwipesOnlyWhilePagingIsEnabled() {
        // With paging off, the pager must neither consume a touch nor move on scrollTo; with
        // paging on, scrollTo moves it normally.
        MeetingInviteViewPager pager = new MeetingInviteViewPager(host.app, Robolectric.buildAttributeSet().build());
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        pager.setPagingEnabled(false);
        assertFalse(pager.onTouchEvent(down));
        pager.scrollTo(50, 0);
        assertEquals(0, pager.getScrollX());
        pager.setPagingEnabled(true);
        pager.scrollTo(50, 0);
        assertEquals(50, pager.getScrollX());
    }
}

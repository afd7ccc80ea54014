/*
 * Drives the landing page: the permission request behind the login button, joining a meeting and
 * returning to it, ending it through AppService, and opening About from the menu. Visibility of
 * the return-to-meeting button follows the service's current meeting id, updated by a state-change
 * broadcast.
 */
package com.cysadex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.cysadex.AppTest;
import com.cysadex.cp.Columbus.R;
import com.cysadex.engine.AppService;
import com.cysadex.global.frontend.LandingPageActivity;
import com.cysadex.login.frontend.FindLoginDetailsActivity;
import com.cysadex.meeting.frontend.JoinMeetingActivity;
import com.cysadex.settings.frontend.AboutActivity;
import com.zipow.videobox.ConfActivity;

import org.junit.Test;

public class LandingPageTest extends AppTest {
    @Test
    public void loginAsksForPermissionsThenRoutes() throws Exception {
        launch(null, null);
        LandingPageActivity landing = top(LandingPageActivity.class);
        // The login button stays unclickable while the permission request is pending, which blocks
        // repeated taps.
        landing.findViewById(R.id.loginButton).performClick();
        assertFalse(landing.findViewById(R.id.loginButton).isClickable());
        String[] asked = shadowOf(landing).getLastRequestedPermission().requestedPermissions;
        // Permissions are granted on the app before the callback so later checks see them as held;
        // the callback re-enables the button and, after 300 ms, leaves FindLoginDetailsActivity on
        // top.
        shadowOf(host.app).grantPermissions(asked);
        landing.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        host.run(300);
        assertTrue(landing.findViewById(R.id.loginButton).isClickable());
        top(FindLoginDetailsActivity.class);
    }

    @Test
    public void joinOpensJoinMeetingAndMenuOpensAbout() throws Exception {
        launch(null, null);
        click(R.id.join_meeting_button);
        top(JoinMeetingActivity.class);
        // Joining with an empty id keeps JoinMeetingActivity open; with "42" the meeting screen
        // shows "Meeting 42" as its first content view.
        click(R.id.join_meeting_join);
        top(JoinMeetingActivity.class);
        type(R.id.join_meeting_id, "42");
        click(R.id.join_meeting_join);
        android.view.ViewGroup meeting = top(ConfActivity.class).findViewById(android.R.id.content);
        assertEquals("Meeting 42", ((android.widget.TextView) meeting.getChildAt(0)).getText().toString());
        // Backing out of the meeting returns to the landing page, where the return button reopens
        // the running ConfActivity.
        host.top().onBackPressed();
        host.run(100);
        click(R.id.return_to_meeting_button);
        top(ConfActivity.class);
        // Ending the meeting is a service action rather than a screen action; the landing page is
        // back on top afterwards.
        host.app.startService(new Intent(host.app, AppService.class).setAction("com.cysadex.cp.Columbus.meeting.END_CURRENT_MEETING"));
        host.run(200);
        shadowOf(top(LandingPageActivity.class)).clickMenuItem(R.id.prelogin_menu_about);
        host.run(100);
        top(AboutActivity.class);
    }

    @Test
    public void returnToMeetingShowsOnlyDuringAMeeting() throws Exception {
        launch(null, null);
        LandingPageActivity landing = top(LandingPageActivity.class);
        assertEquals(View.GONE, landing.findViewById(R.id.return_to_meeting_button).getVisibility());
        // The running AppService instance is looked up by component so its meeting manager can be
        // changed directly.
        AppService service = (AppService) host.services.get(new ComponentName(host.app, AppService.class));
        service.meetingManager.currentMeetingId = "42";
        // Setting the meeting id alone does not refresh the page; the state-change broadcast does,
        // swapping the join button for the return button.
        host.app.sendBroadcast(new Intent("com.cysadex.cp.Columbus.meeting.MEETING_STATE_CHANGE"));
        host.run(100);
        assertEquals(View.VISIBLE, landing.findViewById(R.id.return_to_meeting_button).getVisibility());
        assertEquals(View.GONE, landing.findViewById(R.id.join_meeting_button).getVisibility());
        landing.findViewById(R.id.return_to_meeting_button).performClick();
        // The return button starts the service with RETURN_TO_MEETING instead of opening an
        // activity itself.
        assertEquals("com.cysadex.cp.Columbus.meeting.RETURN_TO_MEETING", shadowOf(host.app).peekNextStartedService().getAction());
    }
}

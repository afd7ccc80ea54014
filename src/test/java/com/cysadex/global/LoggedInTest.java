/*
 * Robolectric tests for the inbox screen once the user is logged in: startup checks and their
 * dialogs, the settings and logout menu, error dialogs, due terms and account removal. The @Before
 * method marks the startup prompt and the battery dialog as already shown and clears the PJSUA
 * instance. A test therefore sees one of those dialogs only when it resets the flag itself. inbox
 * opens InboxActivity for mailbox 1 with the test's extras and returns it after 300 ms. title and
 * latestTitle read the title of the dialog Robolectric saw last, which is how most assertions tell
 * which dialog appeared.
 */
package com.cysadex.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cysadex.AppTest;
import com.cysadex.cp.Columbus.R;
import com.cysadex.engine.AppService;
import com.cysadex.global.frontend.InboxActivity;
import com.cysadex.global.frontend.LandingPageActivity;
import com.cysadex.login.frontend.TermsActivity;
import com.cysadex.pjsip.PJSUA;
import com.cysadex.settings.frontend.SettingsActivity;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;

import max.CrashStore;
import max.MainTabHelper;
import max.Preferences;
import max.RotatingFileLogger;
import max.ScreenTracker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoggedInTest extends AppTest {
    /**
     * The running AppService, looked up among the host's started services; tests read and set its
     * trackers and managers directly.
     */
    AppService service;

    @Before
    public void loggedInBefore() {
        loggedIn(false);
        Preferences.putBoolean("com.cysadex.cp.Columbus.StartupPromptShown", true);
        MainTabHelper.batteryDialogShown = true;
        // Without a PJSUA instance there is no call in progress, which the logout test relies on
        // until it installs one.
        PJSUA.instance = null;
        service = (AppService) host.services.get(new ComponentName(host.app, AppService.class));
    }

    InboxActivity inbox(Intent extras) throws Exception {
        // Extras from the caller are merged after MailboxId, so tests add the error or other flags
        // they need.
        host.start(new Intent(host.app, InboxActivity.class).putExtra("MailboxId", 1L).putExtras(extras));
        host.run(300);
        return top(InboxActivity.class);
    }

    static String title(Dialog dialog) {
        // Reads the title view that AppCompat alert dialogs use.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    String latestTitle() {
        return title(ShadowDialog.getLatestDialog());
    }

    @Test
    public void opensAfterLoginMarkingScreensAndKickingTheService() throws Exception {
        // With VoIP, an outbound proxy and IM enabled, launching ends on the inbox. The service
        // records it as the main-activity screen and logs that it was told to re-register and that
        // the user is present.
        Preferences.putBoolean("com.cysadex.cp.Columbus.VoipEnabled", true);
        Preferences.putString("com.cysadex.cp.Columbus.OutboundProxy", "sip.columbus.invalid");
        Preferences.putBoolean("com.cysadex.cp.Columbus.ImActive", true);
        launch(null, null);
        top(InboxActivity.class);
        assertEquals(ScreenTracker.Source.MAIN_ACTIVITY, service.screenTracker.source);
        assertTrue(logged("AppService", "call.KICK_REGISTER"));
        assertTrue(logged("AppService", Intent.ACTION_USER_PRESENT));
        assertTrue(logged("Analytics", "SYS Running"));
    }

    @Test
    public void menuOpensSettingsAndLogsOutUnlessBusy() throws Exception {
        InboxActivity inbox = inbox(new Intent());
        shadowOf(inbox).clickMenuItem(R.id.menu_settings);
        host.run(100);
        top(SettingsActivity.class).finish();
        host.run(100);

        // A confirmed call on PJSUA blocks logout with the call-in-progress dialog.
        PJSUA.instance = new PJSUA(host.app);
        PJSUA.instance.getCalls().put(1, "CONFIRMED");
        shadowOf(inbox).clickMenuItem(R.id.menu_logout);
        assertEquals(host.app.getString(R.string.logout_block_when_call_in_progress_title), latestTitle());
        PJSUA.instance = null;
        // The same dialog appears for an off-hook cellular call; READ_PHONE_STATE is granted first
        // so the call state can be read.
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(host.app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(inbox).clickMenuItem(R.id.menu_logout);
        assertEquals(host.app.getString(R.string.logout_block_when_call_in_progress_title), latestTitle());
        shadowOf(host.app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // With the phone idle again, a current meeting id blocks logout with the meeting dialog
        // instead.
        service.meetingManager.currentMeetingId = "42";
        shadowOf(inbox).clickMenuItem(R.id.menu_logout);
        assertEquals(host.app.getString(R.string.meeting_in_progress_logout_title), latestTitle());

        // Once every blocker has been cleared in turn, logout goes through to the landing page.
        service.meetingManager.currentMeetingId = null;
        shadowOf(inbox).clickMenuItem(R.id.menu_logout);
        host.run(500);
        top(LandingPageActivity.class);
    }

    @Test
    public void errorMessageExtraShowsItsDialogWithDetails() throws Exception {
        // Writes "broken" to the error log so the details dialog has content to show.
        new RotatingFileLogger(host.app, CrashStore.ERROR_LOG, 1000).write("broken");
        inbox(new Intent().putExtra("error_message_id", R.string.ERROR_NETWORK_ERROR));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.app.getString(R.string.error_dialog_title), title(dialog));
        // The neutral button opens a details dialog whose message ends with the log text and its
        // newline.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.run(100);
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) details.findViewById(android.R.id.message)).getText().toString().endsWith("broken\n"));
    }

    /**
     * Serialises five dates into the startupDates file, from five minutes ago up to one minute ago
     * in ascending order, as if the app had started five times in the last few minutes.
     */
    void startedFiveTimesToday() throws Exception {
        ArrayList<Date> dates = new ArrayList<>();
        for (int i = 5; i > 0; i--) {
            dates.add(new Date(System.currentTimeMillis() - i * 60000L));
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(host.app.getFileStreamPath("startupDates")))) {
            out.writeObject(dates);
        }
    }

    @Test
    public void repeatedRestartsWarnUntilPaused() throws Exception {
        // Five recent starts make the inbox open with the repeated-kills warning.
        startedFiveTimesToday();
        inbox(new Intent());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.app.getString(R.string.startup_check_repeated_kills_title), title(dialog));
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(50);
        // Ticking the checkbox before confirming stores a pause-until time in the future.
        assertTrue(Preferences.getLong("com.cysadex.cp.Columbus.RepeatedKillsPauseUntil", 0) > System.currentTimeMillis());
        // Reset clears the latest dialog, so the null below shows the reopened inbox raised no
        // warning during the pause.
        ShadowDialog.reset();
        inbox(new Intent());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void batteryExemptionIsAskedOncePerProcessThenJustified() throws Exception {
        // Clearing both the stored prompt flag and the per-process flag lets the startup prompt
        // appear.
        Preferences.putBoolean("com.cysadex.cp.Columbus.StartupPromptShown", false);
        MainTabHelper.batteryDialogShown = false;
        inbox(new Intent());
        assertEquals(host.app.getString(R.string.startup_prompt_title, "Columbus"), latestTitle());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the button, which asks to ignore battery
        // optimizations.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(host.app).getNextStartedActivity().getAction());
        // A second open in the same process shows nothing, since the per-process flag is now set.
        ShadowDialog.reset();
        inbox(new Intent());
        assertNull(ShadowDialog.getLatestDialog());

        // Clearing only the per-process flag, with the prompt already recorded, shows the
        // battery-optimizations justification dialog instead of the first prompt.
        MainTabHelper.batteryDialogShown = false;
        inbox(new Intent());
        assertEquals(host.app.getString(R.string.startup_check_battery_optimizations_title), latestTitle());
    }

    /** A crash, then the screen's first open after the restart. */
    void crashedThenResumed() throws Exception {
        // commit writes synchronously, so the crash time is stored before the inbox reads it.
        CrashStore.store.preferences().edit().putLong("critical error", System.currentTimeMillis()).commit();
        inbox(new Intent());
    }

    @Test
    public void recentCrashShowsItsDialogOnceUnlessThePasswordExpired() throws Exception {
        crashedThenResumed();
        // A crash stored moments ago produces the crash dialog on the next open.
        assertEquals(host.app.getString(R.string.crash_detected_dialog_title), latestTitle());
        // Showing the dialog resets the stored time to 0, so the same crash is reported only once.
        assertEquals(0, CrashStore.settings.getLong("critical error", 0));

        ShadowDialog.reset();
        // With an expired password, the same crash produces no dialog.
        Preferences.putBoolean("com.cysadex.cp.Columbus.PasswordExpired", true);
        crashedThenResumed();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void dueTermsOpenAndTheScreenFinishes() throws Exception {
        Preferences.putBoolean("com.cysadex.cp.Columbus.PrefsCarrierEULA", false);
        // Without an accepted carrier EULA, the inbox finishes while starting.
        host.start(new Intent(host.app, InboxActivity.class).putExtra("MailboxId", 1L));
        assertTrue(host.top().isFinishing());
        host.run(100);
        // After 100 ms the terms screen is on top and is asked to show the carrier EULA.
        assertTrue(top(TermsActivity.class).getIntent().getBooleanExtra("ShowCarrierEula", false));
    }

    @Test
    public void serviceErrorsShowTheirDialogs() throws Exception {
        // A configuration error from the server is stored under ErrorMessage and shown as the
        // dialog message after 800 ms.
        server.configError = "PPS refused";
        launch(null, null);
        host.run(800);
        assertEquals("PPS refused", Preferences.getString("com.cysadex.cp.Columbus.ErrorMessage"));
        Dialog pps = ShadowDialog.getLatestDialog();
        assertEquals("PPS refused", ((TextView) pps.findViewById(android.R.id.message)).getText().toString());
        Preferences.remove("com.cysadex.cp.Columbus.ErrorMessage");
        // With the stored message removed, reportError(0) shows the not-configured text instead.
        service.reportError(0);
        host.run(100);
        Dialog blocking = ShadowDialog.getLatestDialog();
        assertEquals(host.app.getString(R.string.ERROR_NOT_CONFIGURED), ((TextView) blocking.findViewById(android.R.id.message)).getText().toString());
        // This blocking dialog cannot be cancelled.
        assertFalse(shadowOf(blocking).isCancelable());
    }

    @Test
    public void goneProviderLogsOutAndAccountRemovalForgetsProvisioning() throws Exception {
        // Adds an account of the app's type for user 1001, so removal has something to remove.
        AccountManager.get(host.app).addAccountExplicitly(new Account("1001", Preferences.ACCOUNT_TYPE), "secret", null);
        InboxActivity inbox = inbox(new Intent());
        // Removing the account empties the account list and starts the service with the
        // unregister-and-clear action.
        inbox.helper.removeAccount2();
        assertEquals(0, AccountManager.get(host.app).getAccountsByType(Preferences.ACCOUNT_TYPE).length);
        assertEquals("com.cysadex.cp.Columbus.call.UNREGISTER_AND_CLEAR_PPS_DATA", shadowOf(host.app).peekNextStartedService().getAction());

        // Without the provider, and with the last CDAP update time set to 0, returning from
        // settings refreshes the provider data and ends on the landing page.
        server.providers.remove("columbus");
        Preferences.putLong("com.cysadex.cp.Columbus.LastCDAPUpdateTime", 0);
        shadowOf(inbox).clickMenuItem(R.id.menu_settings);
        host.run(100);
        host.top().finish();
        host.run(500);
        assertNotNull(top(LandingPageActivity.class));
        // With no account interface, removeAccount2 still asks the service to unregister and clear
        // the PPS data.
        inbox.helper.accountInterface = null;
        inbox.helper.removeAccount2();
        assertEquals("com.cysadex.cp.Columbus.call.UNREGISTER_AND_CLEAR_PPS_DATA", shadowOf(host.app).peekNextStartedService().getAction());
    }
}

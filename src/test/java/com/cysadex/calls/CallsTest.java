/*
 * Tests the call service end to end, mostly by sending intents to AppService and checking the SIP
 * manager's registration state and call tables and the PJSUA stack singleton.
 * loggedInAndRegistered stores an account, launches to the inbox, runs the host and returns the
 * PJSipManager the service built. send builds a service intent from alternating key and value
 * arguments, starts it and runs the host. The tests cover registering and unregistering, native
 * voice when it is forced, a full call sequence, broadcasts and notification actions reaching the
 * service, logout, and a tel call intent.
 */
package com.cysadex.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;

import com.cysadex.AppTest;
import com.cysadex.engine.AppService;
import com.cysadex.global.frontend.InboxActivity;
import com.cysadex.pjsip.PJSUA;

import java.util.Arrays;
import java.util.concurrent.ScheduledFuture;

import max.ContactStore;
import max.NativeVoiceSipManager;
import max.NotificationType;
import max.PJSipManager;
import max.Preferences;
import max.RegistrationState;
import max.SipSettings;

import org.junit.Test;
import org.koin.java.KoinJavaComponent;
import org.robolectric.shadows.ShadowNotificationManager;

public class CallsTest extends AppTest {
    AppService service;

    PJSipManager loggedInAndRegistered() throws Exception {
        loggedIn(false);
        // The service is looked up before the launch, but its manager is read from the sip context
        // only after the launch and the run.
        service = (AppService) host.services.get(new ComponentName(host.app, AppService.class));
        launch(null, null);
        top(InboxActivity.class);
        host.run(800);
        // The cast fails if the service built another kind of manager, such as
        // NativeVoiceSipManager when native voice is forced.
        return (PJSipManager) service.sipContext.sipManager;
    }

    void send(String action, Object... extras) throws Exception {
        Intent intent = new Intent(host.app, AppService.class).setAction(action);
        // Extras come in key, value order, e.g. send(action, "call id", 1, "hold", true) adds an
        // int extra and a boolean one; an odd count fails on the missing value, and any other
        // value type is cast to String and fails unless it is one.
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            if (value instanceof Integer) {
                // Unboxing selects the int or boolean overload of putExtra rather than the
                // Serializable one.
                intent.putExtra((String) extras[i], (int) (Integer) value);
            } else if (value instanceof Boolean) {
                intent.putExtra((String) extras[i], (boolean) (Boolean) value);
            } else if (value instanceof KeyEvent) {
                intent.putExtra((String) extras[i], (KeyEvent) value);
            } else {
                intent.putExtra((String) extras[i], (String) value);
            }
        }
        host.app.startService(intent);
        host.run(300);
    }

    @Test
    public void loginBuildsTheVoipManagerWhichRegistersAndUnregisters() throws Exception {
        PJSipManager manager = loggedInAndRegistered();
        assertEquals(RegistrationState.REGISTERED, manager.registrationState);
        // The stack is registered as the account number at the provider's SIP domain.
        assertEquals("1001@sip.columbus.invalid", PJSUA.getInstance().getRegisteredAs());
        // A REG_STATE intent with code 503 moves the manager to FAILED and sets the
        // RegistrationFailed preference; KICK_REGISTER then brings it back to REGISTERED.
        send("com.cysadex.cp.Columbus.pjsip.REG_STATE", "code", 503);
        assertEquals(RegistrationState.FAILED, manager.registrationState);
        assertTrue(Preferences.getBoolean("com.cysadex.cp.Columbus.RegistrationFailed", false));
        send("com.cysadex.cp.Columbus.call.KICK_REGISTER");
        assertEquals(RegistrationState.REGISTERED, manager.registrationState);
        send("com.cysadex.cp.Columbus.call.UNREGISTER");
        assertEquals(RegistrationState.INACTIVE, manager.registrationState);
        send("com.cysadex.cp.Columbus.call.REGISTER");
        // Unregistering with the clear action also drops the PPS data and leaves the stack with no
        // registered identity.
        send("com.cysadex.cp.Columbus.call.UNREGISTER_AND_CLEAR_PPS_DATA");
        assertNull(KoinJavaComponent.get(SipSettings.class).getPpsData());
        assertNull(PJSUA.getInstance().getRegisteredAs());
        // With the stack unreachable, asking for the PPS config ends in FAILED after an extra run.
        PJSUA.getInstance().setReachable(false);
        send("com.cysadex.cp.Columbus.call.GET_PPS_CONFIG");
        host.run(300);
        assertEquals(RegistrationState.FAILED, manager.registrationState);
    }

    @Test
    public void nativeVoiceWhenForcedAndNothingWithoutLogin() throws Exception {
        // Without a login the service has built no SIP manager, so the CALL intent is dropped and
        // a log line is written under SipIntentService.
        service = (AppService) host.services.get(new ComponentName(host.app, AppService.class));
        send("com.cysadex.cp.Columbus.call.CALL", "number", "555");
        assertNull(service.sipContext.sipManager);
        assertTrue(logged("SipIntentService", "Throw away intent with action com.cysadex.cp.Columbus.call.CALL"));

        loggedIn(false);
        // With native voice forced, LOGGED_IN builds a NativeVoiceSipManager, and a call then goes
        // out through the telecom service as a plain tel URI.
        Preferences.putBoolean("com.cysadex.cp.Columbus.NativeVoiceForced", true);
        send("com.cysadex.cp.Columbus.call.LOGGED_IN");
        assertTrue(service.sipContext.sipManager instanceof NativeVoiceSipManager);
        send("com.cysadex.cp.Columbus.call.CALL", "number", "555");
        assertEquals("tel:555", shadowOf(host.app.getSystemService(android.telecom.TelecomManager.class)).getLastOutgoingCall().address.toString());
    }

    @Test
    public void callsFollowTheStack() throws Exception {
        PJSipManager manager = loggedInAndRegistered();
        PJSUA stack = PJSUA.getInstance();
        // The comma splits the number: 555 is dialed, and 42 is held back until CONTINUE_POSTDIAL
        // for call id 1 sends it as DTMF.
        send("com.cysadex.cp.Columbus.call.CALL", "number", "555,42");
        assertEquals("{1=CONFIRMED}", manager.callManager.states.toString());
        send("com.cysadex.cp.Columbus.call.CONTINUE_POSTDIAL", "call id", 1);
        assertEquals("42", stack.getSentDtmf().get(1));
        send("com.cysadex.cp.Columbus.call.MUTE", "mute", true);
        assertTrue(stack.getMuted());
        send("com.cysadex.cp.Columbus.call.CALL_HOLD", "call id", 1, "hold", true);
        assertEquals("HELD", manager.callManager.states.get(1));

        // Call ids count up from 1 through the test: the outgoing call is 1 and this incoming call
        // 2, the next incoming calls are 3 and 4, and the later outgoing calls are 5 and 6, so
        // each answer, REJECT or HANGUP names the id the stack gave.
        service.sipContext.getPjsua();
        stack.incomingCall("+15550999");
        host.run(300);
        assertEquals("INCOMING", manager.callManager.states.get(2));
        send("com.cysadex.cp.Columbus.call.ANSWER_CALL", "call id", 2);
        assertEquals("CONFIRMED", manager.callManager.states.get(2));
        // SWITCH_CALL swaps the held call: 1 resumes to CONFIRMED and 2 goes to HELD.
        send("com.cysadex.cp.Columbus.call.SWITCH_CALL");
        assertEquals("CONFIRMED", manager.callManager.states.get(1));
        assertEquals("HELD", manager.callManager.states.get(2));
        send("com.cysadex.cp.Columbus.call.MERGE_CALLS");
        // MERGE_CALLS records a conference of calls 1 and 2 on the stack; BACKGROUND_CALL clears
        // the foreground call and RETURN_TO_CALL sets it back to 1.
        assertEquals(Arrays.asList(new kotlin.Pair<>(1, 2)), stack.getConferences());
        send("com.cysadex.cp.Columbus.call.BACKGROUND_CALL");
        assertNull(manager.callManager.foregroundCall);
        send("com.cysadex.cp.Columbus.call.RETURN_TO_CALL");
        assertEquals(Integer.valueOf(1), manager.callManager.foregroundCall);
        // An attended transfer of call 1 to call 2 ends both, leaving the state table empty.
        send("com.cysadex.cp.Columbus.call.ATTENDED_CALL_TRANSFER", "call id", 1, "target call id", 2);
        assertTrue(manager.callManager.states.isEmpty());

        stack.incomingCall("+15550999");
        host.run(300);
        send("com.cysadex.cp.Columbus.call.REJECT", "call id", 3);
        assertTrue(manager.callManager.states.isEmpty());
        stack.incomingCall("+15550999");
        host.run(300);
        // A media button intent carrying a headset hook key-up answers the ringing call 4.
        send(Intent.ACTION_MEDIA_BUTTON, Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        assertEquals("CONFIRMED", manager.callManager.states.get(4));
        send("com.cysadex.cp.Columbus.call.CALL", "number", "556");
        send("com.cysadex.cp.Columbus.call.HANGUP", "call id", 5);
        // Hanging up call 5 leaves only call 4; HANGUP_ALL_CALLS then empties both the manager's
        // table and the stack's call list.
        assertEquals("[4]", manager.callManager.states.keySet().toString());
        send("com.cysadex.cp.Columbus.call.CALL", "number", "557");
        send("com.cysadex.cp.Columbus.call.HANGUP_ALL_CALLS");
        assertTrue(manager.callManager.states.isEmpty() && stack.getCalls().isEmpty());
        // A connectivity change sent with no extras leaves the manager registered.
        send("android.net.conn.CONNECTIVITY_CHANGE");
        assertEquals(RegistrationState.REGISTERED, manager.registrationState);
    }

    @Test
    public void systemBroadcastsAndTheCallNotificationReachTheService() throws Exception {
        PJSipManager manager = loggedInAndRegistered();
        ShadowNotificationManager notifications = shadowOf(host.app.getSystemService(NotificationManager.class));
        PJSUA.getInstance().incomingCall("+15550999");
        host.run(300);
        // The incoming call notification carries the caller's number as its text; its first action
        // answers the call and removes the notification.
        Notification ringing = notifications.getNotification(NotificationType.INCOMING_CALL.id);
        assertEquals("+15550999", ringing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        ringing.actions[0].actionIntent.send();
        host.run(300);
        assertEquals("{1=CONFIRMED}", manager.callManager.states.toString());
        assertNull(notifications.getNotification(NotificationType.INCOMING_CALL.id));
        PJSUA.getInstance().incomingCall("+15550999");
        host.run(300);
        // The second action on the next ringing call removes the notification and leaves the table
        // at the single confirmed call 1, so the new call does not stay.
        notifications.getNotification(NotificationType.INCOMING_CALL.id).actions[1].actionIntent.send();
        host.run(300);
        assertEquals("{1=CONFIRMED}", manager.callManager.states.toString());
        assertNull(notifications.getNotification(NotificationType.INCOMING_CALL.id));

        // The package-scoped media button broadcast with a hook key ends the active call 1 and
        // empties the table.
        host.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(host.app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)));
        host.run(300);
        assertTrue(manager.callManager.states.isEmpty());
        send("com.cysadex.cp.Columbus.call.UNREGISTER");
        // After UNREGISTER, a connectivity broadcast reporting that connectivity exists registers
        // again, and so does a USER_PRESENT broadcast after the next UNREGISTER.
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        host.run(300);
        assertEquals(RegistrationState.REGISTERED, manager.registrationState);
        send("com.cysadex.cp.Columbus.call.UNREGISTER");
        host.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        host.run(300);
        assertEquals(RegistrationState.REGISTERED, manager.registrationState);
        // A RESPOND_VIA_MESSAGE intent for an smsto URI resolves to AppService through the
        // manifest.
        Intent reply = new Intent("android.intent.action.RESPOND_VIA_MESSAGE", Uri.parse("smsto:5551"));
        assertEquals(AppService.class.getName(), host.app.getPackageManager().resolveService(reply, 0).serviceInfo.name);

        // The call transfer schedule is captured before a second LOGGED_IN; submitting under the
        // same name replaces and cancels it, so the map still holds one entry.
        ScheduledFuture<?> transfers = service.workScheduler.scheduled.get("CallTransferWorkItem");
        send("com.cysadex.cp.Columbus.call.LOGGED_IN");
        assertTrue(transfers.isCancelled());
        assertEquals(1, service.workScheduler.scheduled.size());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        PJSipManager manager = loggedInAndRegistered();
        // The mailbox thread is captured before logout, so the check afterwards is on this same
        // thread.
        Thread mailbox = service.sipContext.mailboxThread;
        Preferences.putBoolean("signed out", false);
        // Logging out from the inbox menu unregisters, ends the mailbox thread, asks the contact
        // store to stop and marks the user as signed out.
        shadowOf(host.top()).clickMenuItem(com.cysadex.cp.Columbus.R.id.menu_logout);
        host.run(1500);
        assertEquals(RegistrationState.INACTIVE, manager.registrationState);
        assertFalse(mailbox.isAlive());
        assertTrue(ContactStore.stopRequested);
        assertTrue(Preferences.getBoolean("signed out", false));
    }

    @Test
    public void telWithCallPlacesTheCallOnceLoggedIn() throws Exception {
        PJSipManager manager = loggedInAndRegistered();
        // An ACTION_CALL intent with a tel URI opens the inbox and places one call to the number,
        // which becomes call 1 and is confirmed.
        launch("tel:5550101", Intent.ACTION_CALL);
        top(InboxActivity.class);
        host.run(300);
        assertEquals("{1=5550101}", manager.callManager.numbers.toString());
        assertEquals("{1=CONFIRMED}", manager.callManager.states.toString());
    }
}

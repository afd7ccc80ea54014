/*
 * Drives the settings screens of a logged-in app against the provisioning server. settings logs
 * in, opens the inbox and follows its settings menu item, returning the SettingsActivity that
 * every test here starts from. The tests cover the call manager row and its page, including how
 * the row tracks preference changes through broadcasts and what each mode choice stores on the
 * server. They also cover the switch to native calling mode, a failed and then a successful
 * password change, and work items that fetch call transfer settings and change the caller id and
 * avatar, reporting through a TaskCallback listener.
 */
package com.cysadex.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cysadex.AppTest;
import com.cysadex.cp.Columbus.R;
import com.cysadex.engine.AppService;
import com.cysadex.global.frontend.InboxActivity;
import com.cysadex.settings.frontend.CallingModeActivity;
import com.cysadex.settings.frontend.SettingsActivity;
import com.cysadex.settings.frontend.SettingsView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import max.AvatarChangeData;
import max.CallerId;
import max.ChangeAvatarWorkItem;
import max.ChangeOutgoingCallerIdWorkItem;
import max.Preferences;
import max.ServiceIndication;
import max.ServiceIndicationHandler;
import max.TaskCallback;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CallSettingsTest extends AppTest {
    SettingsActivity settings() throws Exception {
        // loggedIn(false) stores an account that does not need a new login, so InboxActivity can
        // be started directly.
        loggedIn(false);
        host.start(new Intent(host.app, InboxActivity.class));
        host.run(200);
        // The settings screen is reached through the inbox menu, and top fails unless
        // SettingsActivity is then on top.
        shadowOf(host.top()).clickMenuItem(R.id.menu_settings);
        host.run(200);
        return top(SettingsActivity.class);
    }

    String callManagerText() {
        // The cast fails if the view with this id is not a SettingsView.
        return ((SettingsView) host.top().findViewById(R.id.callManagerView)).getValue();
    }

    @Test
    public void callManagerScreenShowsTheChoiceOpensItsPageAndFollowsBroadcasts() throws Exception {
        settings();
        click(R.id.settings_call_manager);
        assertEquals(host.app.getString(R.string.call_manager_account), callManagerText());
        // After each preference change the test sends a broadcast and runs the host before reading
        // the row, first CALL_MANAGER_CHANGED and then COS_CHANGED; each time the row shows the
        // text that matches the current VoipEnabled value.
        Preferences.putBoolean("com.cysadex.cp.Columbus.VoipEnabled", true);
        host.app.sendBroadcast(new Intent("com.cysadex.cp.Columbus.CALL_MANAGER_CHANGED"));
        host.run(100);
        assertEquals(host.app.getString(R.string.call_manager_account_voip), callManagerText());
        Preferences.putBoolean("com.cysadex.cp.Columbus.VoipEnabled", false);
        host.app.sendBroadcast(new Intent("com.cysadex.cp.Columbus.COS_CHANGED"));
        host.run(100);
        assertEquals(host.app.getString(R.string.call_manager_account), callManagerText());
        // Dropping the active network and sending the connectivity broadcast makes the screen show
        // the network error toast.
        shadowOf(host.app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        host.app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        host.run(100);
        assertEquals(host.app.getString(R.string.ERROR_NETWORK_ERROR), ShadowToast.getTextOfLatestToast());

        click(R.id.callManagerView);
        host.run(100);
        assertTrue(host.top().findViewById(R.id.call_manager_mode) != null);
        click(R.id.call_manager_mode);
        AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 3 picks the fourth mode, and the server's FMFM entry then holds Enabled true
        // with a Basic (SimRing) service level; position 1 stores only Enabled false.
        modes.getListView().performItemClick(null, 3, 3);
        host.run(500);
        assertEquals("{\"ServiceLevel\":{\"UseDefault\":false,\"Value\":\"Basic (SimRing)\"},\"Enabled\":true}", server.services.get("FMFM"));
        click(R.id.call_manager_mode);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        host.run(500);
        assertEquals("{\"Enabled\":false}", server.services.get("FMFM"));
        click(R.id.call_manager_mode);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run(100);
        assertTrue(logged("Analytics", "Setting changed={Setting changed=Call manager mode, Cancelled=Cancelled}")
                || logged("Analytics", "Cancelled=Cancelled"));
    }

    @Test
    public void deviceCallManagerAndCallingModeFollowTheForcedNativeVoice() throws Exception {
        settings();
        // Switching calling mode turns the label from VoIP to native; after the mode screen
        // finishes, the call manager row shows the device option instead of the account one.
        click(R.id.settings_calling_mode);
        CallingModeActivity mode = top(CallingModeActivity.class);
        assertEquals(host.app.getString(R.string.calling_mode_voip), ((TextView) mode.findViewById(R.id.calling_mode_text)).getText().toString());
        click(R.id.calling_mode_switch);
        assertEquals(host.app.getString(R.string.calling_mode_native), ((TextView) mode.findViewById(R.id.calling_mode_text)).getText().toString());
        mode.finish();
        host.run(100);
        click(R.id.settings_call_manager);
        assertEquals(host.app.getString(R.string.call_manager_device), callManagerText());
    }

    @Test
    public void failedPasswordChangeShowsWhyAndTellsTheScreen() throws Exception {
        settings();
        click(R.id.settings_change_password);
        // With a wrong old password the dialog shows why, and dismissing it clears the new
        // password field; a retry with secret, the password set in startApp, stores better as the
        // first element of the user's entry on the server.
        type(R.id.old_password, "wrong");
        type(R.id.new_password, "better");
        click(R.id.change_password_button);
        host.run(300);
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The current password is not correct.", ((TextView) failed.findViewById(android.R.id.message)).getText().toString());
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertEquals("", ((TextView) host.top().findViewById(R.id.new_password)).getText().toString());
        type(R.id.old_password, "secret");
        type(R.id.new_password, "better");
        click(R.id.change_password_button);
        host.run(300);
        assertEquals("better", server.users.get("1001")[0]);
    }

    /**
     * Records each callback in order, ok for a success and the message for a failure, so one list
     * shows the outcomes of several work items.
     */
    static class Outcome implements TaskCallback.Listener {
        final List<String> results = new ArrayList<>();

        public void onSuccess() {
            results.add("ok");
        }

        public void onFailure(String message) {
            results.add(message);
        }
    }

    @Test
    public void workItemsChangeTheCallerIdAvatarAndCallTransfer() throws Exception {
        settings();
        // The service is taken from the host's service map by component name, giving direct access
        // to its work parameters.
        AppService service = (AppService) host.services.get(new ComponentName(host.app, AppService.class));
        // The server value is stored under the work item's name before LOGGED_IN starts the
        // service; after the run, the service's settings values hold the same JSON under the same
        // key.
        server.services.put("CallTransferWorkItem", "{\"forwardTo\":\"1009\"}");
        host.app.startService(new Intent(host.app, AppService.class).setAction("com.cysadex.cp.Columbus.call.LOGGED_IN"));
        host.run(1500);
        assertEquals("{\"forwardTo\":\"1009\"}", service.workParameters.services.settingsData.values.get("CallTransferWorkItem"));

        Outcome outcome = new Outcome();
        // The work item is built from the work parameters alone, so its listener and new caller id
        // are placed in the shared settings data first.
        service.workParameters.services.settingsData.outgoingCallerId.listener = outcome;
        service.workParameters.services.settingsData.outgoingCallerId.state = new CallerId("1001");
        // execute is called directly on the test thread, not through the scheduler; a success
        // leaves data.js in the files directory and the number in the profile.
        new ChangeOutgoingCallerIdWorkItem(service.workParameters).execute();
        assertTrue(new File(host.app.getFilesDir(), "data.js").exists());
        assertEquals("1001", service.workParameters.services.profile.data.callerId.number);
        // Replacing data.js with a directory makes writing the file fail, and the listener then
        // receives the network error message as the second result.
        new File(host.app.getFilesDir(), "data.js").delete();
        new File(host.app.getFilesDir(), "data.js").mkdir();
        new ChangeOutgoingCallerIdWorkItem(service.workParameters).execute();
        assertEquals(Arrays.asList("ok", host.app.getString(R.string.ERROR_NETWORK_ERROR)), outcome.results);

        AvatarChangeData avatar = new AvatarChangeData();
        avatar.avatar = "avatar.png";
        avatar.listener = outcome;
        // The avatar change runs with a new ServiceIndication; afterwards the handler's current
        // list has the avatar in its first entry and the listener's third result is ok.
        new ChangeAvatarWorkItem(service.workParameters, new ServiceIndication(), avatar).execute();
        assertEquals("avatar.png", ServiceIndicationHandler.instance.current.get(0).avatar);
        assertEquals("ok", outcome.results.get(2));
    }
}

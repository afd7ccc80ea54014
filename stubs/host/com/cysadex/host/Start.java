package com.cysadex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.cysadex.engine.AppService;
import com.cysadex.pjsip.PJSUA;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;
import max.ImServer;
import max.MultiUserChat;
import max.Preferences;
import max.XmppConnection;
import max.Message;
import max.MeetingServer;
import max.ProvisioningServer;

/**
 * The app's start: runs it on Robolectric as Android would, from its manifest: the Application,
 * then the launcher activity, or the activity that an intent URI given as the first argument
 * resolves to. The main looper runs for the seconds given by -Dstart.seconds (default 5) while
 * the app logs; then the user's actions given by -Dstart.actions (see act) are taken in turn.
 * Each screen reached is saved as target/start/NN-Name.png. The provisioning
 * server stand-in runs alongside, knowing the provider "columbus" and the user 1001 / secret,
 * and so does the meeting server stand-in.
 */
public class Start {
    public static void main(String[] args) {
        System.setProperty("start.uri", args.length > 0 ? args[0] : "");
        Result result = new JUnitCore().run(Request.method(Run.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        int screen;
        MeetingServer meetings;
        ProvisioningServer server;
        final Map<String, XmppConnection> peers = new HashMap<>();
        /** The start's user on the IM server. */
        String imUser;

        @Test
        public void run() throws Exception {
            ShadowLog.stream = System.out;
            server = new ProvisioningServer();
            server.addProvider("columbus", "Columbus Telecom");
            server.addUser("1001", "secret", "Ada Lovelace");
            imUser = "1001@" + server.imDomain;
            ImServer.INSTANCE.addUser(imUser, "secret");
            Preferences.putString("com.cysadex.cp.Columbus.CdapUrl", server.url() + "/cdap");
            File out = new File("target/start");
            AndroidHost host = new AndroidHost();
            meetings = new MeetingServer();
            meetings.deliverInvitation = (id, from) -> host.app.startService(new Intent(host.app, AppService.class)
                    .setAction("com.cysadex.cp.Columbus.meeting.INVITATION").putExtra("meeting id", id).putExtra("from", from));
            Preferences.putString("com.cysadex.cp.Columbus.MeetingServerUrl", meetings.url());
            host.onLeave = activity -> save(activity, out);
            String uri = System.getProperty("start.uri");
            host.start(uri.isEmpty() ? host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()) : intent(uri));
            host.run(Long.getLong("start.seconds", 5) * 1000);
            // ';' parts the actions, but not inside an intent: URI (#Intent;...;end).
            Matcher actions = Pattern.compile("[^;#]*#Intent;(.*?;)?end|[^;]+").matcher(System.getProperty("start.actions", ""));
            while (actions.find()) {
                act(host, actions.group().split(":", 2));
            }
            if (host.top() != null) {
                save(host.top(), out);
            }
            for (Notification shown : shadowOf(host.app.getSystemService(NotificationManager.class)).getAllNotifications()) {
                System.out.println("Notification: " + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                        + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            server.stop();
            meetings.stop();
        }

        /**
         * The intent a URI stands for, as the system sends it: tel: to dial, smsto: to send to,
         * an intent: URI with the action it names, any other to view.
         */
        static Intent intent(String uri) throws Exception {
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            if (uri.startsWith("intent:") && intent.getAction() != null) {
                return intent;
            }
            return intent.setAction(uri.startsWith("tel:") ? Intent.ACTION_DIAL : uri.startsWith("smsto:") ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW);
        }

        /**
         * A user's action on the top screen, then two seconds: click:ID, type:ID=TEXT, menu:ID,
         * grant (the permissions last asked for), back, or open:URI (a link opened meanwhile); or
         * someone's: invite:FROM (to a meeting), ring:FROM (a call through the SIP stack),
         * refuse:MESSAGE (the provisioning server answers the account data with this error),
         * and on IM: message:FROM=TEXT, request:FROM (to add the user), room:FROM=TEXT (FROM
         * invites the user to a new room and says TEXT there).
         */
        void act(AndroidHost host, String[] action) throws Exception {
            Activity top = host.top();
            switch (action[0]) {
                case "click":
                    // The click reaches the view even when it is disabled or hidden, which a
                    // user's tap on Android cannot do.
                    top.findViewById(id(host, action[1])).performClick();
                    break;
                case "type":
                    String[] field = action[1].split("=", 2);
                    ((TextView) top.findViewById(id(host, field[0]))).setText(field[1]);
                    break;
                case "menu":
                    shadowOf(top).clickMenuItem(id(host, action[1]));
                    break;
                case "invite":
                    meetings.invite(action[1]);
                    break;
                case "message":
                    String[] message = action[1].split("=", 2);
                    peer(message[0]).getChat(imUser).sendMessage(new Message("", message[1]));
                    break;
                case "request":
                    peer(action[1]).requestSubscription(imUser);
                    break;
                case "room":
                    String[] said = action[1].split("=", 2);
                    MultiUserChat room = peer(said[0]).createRoom();
                    peer(said[0]).invite(room, imUser);
                    peer(said[0]).send(new Message(room.room, said[1]));
                    break;
                case "refuse":
                    server.configError = action[1];
                    break;
                case "back":
                    // Back goes straight to the activity even while a dialog is showing. On
                    // Android a showing dialog receives it first.
                    top.onBackPressed();
                    break;
                case "open":
                    host.start(intent(action[1]));
                    break;
                case "ring":
                    if (PJSUA.getInstance() == null) {
                        System.out.println("Start: no SIP stack to ring");
                    } else {
                        PJSUA.getInstance().incomingCall(action[1]);
                    }
                    break;
                case "grant":
                    String[] asked = shadowOf(top).getLastRequestedPermission().requestedPermissions;
                    shadowOf(host.app).grantPermissions(asked);
                    // A new int array holds 0, which is PackageManager.PERMISSION_GRANTED, so
                    // every permission asked is reported granted.
                    int[] granted = new int[asked.length];
                    top.onRequestPermissionsResult(shadowOf(top).getLastRequestedPermission().requestCode, asked, granted);
                    break;
                default:
                    return;
            }
            host.run(2000);
        }

        /** Another IM user, NAME@ the IM domain, signed in; what they receive is printed. */
        XmppConnection peer(String name) {
            return peers.computeIfAbsent(name, n -> {
                String jid = n + "@" + server.imDomain;
                ImServer.INSTANCE.addUser(jid, "secret");
                XmppConnection connection = new XmppConnection(jid, "secret");
                connection.login();
                connection.listeners.add(received -> {
                    System.out.println("Start: " + jid + " received \"" + received.body + "\" from " + received.from);
                    return Unit.INSTANCE;
                });
                return connection;
            });
        }

        static int id(AndroidHost host, String name) {
            return host.app.getResources().getIdentifier(name, "id", host.app.getPackageName());
        }

        void save(Activity activity, File dir) {
            try {
                File file = new File(dir, String.format("%02d-%s.png", ++screen, activity.getClass().getSimpleName()));
                AndroidHost.save(activity, file);
                System.out.println("Saved " + file);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

/*
 * Robolectric tests for instant messaging, driven by intents to AppService against the in-process
 * ImServer. @Before resets the server and registers the user and a second user. It logs that
 * second user in through its own XmppConnection, whose listeners record the messages and room
 * invitations it receives, so tests can check what reached the other side. loggedInToIm logs the
 * app in and waits until the IM processor signs in. im then sends one action with key/value extras
 * and a ResultReceiver, waits for its result and maps the code to ImResultCode, while texts and
 * messageId read stored messages through IMProvider. Each wait advances host time in steps, so
 * work on the IM thread shows before the assertions run.
 */
package com.cysadex.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.util.Xml;

import com.cysadex.AppTest;
import com.cysadex.engine.AppService;
import com.cysadex.global.frontend.InboxActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import max.ChatState;
import max.EventType;
import max.ImProcessor;
import max.ImResultCode;
import max.ImServer;
import max.Message;
import max.Preferences;
import max.PubSubEvent;
import max.PubSubParser;
import max.XmppConnection;

import org.junit.Before;
import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;

public class ImTest extends AppTest {
    /**
     * The app user's jid, with GRACE as the other party's; both are registered on the server
     * before each test.
     */
    static final String ME = "1001@im.columbus.invalid";
    static final String GRACE = "1002@im.columbus.invalid";
    /**
     * Result codes and bundles from every receiver call, in arrival order. They grow over a test,
     * so callers read the last entry or clear the lists first.
     */
    final List<Integer> results = new ArrayList<>();
    final List<Bundle> data = new ArrayList<>();
    /**
     * Messages and room names the other user received, appended by its listeners.
     */
    final List<Message> graceGot = new ArrayList<>();
    final List<String> graceInvitedTo = new ArrayList<>();
    XmppConnection grace;
    AppService service;

    @Before
    public void imServer() throws Exception {
        // The server is a shared singleton, reset so users, rosters and rooms from an earlier test
        // do not carry over.
        ImServer.INSTANCE.reset();
        ImServer.INSTANCE.addUser(ME, "secret");
        ImServer.INSTANCE.addUser(GRACE, "other");
        grace = new XmppConnection(GRACE, "other");
        grace.login();
        // Listeners are Kotlin function types, so these Java lambdas return kotlin.Unit.INSTANCE.
        grace.listeners.add(message -> {
            graceGot.add(message);
            return kotlin.Unit.INSTANCE;
        });
        grace.invitations.add((room, from) -> {
            graceInvitedTo.add(room);
            return kotlin.Unit.INSTANCE;
        });
        service = (AppService) host.services.get(new ComponentName(host.app, AppService.class));
    }

    /** Logs in: IM signs in once the PPS data give its domain. */
    ImProcessor loggedInToIm() throws Exception {
        loggedIn(false);
        // The account password matches the one registered for ME, so the provisioned credentials
        // sign in.
        AccountManager.get(host.app).addAccountExplicitly(new Account("1001", Preferences.ACCOUNT_TYPE), "secret", null);
        launch(null, null);
        top(InboxActivity.class);
        host.run(1100);
        // Returns as soon as the processor reports signed in, or after five seconds of host time.
        until(() -> service.sipContext.getImProcessor().isSignedIn());
        return service.sipContext.getImProcessor();
    }

    /** Lets time pass until the IM thread's work shows, for at most five seconds. */
    void until(java.util.function.BooleanSupplier done) throws Exception {
        // The condition is checked before each 100 ms step, so one that is already true costs no
        // time. A timeout does not fail here; the caller's assertion does.
        for (int waited = 0; waited < 5000 && !done.getAsBoolean(); waited += 100) {
            host.run(100);
        }
    }

    long messageId(String text) {
        // Searches all conversations for a row with exactly this text and returns the _id of the
        // first one.
        try (Cursor cursor = host.app.getContentResolver().query(IMProvider.CONTENT_URI, new String[] {"_id"}, "text = ?", new String[] {text}, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    /** Sends the IM action to the service; the result code its receiver got last. */
    ImResultCode im(String action, Object... extras) throws Exception {
        // With a null handler, onReceiveResult runs on the thread that sends the result, and each
        // call is recorded in results and data.
        Intent intent = new Intent(host.app, AppService.class).setAction(action).putExtra("receiver", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                results.add(resultCode);
                data.add(resultData);
            }
        });
        // Extras alternate key and value, so an odd count throws ArrayIndexOutOfBoundsException.
        // Each pair is put by value type into its own Bundle and merged into the intent. Any value
        // type not listed is cast to String, which throws ClassCastException.
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            Bundle bundle = new Bundle();
            if (value instanceof String[]) {
                bundle.putStringArray((String) extras[i], (String[]) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean((String) extras[i], (Boolean) value);
            } else if (value instanceof Long) {
                bundle.putLong((String) extras[i], (Long) value);
            } else if (value instanceof Integer) {
                bundle.putInt((String) extras[i], (Integer) value);
            } else if (value instanceof Parcelable) {
                bundle.putParcelable((String) extras[i], (Parcelable) value);
            } else {
                bundle.putString((String) extras[i], (String) value);
            }
            intent.putExtras(bundle);
        }
        // The count before sending, so only a result that arrives afterwards counts.
        int before = results.size();
        host.app.startService(intent);
        // Waits at most 1500 ms in 100 ms steps for the receiver to be called.
        for (int waited = 0; waited < 1500 && results.size() == before; waited += 100) {
            host.run(100);
        }
        // A further 200 ms lets work after the result finish before the caller asserts.
        host.run(200);
        // Gives null when no result came. Otherwise the last code indexes ImResultCode by ordinal,
        // so a code of n gives values()[n].
        return results.size() == before ? null : ImResultCode.values()[results.get(results.size() - 1)];
    }

    List<String> texts(String conversation) {
        List<String> texts = new ArrayList<>();
        // Sorting by _id returns a conversation's texts in insertion order.
        try (Cursor cursor = host.app.getContentResolver().query(max.ImUris.INSTANCE.conversationUri(conversation), new String[] {"text"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                texts.add(cursor.getString(0));
            }
        }
        return texts;
    }

    @Test
    public void loginWithProvisionedCredentialsOverridesSignOutAndHandlesFailures() throws Exception {
        ImProcessor processor = loggedInToIm();
        assertTrue(processor.isSignedIn());
        // The provisioned address is stored once IM signs in.
        assertEquals(ME, Preferences.getString("im_address"));
        // A logout marked as user-driven records the "signed out" flag.
        im("com.cysadex.cp.Columbus.im.LOGOUT", "user signed out", true);
        assertFalse(processor.isSignedIn());
        assertTrue(Preferences.getBoolean("signed out", false));

        // With the server password changed, a plain login fails with an auth error and the flag
        // stays set.
        ImServer.passwords.put(ME, "changed");
        im("com.cysadex.cp.Columbus.im.LOGIN");
        assertFalse(service.sipContext.getImProcessor().isSignedIn());
        assertTrue(logged("ImIntentHandler", "Auth error on login"));
        assertTrue(Preferences.getBoolean("signed out", false));

        ImServer.passwords.put(ME, "secret");
        // While the server is unreachable, a user-driven login fails.
        ImServer.reachable = false;
        host.app.startService(new Intent(host.app, AppService.class).setAction("com.cysadex.cp.Columbus.im.LOGIN").putExtra("user driven login", true));
        host.run(300);
        assertFalse(service.sipContext.getImProcessor().isSignedIn());
        ImServer.reachable = true;
        // Once the server is reachable, the processor signs in within 2.5 s without another
        // intent.
        host.run(2500);
        assertTrue(service.sipContext.getImProcessor().isSignedIn());

        // WAKE pings the server, and a connectivity change reconnects; each logs success.
        im("com.cysadex.cp.Columbus.im.WAKE");
        assertTrue(logged("ImProcessor", "Ping: SUCCESS"));
        im("android.net.conn.CONNECTIVITY_CHANGE");
        assertTrue(logged("ImProcessor", "Connection after connectivity change: SUCCESS"));
        // Clearing results first shows that USER_PRESENT produces two receiver results.
        results.clear();
        im(Intent.ACTION_USER_PRESENT);
        assertEquals(2, results.size());

        // With no IM domain and a user sign-out recorded, a plain LOGIN is refused with a log
        // line, while a user-driven one overrides the flag and signs in.
        org.koin.java.KoinJavaComponent.get(max.SipSettings.class).ppsData.imDomain = null;
        im("com.cysadex.cp.Columbus.im.LOGOUT", "user signed out", true);
        im("com.cysadex.cp.Columbus.im.LOGIN");
        assertTrue(logged("ImSystem", "User previously signed out"));
        im("com.cysadex.cp.Columbus.im.LOGIN", "user driven login", true);
        assertTrue(service.sipContext.getImProcessor().isSignedIn());
    }

    @Test
    public void messagesGoToTheirJidsAndConversationsAreKept() throws Exception {
        loggedInToIm();
        // Sending to GRACE delivers "Hello" to the other user.
        assertEquals(ImResultCode.SUCCESS, im("com.cysadex.cp.Columbus.im.SEND_MESSAGE", "remote jids", new String[] {GRACE}, "android.intent.extra.TEXT", "Hello"));
        assertEquals("Hello", graceGot.get(0).body);
        // Her reply is stored in the same conversation, keyed by her jid.
        grace.send(new Message(ME, "Hi back"));
        until(() -> texts(GRACE).size() == 2);
        assertEquals(List.of("Hello", "Hi back"), texts(GRACE));

        // The chat state goes as its ordinal, an Integer extra, and reaches the other side as the
        // first extension of her latest message.
        im("com.cysadex.cp.Columbus.im.CHAT_STATE_CHANGED", "conversation id", GRACE, "remote jids", new String[] {GRACE}, "chat state", ChatState.composing.ordinal());
        assertEquals(ChatState.composing, ((max.ChatStateExtension) graceGot.get(graceGot.size() - 1).extensions.get(0)).state);
        // The processor reports the conversation named here as current.
        im("com.cysadex.cp.Columbus.im.INFORM_CURRENT_CHAT", "conversation ids", new String[] {GRACE});
        assertEquals(GRACE, service.sipContext.getImProcessor().getCurrentConversationIds()[0]);
        assertEquals(ImResultCode.SUCCESS, im("com.cysadex.cp.Columbus.im.QUERY_ARCHIVE"));
        // Acknowledging the conversation leaves no unacknowledged rows.
        im("com.cysadex.cp.Columbus.im.ACK_CHATS", "conversation ids", new String[] {GRACE});
        try (Cursor unread = host.app.getContentResolver().query(IMProvider.CONTENT_URI, null, "acked = 0", null, null)) {
            assertEquals(0, unread.getCount());
        }

        // A reply by message to an smsto URI with two numbers goes to one conversation, whose id
        // joins each number at the SMS domain with a comma.
        Intent reply = new Intent("android.intent.action.RESPOND_VIA_MESSAGE", Uri.parse("smsto:5551,5552")).putExtra("android.intent.extra.TEXT", "In a meeting");
        host.app.startService(reply.setClass(host.app, AppService.class));
        host.run(300);
        assertEquals(List.of("In a meeting"), texts("5551@sms.im.columbus.invalid,5552@sms.im.columbus.invalid"));

        // While the server is unreachable, both the send and its resend return
        // ERROR_UNABLE_TO_CONTACT_SERVER.
        ImServer.reachable = false;
        assertEquals(ImResultCode.ERROR_UNABLE_TO_CONTACT_SERVER, im("com.cysadex.cp.Columbus.im.SEND_MESSAGE", "remote jids", new String[] {GRACE}, "android.intent.extra.TEXT", "Lost"));
        long lost = messageId("Lost");
        assertEquals(ImResultCode.ERROR_UNABLE_TO_CONTACT_SERVER, im("com.cysadex.cp.Columbus.im.RESEND_MESSAGE", "conversation id", GRACE, "message id", lost));
        try (Cursor cursor = host.app.getContentResolver().query(max.ImUris.INSTANCE.conversationUri(GRACE), new String[] {"delivery_state"}, "_id = " + lost, null, null)) {
            cursor.moveToFirst();
            // The failed message keeps delivery_state 3.
            assertEquals(3, cursor.getInt(0));
        }
        ImServer.reachable = true;
        // An unknown message id is only logged.
        im("com.cysadex.cp.Columbus.im.RESEND_MESSAGE", "conversation id", GRACE, "message id", -1L);
        assertTrue(logged("ImProcessor", "Failed to find message for ID: -1"));
        // Once the server is reachable, resending the same id delivers it.
        assertEquals(ImResultCode.SUCCESS, im("com.cysadex.cp.Columbus.im.RESEND_MESSAGE", "conversation id", GRACE, "message id", lost));
        assertEquals("Lost", graceGot.get(graceGot.size() - 1).body);
        // Deleting "Hello" leaves the other two in order; deleting the conversation then removes
        // all its texts.
        im("com.cysadex.cp.Columbus.im.DELETE_MESSAGE", "conversation id", GRACE, "message id", messageId("Hello"));
        assertEquals(List.of("Hi back", "Lost"), texts(GRACE));
        im("com.cysadex.cp.Columbus.im.DELETE_CONVERSATION", "conversation ids", new String[] {GRACE});
        assertTrue(texts(GRACE).isEmpty());
    }

    @Test
    public void rosterAndGroupChats() throws Exception {
        ImProcessor processor = loggedInToIm();
        // ADD_TO_ROSTER accepts either an array under "remote jids" or one jid under "remote jid".
        assertEquals(ImResultCode.SUCCESS, im("com.cysadex.cp.Columbus.im.ADD_TO_ROSTER", "remote jids", new String[] {GRACE}));
        // An unknown user fails with ERROR_NO_SUCH_USER, but the nickname is kept as pending for
        // that jid.
        assertEquals(ImResultCode.ERROR_NO_SUCH_USER, im("com.cysadex.cp.Columbus.im.ADD_TO_ROSTER", "remote jid", "nobody@im.columbus.invalid", "nickname", "No one"));
        assertEquals("No one", processor.getPendingNicknames().get("nobody@im.columbus.invalid"));
        ImServer.INSTANCE.addUser("1003@im.columbus.invalid", "x");
        // Adding 1003 with GRACE as the edited jid leaves the server roster holding only 1003,
        // under the nickname Grace, so the edited entry is replaced.
        assertEquals(ImResultCode.SUCCESS, im("com.cysadex.cp.Columbus.im.ADD_TO_ROSTER", "remote jid", "1003@im.columbus.invalid", "edited jid", GRACE, "nickname", "Grace"));
        assertEquals(java.util.Map.of("1003@im.columbus.invalid", "Grace"), ImServer.rosters.get(ME));
        assertEquals(ImResultCode.SUCCESS, im("com.cysadex.cp.Columbus.im.REMOVE_FROM_ROSTER", "remote jid", "1003@im.columbus.invalid"));
        // A subscription request from the other user raises notification 31.
        grace.requestSubscription(ME);
        until(() -> shadowOf(host.app.getSystemService(android.app.NotificationManager.class)).getNotification(31) != null);
        assertTrue(shadowOf(host.app.getSystemService(android.app.NotificationManager.class)).getNotification(31) != null);
        // Acknowledging roster requests leaves no unacknowledged type 2 rows.
        im("com.cysadex.cp.Columbus.im.ACK_ROSTER_REQUESTS");
        try (Cursor unacked = host.app.getContentResolver().query(IMProvider.CONTENT_URI, null, "type = 2 and acked = 0", null, null)) {
            assertEquals(0, unacked.getCount());
        }
        // Accepting the request removes its type 2 row, stores the nick "G" and puts ME on her
        // roster too.
        assertEquals(ImResultCode.SUCCESS, im("com.cysadex.cp.Columbus.im.SEND_ROSTER_RESPONSE", "remote jid", GRACE, "nick", "G", "response", true));
        try (Cursor requests = host.app.getContentResolver().query(IMProvider.CONTENT_URI, null, "type = 2", null, null)) {
            assertEquals(0, requests.getCount());
        }
        assertEquals("G", ImServer.rosters.get(ME).get(GRACE));
        assertTrue(grace.roster().containsKey(ME));

        // Inviting into a room the app has not joined returns ERROR_NO_GROUP_CHAT.
        assertEquals(ImResultCode.ERROR_NO_GROUP_CHAT, im("com.cysadex.cp.Columbus.im.INVITE_GROUP_CHAT_PARTICIPANTS", "conversation id", "none@conference.im", "remote jids", new String[] {GRACE}));
        im("com.cysadex.cp.Columbus.im.CREATE_GROUP_CHAT", "subject", "Plans");
        // The new room's id comes back in the result bundle under "conversation id".
        String room = data.get(data.size() - 1).getString("conversation id");
        im("com.cysadex.cp.Columbus.im.SET_GROUP_CHAT_SUBJECT", "conversation id", room, "subject", "New plans");
        assertEquals("New plans", ImServer.rooms.get(room).subject);
        assertEquals(ImResultCode.SUCCESS, im("com.cysadex.cp.Columbus.im.INVITE_GROUP_CHAT_PARTICIPANTS", "conversation id", room, "remote jids", new String[] {GRACE}));
        assertEquals(List.of(room), graceInvitedTo);
        grace.joinRoom(room);
        // With a conversation id given, the message is addressed to the room rather than to the
        // listed jid.
        im("com.cysadex.cp.Columbus.im.SEND_MESSAGE", "remote jids", new String[] {GRACE}, "conversation id", room, "android.intent.extra.TEXT", "Agenda");
        assertEquals(room, graceGot.get(graceGot.size() - 1).to);
        // A room the other user creates and invites ME to ends up joined by the app, with her
        // welcome message stored under the room's id.
        max.MultiUserChat graces = grace.createRoom();
        grace.invite(graces, ME);
        grace.send(new Message(graces.room, "Welcome"));
        until(() -> !texts(graces.room).isEmpty());
        assertEquals(List.of("Welcome"), texts(graces.room));
        assertTrue(processor.getGroupChatManager().mucs.containsKey(graces.room));
        // Handling non-responding invitees sets the room's invite state to 1.
        im("com.cysadex.cp.Columbus.im.HANDLE_NON_RESPONDING_INVITEES", "conversation id", room);
        assertEquals(Integer.valueOf(1), processor.getGroupChatManager().inviteStates.get(room));
        // Banning one's own jid, even with a resource, is refused and logged.
        im("com.cysadex.cp.Columbus.im.BAN_GROUP_CHAT_PARTICIPANT", "conversation id", room, "remote jid", ME + "/app");
        assertTrue(logged("GroupChatManager", "ban themselves"));
        // Banning GRACE marks her as outcast in the room, while a jid that is not a member logs a
        // failure.
        im("com.cysadex.cp.Columbus.im.BAN_GROUP_CHAT_PARTICIPANT", "conversation id", room, "remote jid", GRACE, "participant name", "Grace");
        assertEquals("outcast", ImServer.rooms.get(room).members.get(GRACE));
        im("com.cysadex.cp.Columbus.im.BAN_GROUP_CHAT_PARTICIPANT", "conversation id", room, "remote jid", "stranger@im", "participant name", "Stranger");
        assertTrue(host.app.getPackageManager() != null && logged("GroupChatManager", "Failed to ban member"));
        // Leaving the room removes it from the manager's rooms.
        assertEquals(ImResultCode.SUCCESS, im("com.cysadex.cp.Columbus.im.LEAVE_GROUP_CHAT", "conversation id", room));
        assertNull(processor.getGroupChatManager().mucs.get(room));
    }

    @Test
    public void filesAreSentCheckedAndReceived() throws Exception {
        loggedInToIm();
        // A 3000-byte file of zeros to send.
        File photo = new File(host.app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[3000]);
        }
        List<max.FileTransferRequest> offers = new ArrayList<>();
        grace.offers.add(request -> {
            offers.add(request);
            return kotlin.Unit.INSTANCE;
        });
        assertEquals(ImResultCode.SUCCESS, im("com.cysadex.cp.Columbus.im.SEND_FILE", "file uri", Uri.fromFile(photo), "remote jid", GRACE));
        // The conversation line shows 2 KB, matching integer division of 3000 by 1024, while the
        // offer carries the full 3000 bytes.
        assertEquals(List.of("Sending photo.jpg (2 KB)"), texts(GRACE));
        assertEquals(3000, offers.get(0).fileSize());
        try (Cursor sent = host.app.getContentResolver().query(max.ImUris.INSTANCE.conversationUri(GRACE), new String[] {"_id"}, null, null, null)) {
            sent.moveToFirst();
            // Resending the first stored item offers the file a second time.
            assertEquals(ImResultCode.SUCCESS, im("com.cysadex.cp.Columbus.im.RESEND_FILE", "remote jid", GRACE, "item id", sent.getLong(0)));
        }
        assertEquals(2, offers.size());
        File empty = new File(host.app.getCacheDir(), "empty.txt");
        empty.createNewFile();
        // An empty file fails with ERROR_FILE_TRANSFER and adds no conversation line.
        assertEquals(ImResultCode.ERROR_FILE_TRANSFER, im("com.cysadex.cp.Columbus.im.SEND_FILE", "file uri", Uri.fromFile(empty), "remote jid", GRACE));
        assertEquals(1, texts(GRACE).size());

        // Three incoming offers with the same file name.
        for (int i = 0; i < 3; i++) {
            grace.sendFile(ME, "notes.txt", "hello".getBytes());
        }
        // Selection for incoming file offers; the wait below lasts until all three are stored.
        String offeredFiles = "type = 4 and dir = 0";
        until(() -> {
            try (Cursor offered = host.app.getContentResolver().query(IMProvider.CONTENT_URI, null, offeredFiles, null, null)) {
                return offered.getCount() == 3;
            }
        });
        try (Cursor offered = host.app.getContentResolver().query(max.ImUris.INSTANCE.conversationUri(GRACE), new String[] {"_id"}, offeredFiles, null, "_id")) {
            while (offered.moveToNext()) {
                // Accepts each offer, with 200 ms between them.
                im("com.cysadex.cp.Columbus.im.RECEIVE_FILE", "item id", offered.getLong(0));
                host.run(200);
            }
        }
        File received = new File(host.app.getFilesDir(), "filetransfer");
        until(() -> received.list() != null && received.list().length == 3);
        // Files with the same name are saved as notes.txt, notes-1.txt and notes-2.txt; the list
        // is sorted because File.list gives no order.
        assertEquals(List.of("notes-1.txt", "notes-2.txt", "notes.txt"), java.util.Arrays.stream(received.list()).sorted().collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void pubSubElementsParseAndTransfersCompareByName() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader("<pubsub xmlns='http://jabber.org/protocol/pubsub#event'><items node='n'><item>x</item></items></pubsub>"));
        // next() moves from the start of the document to the pubsub start tag, where the parser
        // begins.
        parser.next();
        PubSubEvent event = (PubSubEvent) new PubSubParser().parse(parser);
        // The element parses as an event with one items extension whose text is "x".
        assertEquals(EventType.EVENT, event.type);
        assertEquals("items", event.extensions.get(0).getElement());
        assertEquals("x", event.extensions.get(0).getText());

        // Two transfers with the same file name are equal, and changing one name makes them
        // unequal.
        max.AbstractFileTransfer first = new max.AbstractFileTransfer() { };
        max.AbstractFileTransfer second = new max.AbstractFileTransfer() { };
        first.fileName = "a.txt";
        second.fileName = "a.txt";
        assertEquals(first, second);
        second.fileName = "b.txt";
        assertFalse(first.equals(second));
    }
}

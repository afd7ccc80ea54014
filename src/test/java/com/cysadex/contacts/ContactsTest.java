/*
 * Robolectric tests for contacts: reconciling background-line contacts from mailbox indications,
 * building delete requests, labelling contact data, the list adapter, favourite initials, and the
 * contact screens and number menu. The contact and contacts helpers write and read rows through
 * ContactsProvider, so each test checks the stored table rather than in-memory state. Tests driven
 * by indications first call loggedInWithMailbox so a mailbox thread exists. They then use
 * indication to queue a server push for account 1001 and advance the host clock until the thread
 * has handled it.
 */
package com.cysadex.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysadex.AppTest;
import com.cysadex.contacts.frontend.ContactDetailsActivity;
import com.cysadex.contacts.frontend.LinkContactActivity;
import com.cysadex.cp.Columbus.R;
import com.cysadex.engine.AppService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import max.BgContactSync;
import max.ClickableDnMenu;
import max.Contact;
import max.ContactData;
import max.ContactListAdapter;
import max.ContactListItem;
import max.ContactStore;
import max.ContactTypeHolder;
import max.ContactUtils;
import max.DeleteContactsRequest;
import max.DeletedContact;
import max.FavouriteUiModel;
import max.HostActivity;
import max.Preferences;
import max.SipContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import us.zoom.androidlib.app.ZMActivity;

public class ContactsTest extends AppTest {
    /**
     * Inserts one row through the content resolver with an empty extra. In these tests the
     * background sync adds, renames and removes type 1 rows, while it leaves type 0 rows, the
     * local entries, alone.
     */
    void contact(int type, String number, String name) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("directory_number", number);
        values.put("name", name);
        values.put("extra", "");
        host.app.getContentResolver().insert(ContactsProvider.CONTENT_URI, values);
    }

    /**
     * Reads every row into a TreeMap keyed "type:number", so a local and a background contact with
     * the same number stay apart, for example "0:2001" and "1:2001". Map.equals then lets tests
     * compare against Map.of regardless of row order.
     */
    Map<String, String> contacts() {
        Map<String, String> contacts = new TreeMap<>();
        // Try-with-resources closes the cursor; getInt(0), getString(1) and getString(2) follow
        // the order of the projection array.
        try (Cursor cursor = host.app.getContentResolver().query(ContactsProvider.CONTENT_URI, new String[] {"type", "directory_number", "name"}, null, null, null)) {
            while (cursor.moveToNext()) {
                contacts.put(cursor.getInt(0) + ":" + cursor.getString(1), cursor.getString(2));
            }
        }
        return contacts;
    }

    /**
     * Logs in, launches the app and lets 1000 ms pass so the service can start its mailbox thread
     * before any indication is queued.
     */
    SipContext loggedInWithMailbox() throws Exception {
        loggedIn(false);
        launch(null, null);
        host.run(1000);
        // Picks the first started service that is an AppService; get() throws
        // NoSuchElementException if none was started.
        SipContext context = ((AppService) host.services.values().stream().filter(s -> s instanceof AppService).findFirst().get()).sipContext;
        assertNotNull(context.mailboxThread);
        return context;
    }

    void indication(String si, JSONObject data) throws Exception {
        // Replaces whatever was queued for account 1001 with a one-element array holding this SI
        // name and payload; 1500 ms of host time then lets the mailbox thread fetch and apply it.
        server.indications.put("1001", new JSONArray().put(new JSONObject().put("si", si).put("data", data)));
        host.run(1500);
    }

    @Test
    public void backgroundLineContactsAreReconciledFromTheMailboxIndication() throws Exception {
        loggedInWithMailbox();
        contact(1, "2001", "Old name");
        contact(1, "2002", "Same");
        contact(1, "2003", "Gone");
        contact(0, "3001", "Local");
        contact(0, "2001", "Local twin");
        contact(0, "2003", "Local twin");
        // The payload keeps 2001 with a new name, repeats 2002 unchanged, omits 2003 and adds 2004
        // with no Name.
        JSONObject data = new JSONObject().put("Contact", new JSONArray()
                .put(new JSONObject().put("DN", "2001").put("Name", "New name"))
                .put(new JSONObject().put("DN", "2002").put("Name", "Same").put("Extra", ""))
                .put(new JSONObject().put("DN", "2004")));
        indication("SubscriberBgContacts", data);
        // So the expected map shows a rename, a keep, a removal and an insert with an empty name.
        // The three type 0 rows stay untouched, including the two that share numbers 2001 and 2003
        // with background rows.
        assertEquals(Map.of("0:2001", "Local twin", "0:2003", "Local twin", "0:3001", "Local", "1:2001", "New name", "1:2002", "Same", "1:2004", ""), contacts());
        // The first sync request the server receives carries an empty Contact array.
        assertEquals("{\"_Action\":\"sync\",\"Contact\":[]}", server.contactRequests.get(0));
        // A handled indication records a positive last-update time.
        assertTrue(Preferences.get().getLong("com.cysadex.cp.Columbus.LastBGContactsUpdateTime", 0) > 0);

        // With local storage turned off, the same indication removes every type 1 row instead of
        // updating them.
        Preferences.putBoolean("com.cysadex.cp.Columbus.StoreContactsLocally", false);
        indication("SubscriberBgContacts", data);
        assertEquals(Map.of("0:2001", "Local twin", "0:2003", "Local twin", "0:3001", "Local"), contacts());
        // The second request to the server lists all three contacts from the payload.
        assertEquals(3, new JSONObject(server.contactRequests.get(1)).getJSONArray("Contact").length());
    }

    @Test
    public void contactSyncIsForBackgroundLinesAndStopsOnRequest() throws Exception {
        SipContext context = loggedInWithMailbox();
        max.ProviderConfig config = new max.ProviderConfig(context, 0, "1001");
        JSONObject data = new JSONObject().put("Contact", new JSONArray().put(new JSONObject().put("DN", "2001")));
        // Applied through a session named "line" rather than a background line, the indication
        // stores nothing and the table stays empty.
        new max.BgContactsSi(config, new max.Session("line")).applyIndication(data, data, false);
        assertTrue(contacts().isEmpty());

        // A sync whose second contact sets ContactStore.stopRequested when its display name is
        // read, so a stop request arrives partway through the list.
        BgContactSync stopped = new BgContactSync("stopped", config, new max.Session("bgLine"), new max.TaskScheduler()) {
            @Override
            public com.cysadex.contacts.BGContactSyncOperation createSyncOperation(List<? extends Contact> list) {
                return new com.cysadex.contacts.BGContactSyncOperation(new ArrayList<>(list));
            }

            @Override
            public ContactTypeHolder.ContactType getContactType() {
                return ContactTypeHolder.ContactType.BG;
            }

            @Override
            public List<Contact> parseContacts(JSONObject json) {
                return List.of(new Contact("2001", "A", null), new Contact("2002", "B", null) {
                    @Override
                    public String getDisplayName() {
                        ContactStore.stopRequested = true;
                        return "B";
                    }
                }, new Contact("2003", "C", null));
            }
        };
        // A row present before the sync, which the assertion below expects to survive.
        contact(1, "2009", "Kept");
        stopped.applyIndication(data, data, false);
        // None of 2001, 2002 or 2003 appears, so a stop raised mid-list leaves the table as it
        // was.
        assertEquals(Map.of("1:2009", "Kept"), contacts());
    }

    @Test
    public void eachIndicationReachesItsSiAndTrashFollowsTheClassOfService() throws Exception {
        SipContext context = loggedInWithMailbox();
        max.UserSis sis = context.mailboxThread.mailbox.userSis;
        assertTrue(host.app.getDatabasePath("mailbox.db").exists());
        // URL-encoded SI name for the trash folder's messages. While the class of service has
        // trash disabled, this indication leaves messagesSi.data null.
        indication("SubscriberAllMessages%3Ffolder%3DTrash", new JSONObject().put("count", 1));
        assertNull(sis.messagesSi.data);
        // Enabling trash through CosSync lets the next trash indication, with count 2, reach
        // messagesSi.
        indication("CosSync", new JSONObject().put("trashEnabled", true));
        assertTrue(sis.cosSi.trashEnabled);
        indication("SubscriberAllMessages%3Ffolder%3DTrash", new JSONObject().put("count", 2));
        assertEquals(2, sis.messagesSi.data.getInt("count"));
        indication("SubscriberVoicemail", new JSONObject().put("count", 3));
        assertEquals(3, sis.voicemailSi.data.getInt("count"));
        // An SI name with no stored handler is only logged.
        indication("Unknown", new JSONObject());
        assertTrue(logged("MailboxThread", "No stored SI for indication Unknown"));
    }

    @Test
    public void deleteRequestsListTheirUids() throws Exception {
        // The request body lists each UID in list order under a "delete" action.
        ArrayList<DeletedContact> deleted = new ArrayList<>(List.of(new DeletedContact("a1"), new DeletedContact("b2")));
        String body = new DeleteContactsRequest(deleted).toJson();
        assertEquals("{\"_Action\":\"delete\",\"Contact\":[{\"UID\":\"a1\"},{\"UID\":\"b2\"}]}", body);
        assertEquals(2, new JSONObject(body).getJSONArray("Contact").length());
        // An empty list still yields the delete action, with an empty Contact array.
        assertEquals("{\"_Action\":\"delete\",\"Contact\":[]}", new DeleteContactsRequest(new ArrayList<>()).toJson());
    }

    /**
     * Builds a minimal list item with the given id, which may be null, and a fresh TextView as its
     * view.
     */
    static ContactListItem item(String id) {
        return new ContactListItem() {
            public String getId() {
                return id;
            }

            public View getView(android.content.Context context, View convertView) {
                return new TextView(context);
            }
        };
    }

    @Test
    public void contactDataListsAndFavouritesShowTheirValues() {
        ContactUtils utils = new ContactUtils(host.app);
        // Type 2 reads as Mobile for phone rows and Work for email rows, matching the Android
        // ContactsContract type constants, so the label depends on the MIME type as well as on the
        // number.
        assertEquals("Mobile", new ContactData("vnd.android.cursor.item/phone_v2", 1L, true, 2, false, "555").getDisplayLabel(utils));
        assertEquals("Work", new ContactData("vnd.android.cursor.item/email_v2", 2L, false, 2, false, "a@b.c").getDisplayLabel(utils));
        // Type 0 is the custom type, so the label comes from the given string "Boat".
        ContactData custom = new ContactData("vnd.android.cursor.item/phone_v2", 3L, false, 0, "Boat", false, new String[] {"556", null});
        assertEquals("Boat", custom.getDisplayLabel(utils));
        custom.setValue("557");
        assertEquals("557", custom.getDisplayValue());

        ContactListAdapter adapter = new ContactListAdapter(host.app);
        ContactListItem second = item("2");
        // Adding "2" a second time replaces the first entry in place, while each null id appends.
        // The list ends as "1", second, null, null: a count of 4, with second at index 1.
        adapter.addOrReplaceItem(item("1"));
        adapter.addOrReplaceItem(item("2"));
        adapter.addOrReplaceItem(second);
        adapter.addOrReplaceItem(item(null));
        adapter.addOrReplaceItem(item(null));
        assertEquals(4, adapter.getCount());
        assertEquals(second, adapter.getItem(1));
        // Position 4 is past the end and gives null rather than an exception.
        assertNull(adapter.getView(4, null, null));

        // Initials take the first letters of the first and last words ("Grace Brewster Hopper"
        // gives "GH") and upper-case a single word ("ada" gives "A"). A name that starts with a
        // non-letter falls back to "#".
        assertEquals("GH", new FavouriteUiModel(1, "Grace Brewster Hopper", null, null, false, null, null).initials);
        assertEquals("A", new FavouriteUiModel(2, "ada", null, null, false, null, null).initials);
        assertEquals("#", new FavouriteUiModel(3, "+1 555", null, null, false, null, null).initials);
    }

    @Test
    public void contactScreensShowLinksDetailsAndSearches() throws Exception {
        contact(0, "1002", "Grace Hopper");
        contact(0, "1003", "Alan Turing");
        // The host screen is built from a name and an email identifier; clicking the identifier
        // starts a mailto view.
        host.start(new Intent(host.app, HostActivity.class).putExtra("name", "Ada").putExtra("identifier", "ada@example.com"));
        host.run(100);
        int before = host.started.size();
        host.top().findViewById(R.id.contact_identifier).performClick();
        Intent view = Shadows.shadowOf(host.app).getNextStartedActivity();
        assertEquals("mailto:ada@example.com", view.getDataString());

        host.start(new Intent(host.app, ContactDetailsActivity.class).putExtra("name", "Grace").putExtra("identifier", "1002"));
        host.run(300);
        // The details screen shows the stored name for 1002, "Grace Hopper", not the "Grace"
        // passed in the extra.
        assertEquals("Grace Hopper", ((TextView) host.top().findViewById(R.id.contact_name)).getText().toString());
        host.top().findViewById(R.id.contact_identifier).performClick();
        // Clicking this identifier starts no activity.
        assertNull(Shadows.shadowOf(host.app).getNextStartedActivity());

        LinkContactActivity link = (LinkContactActivity) host.start(new Intent(host.app, LinkContactActivity.class));
        host.run(100);
        ((TextView) link.findViewById(R.id.link_contact_search)).setText("Gra");
        // The results list is the second child of the search field's parent layout; typing "Gra"
        // matches only Grace Hopper of the two stored contacts.
        LinearLayout results = (LinearLayout) ((LinearLayout) link.findViewById(R.id.link_contact_search).getParent()).getChildAt(1);
        assertEquals("Gra", link.searchQuery.getText());
        assertEquals(1, results.getChildCount());
        assertEquals("Grace Hopper", ((TextView) results.getChildAt(0)).getText().toString());

        ZMActivity activity = Robolectric.buildActivity(ZMActivity.class).setup().get();
        TextView value = new TextView(activity);
        // A click on a number value, with a null first argument, adds a fragment tagged "text
        // actions".
        new max.ContactClickListener(null, activity, "555 0100", value).onClick(value);
        // Commits the pending fragment transaction so findFragmentByTag can see it.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("text actions"));
    }

    @Test
    public void aNumbersMenuCallsTextsAndCopies() throws Exception {
        loggedIn(false);
        launch(null, null);
        // Menu for a number shown on the top activity; its first item is the call entry.
        ClickableDnMenu menu = new ClickableDnMenu(host.top(), host.top().getWindow().getDecorView(), "5551234");
        assertEquals("Call 5551234", menu.getMenu().getItem(0).getTitle().toString());
        // Copy puts the bare number on the clipboard.
        menu.getMenu().performIdentifierAction(R.id.copy_dn, 0);
        assertEquals("5551234", host.app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        // Text starts an smsto view for the number.
        menu.getMenu().performIdentifierAction(R.id.sms_dn, 0);
        assertEquals("smsto:5551234", Shadows.shadowOf(host.app).getNextStartedActivity().getDataString());
        // Call sends the call action to AppService, which logs it within 300 ms.
        menu.getMenu().performIdentifierAction(R.id.call_dn, 0);
        host.run(300);
        assertTrue(logged("AppService", "com.cysadex.cp.Columbus.call.CALL"));
    }
}

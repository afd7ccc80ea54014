/*
 * Checks message storage and the screens that read it. Rows go straight into the messages table,
 * and report recipients are stored through their DAO. The test then reads back a recipient cursor,
 * the message list with contact names, delivery counts and the unread total, a single thread, and
 * a generic query fragment.
 */
package com.cysadex.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysadex.AppTest;
import com.cysadex.contacts.ContactsProvider;

import max.DbAdapter;
import max.MessageListFragment;
import max.MessageThreadFragment;
import max.QueryFragment;
import max.ReportRecipientsDao;

import org.junit.Test;
import org.koin.java.KoinJavaComponent;

public class MessagesTest extends AppTest {
    /**
     * Inserts straight into the messages table and skips app logic; read is 1 for read and 0 for
     * unread.
     */
    void message(int type, String number, String body, int read) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("number", number);
        values.put("body", body);
        values.put("read", read);
        KoinJavaComponent.get(DbAdapter.class).getDatabase().insert("messages", null, values);
    }

    @Test
    public void reportRecipientsKeepDialAndDisplayNumbers() {
        ReportRecipientsDao dao = new ReportRecipientsDao(KoinJavaComponent.get(DbAdapter.class));
        dao.insertRecipient(5, "+1 650 555 0100", 1);
        // An empty number is stored, but its dial form reads back as null.
        dao.insertRecipient(5, "", 0);
        dao.insertRecipient(6, "1002", 0);
        // Only report 5's two rows come back; report 6 is filtered out.
        try (Cursor cursor = dao.queryRecipients(5)) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            // Column 3 holds the dial form with the spaces removed, and column 4 holds the
            // formatted display form.
            assertEquals("+16505550100", cursor.getString(3));
            assertEquals("+1 650-555-0100", cursor.getString(4));
            cursor.moveToNext();
            assertNull(cursor.getString(3));
        }
    }

    @Test
    public void messagesListWithTheirContactDeliveryAndUnreadCount() throws Exception {
        // A contact with directory number 1002 lets message rows for that number show the contact
        // name.
        ContentValues grace = new ContentValues();
        grace.put("directory_number", "1002");
        grace.put("name", "Grace Hopper");
        host.app.getContentResolver().insert(ContactsProvider.CONTENT_URI, grace);
        message(0, "1002", "Hello", 1);
        message(2, "1003", "Voicemail", 0);
        message(1, "1002", "Hi back", 0);
        ReportRecipientsDao dao = new ReportRecipientsDao(KoinJavaComponent.get(DbAdapter.class));
        // SQLite gives the first row inserted into an empty table id 1, so these recipients belong
        // to the "Hello" message, and one of two delivered shows as 1/2.
        dao.insertRecipient(1, "1002", 1);
        dao.insertRecipient(1, "1004", 0);

        MessageListFragment list = hosted(new MessageListFragment());
        host.run(1000);
        LinearLayout view = (LinearLayout) list.getView();
        ListView rows = (ListView) view.getChildAt(1);
        // Rows are listed newest first, in reverse insertion order.
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("Grace Hopper · Hi back", ((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString());
        assertEquals("1003 · Voicemail", ((TextView) rows.getAdapter().getView(1, null, rows)).getText().toString());
        assertEquals("Grace Hopper · Hello · 1/2", ((TextView) rows.getAdapter().getView(2, null, rows)).getText().toString());
        // Two messages were inserted with read 0, giving the unread total of 2.
        assertEquals("2 unread messages", ((TextView) view.getChildAt(0)).getText().toString());

        MessageThreadFragment thread = new MessageThreadFragment();
        Bundle arguments = new Bundle();
        arguments.putString("number", "1002");
        thread.setArguments(arguments);
        hosted(thread);
        host.run(100);
        // The thread for 1002 joins its bodies oldest first, one per line.
        assertEquals("Hello\nHi back", ((TextView) thread.getView()).getText().toString());

        QueryFragment query = hosted(new QueryFragment());
        // The query runs in the background, so the test waits 300 ms before reading the cursor.
        query.runQuery(ContactsProvider.CONTENT_URI, new String[] {"name"}, "directory_number = ?", new String[] {"1002"}, null);
        host.run(300);
        query.cursor.moveToFirst();
        assertEquals("Grace Hopper", query.cursor.getString(0));
    }
}

/*
 * Background cursor loader for the message list. It walks the fragment's message cursor once and
 * parses each row into a ContactItem, sharing one contact cache across rows. It also looks up a
 * report status for some message types and counts unread rows. The unread count is posted to the
 * listener on the UI thread. The cursor is then rewound and wrapped in a MessageDetailsCursor
 * together with the details map keyed by row id.
 */
package max;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import androidx.loader.content.CursorLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Message list loader
 */
public final class MessageListLoader extends CursorLoader {

    public final MessageListFragment parent;
    public final MessageParser messageParser;
    public final MessageListAdapter.UnreadCountListener listener;

    public static final Logger LOG = new Logger(MessageListLoader.class);

    public MessageListLoader(Context context, MessageListFragment parent, MessageListAdapter.UnreadCountListener listener) {
        super(context);

        this.parent = parent;
        this.listener = listener;

        this.messageParser = new MessageParser(context);
    }

    @Override
    public Cursor loadInBackground() {
        MessageListFragment stub = parent;
        // Without the interface no report lookups can run, so loading stops and returns null.
        if (stub.messageListInterface == null) {
            LOG.error("loadInBackground no messageListInterface");
            return null;
        }

        Cursor allMessages = stub.getMessagesCursor();

        Map<String, Pair<ContactItem, ReportStatus>> details = new HashMap<>();
        int idIndex = allMessages.getColumnIndex("_id");
        int typeIndex = allMessages.getColumnIndex("type");
        int count = 0;

        // Passed to every parse call in this load, so parsing can reuse contact entries between
        // rows.
        HashMap<String, ContactCacheEntry> cache = new HashMap<>();

        while (allMessages.moveToNext()) {
            ContactItem contactItem  = messageParser.parse(allMessages, true, cache);
            int messageType = allMessages.getInt(typeIndex);
            ReportStatus reportStatus = null;
            // Report status is fetched only for types 0, 3 and 4; all other rows map to a null
            // status.
            if (messageType == 0 || messageType == 4 || messageType == 3) {
                try {
                    reportStatus = stub.messageListInterface.getReportStatus(allMessages.getInt(idIndex));
                } catch (RuntimeException e) {
                    LOG.exception(e);
                }
            }
            // Keyed by the row id as a decimal string, for example id 42 becomes "42"; if an id
            // repeats, the later row wins.
            details.put(allMessages.getLong(idIndex) + "", new Pair<>(contactItem,
                    reportStatus));
            // Only a READ value of exactly 1 counts as read; any other value adds to the unread
            // count.
            boolean isRead = allMessages.getInt(MessageColumns.READ_INDEX) == 1;
            if (!isRead) {
                ++count;
            }
        }

        // Copied into a final local so the anonymous Runnable can capture it.
        int finalCount = count;
        // When the fragment has no activity the count is not reported, but the cursor is still
        // returned.
        Activity activity = stub.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    MessageListAdapter.UnreadCountListener listener = MessageListLoader.this.listener;
                    if (listener != null) {
                        listener.onUnreadCountChanged(finalCount);
                    }
                }
            });
        }

        // Rewinds to before the first row so users of the wrapper can iterate from the start.
        allMessages.moveToPosition(-1);
        return new MessageDetailsCursor<>(allMessages, idIndex, details);
    }
}

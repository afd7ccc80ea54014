package max;

import android.database.Cursor;

/**
 * The current mailbox's row. Callers synchronise on it.
 */
public class MailboxCache {
    public final MailboxDatabase database;

    public MailboxCache(MailboxDatabase database) {
        this.database = database;
    }

    public Cursor query() {
        // Returns all columns of rows flagged current; the caller closes the cursor.
        return database.getReadableDatabase().query(MailboxDatabase.TABLE, null, "current = 1", null, null, null, null);
    }
}

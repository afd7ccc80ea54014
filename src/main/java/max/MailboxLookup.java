package max;

import android.database.Cursor;

/**
 * Finds the mailboxes that must be logged in to again.
 */
public class MailboxLookup {
    public final MailboxDatabase index;

    public MailboxLookup(MailboxDatabase index) {
        this.index = index;
    }

    /** The mailbox with this id when it must be logged in to again, else null. */
    public Match find(MailboxDatabase index, long mailboxId) {
        // A row matches only when the id fits and needs_login is set, so a mailbox that is still
        // logged in gives null.
        try (Cursor cursor = index.getReadableDatabase().query(MailboxDatabase.TABLE, new String[] {"_id", "number"},
                "_id = ? AND needs_login = 1", new String[] {String.valueOf(mailboxId)}, null, null, null)) {
            // _id is the primary key, so the query returns at most one row.
            return cursor.moveToFirst() ? new Match(cursor.getLong(0), cursor.getString(1)) : null;
        }
    }

    /**
     * Holds only the id and number columns.
     */
    public static final class Match {
        public final long id;
        public final String number;

        public Match(long id, String number) {
            this.id = id;
            this.number = number;
        }
    }
}

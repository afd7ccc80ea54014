package max;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The accounts' mailboxes: one row each, one of them current, flagged when it must be logged in
 * to again.
 */
public class MailboxDatabase extends SQLiteOpenHelper {
    public static final String TABLE = "mailboxes";

    public MailboxDatabase(Context context) {
        // Version 1; raising the version makes SQLite call onUpgrade.
        super(context, "mailboxes.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The unique constraint on number allows one mailbox per number; current and needs_login
        // hold 0 or 1.
        db.execSQL("CREATE TABLE mailboxes (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT NOT NULL UNIQUE,"
                + " display_name TEXT, current INTEGER NOT NULL DEFAULT 0, needs_login INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

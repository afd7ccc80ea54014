/*
 * Reads and writes rows of the mailbox table as ContentValues, and treats the row with current = 1
 * as the active mailbox. Every lookup goes through first, and the getters for display name, user
 * id, local id and login state all read that current row. save either inserts a row or updates an
 * existing one, matching on number. logout marks the current row as needing login, sends two
 * actions to the app service and restarts the UI at the splash screen. The profile-server methods
 * throw the exception built by serverRequest.
 */
package max;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.cysadex.engine.AppService;
import com.cysadex.global.frontend.SplashScreenActivity;

import org.koin.java.KoinJavaComponent;

/**
 * The account interface over the mailboxes: the current mailbox's values, and each mailbox's by
 * id or number. Profile requests to a server are not made by this store.
 */
public class AccountStore implements ProfileStore {
    public static final Logger LOG = new Logger(AccountStore.class);

    public final Context context;
    public final MailboxDatabase database;

    public AccountStore(Context context, MailboxDatabase database) {
        this.context = context;
        this.database = database;
    }

    /**
     * Queries every column with the caller's selection and no ordering, and copies only the first
     * row into a new ContentValues. It returns null when no row matches. If several rows match,
     * which one comes first is up to SQLite. The try-with-resources closes the cursor on each
     * path.
     */
    public ContentValues first(String selection, String... args) {
        try (Cursor cursor = database.getReadableDatabase().query(MailboxDatabase.TABLE, null, selection, args, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            return values;
        }
    }

    @Override
    public ContentValues getValues() {
        // Returns null when no row is flagged current.
        return first("current = 1");
    }

    @Override
    public ContentValues getValuesById(long id) {
        return first("_id = ?", String.valueOf(id));
    }

    @Override
    public ContentValues getValuesByKey(String number) {
        return first("number = ?", number);
    }

    /**
     * Returns null both when no mailbox is current and when the column is absent or null in that
     * row.
     */
    public String currentValue(String column) {
        ContentValues values = getValues();
        return values != null ? values.getAsString(column) : null;
    }

    @Override
    public String getDisplayName() {
        return currentValue("display_name");
    }

    @Override
    public String getUserId() {
        return currentValue("number");
    }

    @Override
    public String getLocalId() {
        return currentValue("_id");
    }

    @Override
    public boolean isEmpty() {
        // Counts all rows, whether or not any of them is current.
        return DatabaseUtils.queryNumEntries(database.getReadableDatabase(), MailboxDatabase.TABLE) == 0;
    }

    @Override
    public boolean isLoggedIn() {
        ContentValues values = getValues();
        // Only a current row whose needs_login is 0 counts as logged in. After logout sets it to
        // 1, this returns false.
        return values != null && values.getAsInteger("needs_login") == 0;
    }

    /** Stores the mailbox's values under its number and returns its id. */
    public long save(ContentValues values) {
        SQLiteDatabase db = database.getWritableDatabase();
        // The number is the matching key. For example, saving number 100 when row _id 7 already
        // holds 100 updates row 7 and returns 7; otherwise a new row is inserted and its row id is
        // returned. insertOrThrow throws SQLException instead of returning -1.
        ContentValues existing = getValuesByKey(values.getAsString("number"));
        if (existing == null) {
            return db.insertOrThrow(MailboxDatabase.TABLE, null, values);
        }
        // Only the columns present in values are overwritten; the row's other columns keep their
        // stored values.
        db.update(MailboxDatabase.TABLE, values, "_id = ?", new String[] {existing.getAsString("_id")});
        return existing.getAsLong("_id");
    }

    @Override
    public void saveValues(ContentValues values) {
        save(values);
    }

    @Override
    public void rename(long id, String displayName) {
        ContentValues values = new ContentValues();
        values.put("display_name", displayName);
        // Changes only display_name. An id that matches no row leaves the table unchanged.
        database.getWritableDatabase().update(MailboxDatabase.TABLE, values, "_id = ?", new String[] {String.valueOf(id)});
    }

    @Override
    public void delete(long id) {
        database.getWritableDatabase().delete(MailboxDatabase.TABLE, "_id = ?", new String[] {String.valueOf(id)});
    }

    @Override
    public void remove(long id) {
        delete(id);
    }

    @Override
    public void reset() {
        // A null where clause deletes every row, including the current one.
        database.getWritableDatabase().delete(MailboxDatabase.TABLE, null, null);
    }

    @Override
    public void close() {
        database.close();
    }

    /**
     * The current mailbox must be logged in to again; the app goes back to its start, which asks
     * for that.
     */
    @Override
    public void logout(long requesterId, String reason) {
        LOG.info("Logout by " + requesterId + ": " + reason);
        ContentValues values = new ContentValues();
        values.put("needs_login", 1);
        // Only the current row is flagged; other mailboxes keep their login state.
        database.getWritableDatabase().update(MailboxDatabase.TABLE, values, "current = 1", null);
        // The session ends with the login: SIP unregisters (the mailbox thread and contact sync
        // stop with it) and IM signs out.
        context.startService(new Intent(context, AppService.class).setAction("com.cysadex.cp.Columbus.call.UNREGISTER"));
        context.startService(new Intent(context, AppService.class).setAction("com.cysadex.cp.Columbus.im.LOGOUT")
                .putExtra("user signed out", true));
        // NEW_TASK is required because the context may not be an activity. CLEAR_TASK removes the
        // task's existing activities, so the splash screen becomes its only screen.
        context.startActivity(new Intent(context, SplashScreenActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    public void notifyCriticalError() {
        // When no mailbox is current, getLocalId returns null and the message logs "null".
        LOG.warn("Critical error reported for mailbox " + getLocalId());
        KoinJavaComponent.get(Analytics.class).trackEvent("Critical error");
    }

    /**
     * Returns the exception rather than throwing it, so each caller writes "throw serverRequest()"
     * and the compiler sees that method end.
     */
    public static UnsupportedOperationException serverRequest() {
        return new UnsupportedOperationException("profile requests are not made by the mailbox store");
    }

    /**
     * Nothing is cached, so clearing is a no-op; in the same way isDirty always reports false.
     */
    @Override
    public void clearCache() {
    }

    @Override
    public void fetch(CallerId callerId, TaskCallback.Listener listener) {
        throw serverRequest();
    }

    @Override
    public ProfileSettings getSettings() {
        throw serverRequest();
    }

    @Override
    public ProfileSession getSession() {
        throw serverRequest();
    }

    @Override
    public String getToken() {
        throw serverRequest();
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public void load(long id, LoadCallback callback) {
        throw serverRequest();
    }

    @Override
    public void refresh() {
        throw serverRequest();
    }

    @Override
    public void request(String request, TaskCallback.Listener listener) {
        throw serverRequest();
    }

    @Override
    public void send(String request, String body, TaskCallback.Listener listener) {
        throw serverRequest();
    }

    @Override
    public void setSyncEnabled(boolean enabled) {
        throw serverRequest();
    }

    @Override
    public void setVisible(boolean visible) {
        throw serverRequest();
    }

    @Override
    public void update(String key, boolean value, TaskCallback.Listener listener) {
        throw serverRequest();
    }

    @Override
    public void sync() {
        throw serverRequest();
    }
}

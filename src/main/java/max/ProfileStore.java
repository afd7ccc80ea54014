package max;

import android.content.ContentValues;

/**
 * Store for the user's profile: session, settings and values, with lookup by id or key, and
 * callbacks for network-style requests.
 */
public interface ProfileStore {
    void clearCache();

    void close();

    void delete(long j);

    void fetch(CallerId callerId, TaskCallback.Listener listener);

    ProfileSettings getSettings();

    ProfileSession getSession();

    String getToken();

    String getUserId();

    boolean isDirty();

    boolean isEmpty();

    boolean isLoggedIn();

    /**
     * Loading is asynchronous; the result arrives through the callback.
     */
    void load(long j, LoadCallback callback);

    void refresh();

    void remove(long j);

    void rename(long j, String str);

    void request(String str, TaskCallback.Listener listener);

    void reset();

    void saveValues(ContentValues contentValues);

    void send(String str, String str2, TaskCallback.Listener listener);

    void setSyncEnabled(boolean z);

    void setVisible(boolean z);

    void update(String str, boolean z, TaskCallback.Listener listener);

    String getLocalId();

    ContentValues getValues();

    String getDisplayName();

    ContentValues getValuesById(long j);

    ContentValues getValuesByKey(String str);

    void sync();

    /** Logs out of the current mailbox; the requester and reason are for the log. */
    void logout(long requesterId, String reason);

    void notifyCriticalError();
}

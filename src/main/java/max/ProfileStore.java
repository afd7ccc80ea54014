/*
 * Contract for a profile store: loading, syncing, renaming, deleting and removing entries by id,
 * reading values by id or key, session, token and login state, and asynchronous fetches, requests
 * and updates that report back through TaskCallback listeners.
 */
package max;

import android.content.ContentValues;

public interface ProfileStore {
    void clearCache();

    void close();

    void delete(long id);

    void fetch(CallerId callerId, TaskCallback.Listener listener);

    ProfileSettings getSettings();

    ProfileSession getSession();

    String getToken();

    String getUserId();

    boolean isDirty();

    boolean isEmpty();

    boolean isLoggedIn();

    /**
     * Unlike the request methods, loading reports through a LoadCallback rather than a
     * TaskCallback.Listener.
     */
    void load(long id, LoadCallback callback);

    void refresh();

    void remove(long id);

    void rename(long id, String displayName);

    void request(String request, TaskCallback.Listener listener);

    void reset();

    void saveValues(ContentValues contentValues);

    void send(String request, String body, TaskCallback.Listener listener);

    void setSyncEnabled(boolean enabled);

    void setVisible(boolean visible);

    void update(String key, boolean value, TaskCallback.Listener listener);

    String getLocalId();

    ContentValues getValues();

    String getDisplayName();

    ContentValues getValuesById(long id);

    /**
     * Looks values up by a key, passed in the parameter named number, instead of by row id.
     */
    ContentValues getValuesByKey(String number);

    void sync();

    /** Logs out of the current mailbox; the requester and reason are for the log. */
    void logout(long requesterId, String reason);

    void notifyCriticalError();
}

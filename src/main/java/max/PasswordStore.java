/*
 * Reads and removes string entries in a private preferences file named "passwords", kept apart
 * from the default preferences; get returns null for an absent key.
 */
package max;

import android.content.Context;
import android.content.SharedPreferences;

/** Passwords, kept in their own preferences file. */
public class PasswordStore {
    public final SharedPreferences preferences;

    public PasswordStore(Context context) {
        this.preferences = context.getSharedPreferences("passwords", Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return preferences.getString(key, null);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}

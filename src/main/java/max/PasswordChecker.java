package max;

import android.content.Context;

/** Whether the account's password has expired, as the login server last said. */
public class PasswordChecker {
    public final Context context;

    public PasswordChecker(Context context) {
        this.context = context;
    }

    /**
     * Defaults to false, so an account with no stored answer counts as not expired.
     */
    public boolean isPasswordExpired() {
        return Preferences.getBoolean("com.cysadex.cp.Columbus.PasswordExpired", false);
    }
}

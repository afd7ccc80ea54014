package max;

import android.content.Context;
import android.content.Intent;

import com.cysadex.engine.AppService;

/** The app's way into instant messaging. */
public class ImHelper {
    /** Asks the service to log in to IM now that the account is logged in. */
    public void notifyLoggedIn(Context context) {
        // The flag is saved before the service is asked, so isActive is already true when the
        // request arrives.
        Preferences.putBoolean("com.cysadex.cp.Columbus.ImActive", true);
        context.startService(new Intent(context, AppService.class).setAction("com.cysadex.cp.Columbus.im.LOGIN"));
    }

    /** IM should be signed in while in use, unless the user signed out of it. */
    public boolean shouldBeSignedIn() {
        // With no sign-out saved, an active IM should be signed in.
        return isActive() && !Preferences.getBoolean("signed out", false);
    }

    /** Whether IM is in use for the logged-in account. */
    public boolean isActive() {
        return Preferences.getBoolean("com.cysadex.cp.Columbus.ImActive", false);
    }
}

package max;

import android.content.Intent;

/** Publishes the registration state: kept on the manager and in settings, and broadcast. */
public class SipStateHelper {
    public final SipContext context;

    public SipStateHelper(SipContext context) {
        this.context = context;
    }

    public void publish(PJSipManager manager, RegistrationState state) {
        manager.registrationState = state;
        // Every state other than FAILED clears the flag, REGISTERING included.
        Preferences.putBoolean("com.cysadex.cp.Columbus.RegistrationFailed", state == RegistrationState.FAILED);
        // setPackage keeps the broadcast inside this app; the extra carries the enum name, e.g.
        // "REGISTERED".
        context.sendBroadcast(new Intent("com.cysadex.cp.Columbus.call.REGISTRATION_STATE")
                .setPackage(context.getPackageName()).putExtra("state", state.name()));
    }
}

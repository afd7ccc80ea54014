/*
 * Marks the PJSIP manager as registering, then asks PJSUA to register the provisioned login at the
 * stored outbound proxy.
 */
package max;

import com.cysadex.pjsip.PJSUA;

import org.koin.java.KoinJavaComponent;

/** Registers the account's number at the provisioned outbound proxy. */
public class SipRegistrationHelper {
    public final SipContext context;

    public SipRegistrationHelper(SipContext context) {
        this.context = context;
    }

    public void register() {
        // The context's SIP manager must be a PJSipManager here, or the cast throws.
        PJSipManager manager = (PJSipManager) context.sipManager;
        manager.registrationState = RegistrationState.REGISTERING;
        PJSUA.getInstance().register(String.valueOf(KoinJavaComponent.get(SipSettings.class).getCpInformation()),
                Preferences.getString("com.cysadex.cp.Columbus.OutboundProxy"));
    }
}

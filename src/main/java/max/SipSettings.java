package max;

import com.cysadex.pjsip.PPSData;

/** The SIP settings that provisioning gives. */
public class SipSettings {
    public PPSData ppsData;

    public String getOutboundProxy() {
        // Null when provisioning has stored no proxy.
        return Preferences.getString("com.cysadex.cp.Columbus.OutboundProxy");
    }

    public PPSData getPpsData() {
        // Null until set.
        return ppsData;
    }

    /** The account's provisioning login (its number), once logged in. */
    public Object getCpInformation() {
        return org.koin.java.KoinJavaComponent.get(AccountStore.class).getUserId();
    }

    public boolean isRegistrationFailed() {
        // Kept by SipStateHelper.publish; true only after a FAILED state.
        return Preferences.getBoolean("com.cysadex.cp.Columbus.RegistrationFailed", false);
    }
}

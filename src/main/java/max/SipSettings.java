package max;

import com.cysadex.pjsip.PPSData;

/** The SIP settings that provisioning gives. */
public class SipSettings {
    public PPSData ppsData;

    public String getOutboundProxy() {
        return Preferences.getString("com.cysadex.cp.Columbus.OutboundProxy");
    }

    public PPSData getPpsData() {
        return ppsData;
    }
}

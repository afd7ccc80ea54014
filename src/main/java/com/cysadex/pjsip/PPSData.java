/*
 * Builds the provisioning fields from one JSON object; each string field is null when its key is
 * absent, and the flag is false.
 */
package com.cysadex.pjsip;

import org.json.JSONObject;

/** The account's provisioning data from the PPS server. */
public class PPSData {
    public String refreshURL;
    public boolean requirePasswordByDefaultForScheduledMeetings;
    public String sipProxy;
    public String sipDomain;
    public String imDomain;
    public String lineType;

    public static PPSData fromJson(JSONObject json) {
        PPSData data = new PPSData();
        // optString with a null fallback keeps missing keys null rather than empty.
        data.refreshURL = json.optString("refreshURL", null);
        // A missing key reads as false.
        data.requirePasswordByDefaultForScheduledMeetings = json.optBoolean("requirePasswordByDefaultForScheduledMeetings");
        data.sipProxy = json.optString("sipProxy", null);
        data.sipDomain = json.optString("sipDomain", null);
        data.imDomain = json.optString("imDomain", null);
        data.lineType = json.optString("lineType", null);
        return data;
    }
}

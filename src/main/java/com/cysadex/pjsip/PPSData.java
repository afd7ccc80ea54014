package com.cysadex.pjsip;

/** The account's provisioning data from the PPS server. */
public class PPSData {
    public String refreshURL;
    public boolean requirePasswordByDefaultForScheduledMeetings;
}

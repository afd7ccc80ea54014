/*
 * Builds a meeting item from one JSON object with the opt getters, so a missing field gives a
 * default instead of an exception.
 */
package max;

import org.json.JSONObject;

/** A scheduled meeting as the meeting server lists it. */
public class ScheduledMeetingItem extends MeetingItem {
    public long id;
    public long meetingNumber;
    public String topic;
    public long startTime;
    public int durationMinutes;
    public boolean joinBeforeHost;
    public boolean waitingRoom;
    public String password;
    public String emailBody;
    public boolean hostVideo;
    public boolean participantVideo;
    public String timeZoneId;
    public AudioType audioType;
    public boolean recurring;
    public boolean usePmi;

    public static ScheduledMeetingItem fromJson(JSONObject json) {
        ScheduledMeetingItem item = new ScheduledMeetingItem();
        // Absent or non-numeric numbers read as 0, absent booleans as false, and absent strings as
        // the empty string.
        item.id = json.optLong("id");
        item.meetingNumber = json.optLong("meetingNumber");
        item.topic = json.optString("topic");
        item.startTime = json.optLong("startTime");
        item.durationMinutes = json.optInt("durationMinutes");
        item.joinBeforeHost = json.optBoolean("joinBeforeHost");
        item.waitingRoom = json.optBoolean("waitingRoom");
        // isNull is true both for a missing key and for an explicit JSON null, so the password is
        // null then, not the empty string optString would give.
        item.password = json.isNull("password") ? null : json.optString("password");
        item.emailBody = json.optString("emailBody");
        item.hostVideo = json.optBoolean("hostVideo");
        item.participantVideo = json.optBoolean("participantVideo");
        item.timeZoneId = json.optString("timeZoneId");
        // The number indexes AudioType in its declared order; an absent value gives 0, the first
        // constant.
        item.audioType = AudioType.values()[json.optInt("audioType")];
        item.recurring = json.optBoolean("recurring");
        item.usePmi = json.optBoolean("usePmi");
        return item;
    }
}

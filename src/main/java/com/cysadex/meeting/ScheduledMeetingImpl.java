/*
 * Holds one scheduled meeting's details as final fields and moves them across Android Parcel
 * boundaries. Instances come from the full-argument constructor, from CREATOR reading a Parcel, or
 * from a MeetingItem that must be a ScheduledMeetingItem. That last path derives some values: an
 * end time from start plus duration, a pwd value pulled from the email body into joinUrl, and an
 * audio option from the audio type ordinal. writeToParcel and CREATOR must keep one field order
 * and encoding, since the parcel carries no field names.
 */
package com.cysadex.meeting;

import android.os.Parcel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import max.Logger;
import max.MatchResult;
import max.MatchResultImpl;
import max.MeetingItem;
import max.ScheduledMeetingItem;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Parcelable implementation of {@link ScheduledMeetingInterface}.
 */
public final class ScheduledMeetingImpl implements ScheduledMeetingInterface {
    public static final ScheduledMeetingImpl.Companion Companion = new ScheduledMeetingImpl.Companion((DefaultConstructorMarker)null);
    /**
     * Used to warn when a password-protected item yields no pwd value from its email body.
     */
    public static final Logger LOG = new Logger(ScheduledMeetingImpl.class);
    /**
     * Reads fields in exactly the order writeToParcel wrote them; a byte of 1 means true and any
     * other byte means false.
     */
    public static final Creator<ScheduledMeetingImpl> CREATOR = (Creator) (new Creator() {
        @Override
        public ScheduledMeetingImpl createFromParcel(Parcel in) {
            String id = in.readString();
            String originalMeetingNumber = in.readString();
            String topic = in.readString();
            long startTime = in.readLong();
            long endTime = in.readLong();
            boolean isAutoRecorded = in.readByte() == 1;
            boolean isPrivate = in.readByte() == 1;
            String password = in.readString();
            String joinUrl = in.readString();
            boolean isPasswordProtected = in.readByte() == 1;
            boolean isVideoEnabled = in.readByte() == 1;
            boolean isWaitingRoomEnabled = in.readByte() == 1;
            String timeZoneId = in.readString();
            // The audio option travels as its constant name, so valueOf throws
            // IllegalArgumentException for a name the enum lacks.
            ScheduledMeetingInterface.AudioOption audioOption = ScheduledMeetingInterface.AudioOption.valueOf(in.readString());
            boolean isMuteOnEntry = in.readByte() == 1;
            boolean isRecurring = in.readByte() == 1;
            return new ScheduledMeetingImpl(id, originalMeetingNumber, topic, startTime, endTime, isAutoRecorded, isPrivate, password, joinUrl, isPasswordProtected, isVideoEnabled, isWaitingRoomEnabled, timeZoneId, audioOption, isMuteOnEntry, isRecurring);
        }

        @Override
        public ScheduledMeetingImpl[] newArray(int size) {
            return new ScheduledMeetingImpl[size];
        }
    });
    /**
     * All fields are final and set once in a constructor; the getters below return them unchanged.
     */
    public final String id;
    public final String originalMeetingNumber;
    public final String topic;
    public final long startTime;
    public final long endTime;
    public final boolean isAutoRecorded;
    public final boolean isPrivate;
    public final String password;
    public final String joinUrl;
    public final boolean isPasswordProtected;
    public final boolean isVideoEnabled;
    public final boolean isWaitingRoomEnabled;
    public final String timeZoneId;
    public final ScheduledMeetingInterface.AudioOption audioOption;
    public final boolean isMuteOnEntry;
    public final boolean isRecurring;

    /**
     * Stores each argument as given, with no checks; CREATOR passes the values it read straight
     * through.
     */
    public ScheduledMeetingImpl(String id, String originalMeetingNumber, String topic, long startTime, long endTime,
            boolean isAutoRecorded, boolean isPrivate, String password, String joinUrl, boolean isPasswordProtected,
            boolean isVideoEnabled, boolean isWaitingRoomEnabled, String timeZoneId,
            ScheduledMeetingInterface.AudioOption audioOption, boolean isMuteOnEntry, boolean isRecurring) {
        this.id = id;
        this.originalMeetingNumber = originalMeetingNumber;
        this.topic = topic;
        this.startTime = startTime;
        this.endTime = endTime;
        this.isAutoRecorded = isAutoRecorded;
        this.isPrivate = isPrivate;
        this.password = password;
        this.joinUrl = joinUrl;
        this.isPasswordProtected = isPasswordProtected;
        this.isVideoEnabled = isVideoEnabled;
        this.isWaitingRoomEnabled = isWaitingRoomEnabled;
        this.timeZoneId = timeZoneId;
        this.audioOption = audioOption;
        this.isMuteOnEntry = isMuteOnEntry;
        this.isRecurring = isRecurring;
    }

    /**
     * 0 means the parcel contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order and encodings here must mirror createFromParcel; inserting or reordering a write
     * shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.id);
        parcel.writeString(this.originalMeetingNumber);
        parcel.writeString(this.topic);
        parcel.writeLong(this.startTime);
        parcel.writeLong(this.endTime);
        parcel.writeByte((byte)(this.isAutoRecorded ? 1 : 0));
        parcel.writeByte((byte)(this.isPrivate ? 1 : 0));
        parcel.writeString(this.password);
        parcel.writeString(this.joinUrl);
        parcel.writeByte((byte)(this.isPasswordProtected ? 1 : 0));
        parcel.writeByte((byte)(this.isVideoEnabled ? 1 : 0));
        parcel.writeByte((byte)(this.isWaitingRoomEnabled ? 1 : 0));
        parcel.writeString(this.timeZoneId);
        // name() dereferences audioOption, so a null option makes this write throw
        // NullPointerException.
        parcel.writeString(this.audioOption.name());
        parcel.writeByte((byte)(this.isMuteOnEntry ? 1 : 0));
        parcel.writeByte((byte)(this.isRecurring ? 1 : 0));
    }

    @Override
    public boolean isRecurring() {
        return this.isRecurring;
    }

    @Override
    public String getJoinUrl() {
        return this.joinUrl;
    }

    @Override
    public boolean isPrivate() {
        return this.isPrivate;
    }

    @Override
    public ScheduledMeetingInterface.AudioOption getAudioOption() {
        return this.audioOption;
    }

    @Override
    public boolean isMuteOnEntry() {
        return this.isMuteOnEntry;
    }

    @Override
    public boolean isPasswordProtected() {
        return this.isPasswordProtected;
    }

    @Override
    public long getEndTime() {
        return this.endTime;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getOriginalMeetingNumber() {
        return this.originalMeetingNumber;
    }

    @Override
    public String getPassword() {
        return this.password;
    }

    @Override
    public long getStartTime() {
        return this.startTime;
    }

    @Override
    public String getTimeZoneId() {
        return this.timeZoneId;
    }

    @Override
    public String getTopic() {
        return this.topic;
    }

    @Override
    public boolean isVideoEnabled() {
        return this.isVideoEnabled;
    }

    @Override
    public boolean isWaitingRoomEnabled() {
        return this.isWaitingRoomEnabled;
    }

    @Override
    public boolean isAutoRecorded() {
        return this.isAutoRecorded;
    }

    /**
     * Builds from a list item; the cast throws ClassCastException unless meetingItem is a
     * ScheduledMeetingItem.
     */
    public ScheduledMeetingImpl(MeetingItem meetingItem) {
        ScheduledMeetingItem meeting = (ScheduledMeetingItem) meetingItem;
        String id = String.valueOf(meeting.id);
        String originalMeetingNumber = String.valueOf(meeting.meetingNumber);
        String topic = meeting.topic;
        long startTime = meeting.startTime;
        // Duration is converted at 60000 per minute and added to the start, so a 45-minute meeting
        // starting at 1,000,000 ends at 1,000,000 + 2,700,000 = 3,700,000.
        long endTime = meeting.durationMinutes * 60000L + startTime;
        boolean isAutoRecorded = meeting.joinBeforeHost;
        boolean isPrivate = meeting.waitingRoom;
        String password = meeting.password;
        String joinUrl = null;
        String emailBody = meeting.emailBody;
        String password3 = meeting.password;
        // The email body is searched only when the password is non-null and non-empty; otherwise
        // joinUrl stays null.
        if (!(password3 == null || password3.length() == 0)) {
            // Pick the password parameter out of the join URL in the email body.
            String pattern = "(?<=pwd=)\\S*";
            Pattern nativePattern = Pattern.compile(pattern);
            Matcher nativeMatcher;
            MatchResult result;
            nativeMatcher = nativePattern.matcher(emailBody);
            // find(0) resets the matcher and scans from the start, so only the first pwd=
            // occurrence counts; no occurrence leaves result null.
            if (!nativeMatcher.find(0)) {
                result = null;
            } else {
                result = new MatchResultImpl(nativeMatcher, emailBody);
            }

            if (result != null) {
                joinUrl = result.getValue();
            } else {
                joinUrl = null;
            }

            // Both no occurrence and an empty match, as with pwd= followed by whitespace or the
            // end of the body, log a warning but still build the object with a null or empty
            // joinUrl.
            if (joinUrl == null || joinUrl.length() == 0) {
                ScheduledMeetingImpl.LOG.warn("No password URL parameter, despite meeting having a password");
            }
        }

        // Only null counts as unprotected here, so an empty password gives true even though the
        // search above was skipped.
        boolean isPasswordProtected = meeting.password != null;
        boolean isVideoEnabled = meeting.hostVideo;
        boolean isWaitingRoomEnabled = meeting.participantVideo;
        String timeZoneId = meeting.timeZoneId;
        // VOIP_ONLY stays for a null audio type and for any ordinal except 1 and 2.
        ScheduledMeetingInterface.AudioOption audioOption = ScheduledMeetingInterface.AudioOption.VOIP_ONLY;
        MeetingItem.AudioType audioType = meeting.audioType;
        if (audioType != null) {
            // The switch relies on the AudioType declaration order, so reordering that enum
            // changes which option each type maps to.
            switch (audioType.ordinal()) {
                case 1:
                    audioOption = ScheduledMeetingInterface.AudioOption.TELEPHONE_ONLY;
                    break;
                case 2:
                    audioOption = ScheduledMeetingInterface.AudioOption.BOTH;
                    break;
            }
        }

        this.id = id;
        this.originalMeetingNumber = originalMeetingNumber;
        this.topic = topic;
        this.startTime = startTime;
        this.endTime = endTime;
        this.isAutoRecorded = isAutoRecorded;
        this.isPrivate = isPrivate;
        this.password = password;
        this.joinUrl = joinUrl;
        this.isPasswordProtected = isPasswordProtected;
        this.isVideoEnabled = isVideoEnabled;
        this.isWaitingRoomEnabled = isWaitingRoomEnabled;
        this.timeZoneId = timeZoneId;
        this.audioOption = audioOption;
        this.isMuteOnEntry = meeting.recurring;
        this.isRecurring = meeting.usePmi;
    }

    /**
     * Companion has no members; it serves only as the type of the static Companion field.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }
}

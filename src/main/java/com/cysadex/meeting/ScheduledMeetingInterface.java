/*
 * Declares the read-only view of a scheduled meeting that ScheduledMeetingImpl implements;
 * extending Parcelable lets implementations travel in Intents and Bundles.
 */
package com.cysadex.meeting;

import android.os.Parcelable;

import com.cysadex.cp.Columbus.R;

/**
 * Scheduled meeting object interface.
 */
public interface ScheduledMeetingInterface extends Parcelable {
    boolean isRecurring();

    String getJoinUrl();

    boolean isPrivate();

    ScheduledMeetingInterface.AudioOption getAudioOption();

    boolean isMuteOnEntry();

    boolean isPasswordProtected();

    long getEndTime();

    String getId();

    String getOriginalMeetingNumber();

    String getPassword();

    long getStartTime();

    String getTimeZoneId();

    String getTopic();

    boolean isVideoEnabled();

    boolean isWaitingRoomEnabled();

    boolean isAutoRecorded();

    /**
     * ScheduledMeetingImpl parcels these constants by name, so renaming one makes parcels written
     * with the old name fail to read.
     */
    public static enum AudioOption {
        VOIP_ONLY(R.string.schedule_meeting_audio_option_voip_only),
        TELEPHONE_ONLY(R.string.schedule_meeting_audio_option_telephone_only),
        BOTH(R.string.schedule_meeting_audio_option_both);

        /**
         * Resource id of the label shown for this option.
         */
        public final int stringResId;

        private AudioOption(int stringResId) {
            this.stringResId = stringResId;
        }
    }
}

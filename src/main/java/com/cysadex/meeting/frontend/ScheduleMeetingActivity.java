/*
 * Presents a form for creating or editing a scheduled meeting and submits it through a meeting
 * processor taken from a bound service. onCreate only inflates the layout and toolbar. Every form
 * field is filled in onServiceConnected, from saved state first, then the launching intent, then
 * defaults built from preferences and the current clock. The cells, the two Calendar fields and
 * audioOption hold the edited state: listeners and dialog callbacks change it, and buildMeeting
 * reads it back into a ScheduledMeetingImpl. onScheduleClicked validates the form, stores
 * preferences and calls scheduleMeeting or updateMeeting, and the processor answers through
 * onScheduleSuccess or onScheduleFailure.
 */
package com.cysadex.meeting.frontend;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.IBinder;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.cysadex.common.frontend.LoggedInActivity;
import com.cysadex.common.frontend.MaxToolbar;
import com.cysadex.cp.Columbus.R;
import com.cysadex.meeting.ScheduledMeetingImpl;
import com.cysadex.meeting.ScheduledMeetingInterface;
import com.cysadex.pjsip.PPSData;
import com.cysadex.settings.frontend.CheckboxSettingsView;
import com.cysadex.settings.frontend.SettingsView;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import max.AudioOptionClickListener;
import max.AudioOptionListener;
import max.Analytics;
import max.BrandConfig;
import max.CancelListener;
import max.ClickHandler;
import max.DateTimeUtils;
import max.Logger;
import max.MeetingError;
import max.MeetingProcessor;
import max.MeetingScheduler;
import max.NetworkState;
import max.Preferences;
import max.ProgressDialogFragment;
import max.RecurringClickListener;
import max.ServiceBinder;
import max.SipSettings;
import max.TextInputDialogFragment;
import max.TimeCellClickListener;
import max.TimeZoneClickListener;
import max.TimeZonePickerDialog;
import max.TimeSource;
import max.TopicClickListener;
import org.koin.java.KoinJavaComponent;

/**
 * Activity providing a UI for the user to schedule or edit a meeting.
 */
public final class ScheduleMeetingActivity extends LoggedInActivity implements TextInputDialogFragment.Listener, TimeZonePickerDialog.Listener, MeetingProcessor.Listener {

    public static final Logger LOG = new Logger(ScheduleMeetingActivity.class);

    /**
     * Null until onServiceConnected runs; onScheduleClicked shows MEETING_PROCESSOR_IS_NULL
     * instead of submitting while it is still null.
     */
    public MeetingProcessor mMeetingProcessor;
    /**
     * Kept because restoring the form is deferred to onServiceConnected, which needs the bundle
     * after onCreate has returned.
     */
    public Bundle mSavedInstanceState;

    public MaxToolbar mToolbar;

    // The id of the meeting being edited if this is an existing scheduled meeting. This will be null if this is a new meeting.
    public String meetingId;
    // The original meeting number of the meeting being edited.
    public String originalMeetingNumber;
    public SettingsView topicCell;
    public SettingsView startTimeCell;
    /**
     * The same instance is handed to the start cell's TimeCellClickListener and is changed in
     * place by onTimeZoneSelected; its zone ID is the one buildMeeting saves with the meeting.
     */
    public Calendar startTime;
    public SettingsView endTimeCell;
    /**
     * Shared with the end cell's TimeCellClickListener in the same way as startTime, and also
     * moved by onTimeZoneSelected.
     */
    public Calendar endTime;
    public SettingsView timeZoneCell;

    public CheckboxSettingsView recurringCell;
    public CheckboxSettingsView hostVideoCell;
    public CheckboxSettingsView participantsVideoCell;
    public CheckboxSettingsView joinBeforeHostCell;
    public CheckboxSettingsView waitingRoomCell;
    public CheckboxSettingsView usePmidCell;
    public SettingsView audioOptionCell;
    public CheckboxSettingsView passwordRequiredCell;
    public SettingsView passwordCell;

    public Button scheduleButton;

    public ProgressDialogFragment progressDialog;

    public MeetingScheduler scheduler;

    public TextInputDialogFragment topicDialog;
    public TextInputDialogFragment passwordDialog;

    /**
     * Current audio choice; buildMeeting saves it, and showAudioOptionsDialog uses its ordinal to
     * preselect the radio button.
     */
    public ScheduledMeetingInterface.AudioOption audioOption;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout and toolbar are set up here; the cells stay null until the service
        // connects, which is what buildMeeting's null checks detect.
        setContentView(R.layout.activity_schedule_meeting);
        mSavedInstanceState = savedInstanceState;
        mToolbar = (MaxToolbar) findViewById(R.id.schedule_meeting_toolbar);
        progressDialog = new ProgressDialogFragment();
        // Mask 8 leaves the boolean argument at its default
        MaxToolbar.setUpWithDefaults(mToolbar, this, R.string.schedule_meeting_activity_title, MaxToolbar.NavigationButton.CLOSE, false, 8);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Returns null if the service has not connected yet, because the cells are still unset;
        // nothing is then saved, and the next onServiceConnected falls back to the intent or to
        // defaults.
        ScheduledMeetingInterface meeting = buildMeeting();
        if (meeting != null) {
            outState.putParcelable("meeting", meeting);
        }
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        super.onServiceConnected(className, service);

        ServiceBinder sc = (ServiceBinder) service;

        mMeetingProcessor = sc.getMeetingProcessor();
        // The scheduler is needed later by onScheduleSuccess to handle the saved meeting.
        scheduler = new MeetingScheduler(this, sc);

        ScheduledMeetingInterface meeting;
        // Saved state is checked before the intent, so unsaved edits survive recreation instead of
        // being replaced by the meeting the activity was launched with.
        if ((mSavedInstanceState != null) && (mSavedInstanceState.containsKey("meeting"))) {
            meeting = mSavedInstanceState.getParcelable("meeting");
        } else if ((getIntent() != null) && (getIntent().hasExtra("meeting"))) {
            meeting = (ScheduledMeetingImpl) getIntent().getParcelableExtra("meeting");
        } else {
            // There isn't an existing meeting so we need to create one.

            // Default topic built from the user's display name and the meeting name
            Object args[] = {mProfileStore.getDisplayName(), ((BrandConfig) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BrandConfig.class), null, null)).getAmeetMeetingName()};
            String topic = getString(R.string.schedule_meeting_topic_default, args);

            // Default start and end times, rounded up to the next quarter hour.

            Calendar calendarStartTime = Calendar.getInstance();
            int minute = calendarStartTime.get(Calendar.MINUTE);
            // Rounds up to the next quarter hour, never down: 10:37 gives 15 * (2 + 1) = 45, so
            // 10:45; 10:45 gives 60, which the lenient Calendar carries over to 11:00; 10:00 gives
            // 10:15.
            calendarStartTime.set(Calendar.MINUTE, 15 * ((minute / 15) + 1));
            calendarStartTime.set(Calendar.SECOND, 0);
            long start = calendarStartTime.getTimeInMillis();

            Calendar calendarEndTime = Calendar.getInstance();
            int hour = calendarEndTime.get(Calendar.HOUR_OF_DAY);
            minute = calendarEndTime.get(Calendar.MINUTE);
            minute = 15 * ((minute / 15) + 1);
            // The end is one hour after the rounded start: at 10:37 the hour becomes 11 and the
            // minute 45, so 11:45. At 23:xx the hour 24 rolls over to the next day.
            calendarEndTime.set(Calendar.HOUR_OF_DAY, hour + 1);
            calendarEndTime.set(Calendar.MINUTE, minute);
            calendarEndTime.set(Calendar.SECOND, 0);
            long end = calendarEndTime.getTimeInMillis();

            boolean joinBeforeHost = Preferences.getBoolean("com.cysadex.cp.Columbus.AMeetOptions.JoinBeforeHost", true);
            boolean waitingRoom = Preferences.getBoolean("com.cysadex.cp.Columbus.AMeetOptions.WaitingRoom", false);

            boolean hostVideoEnabled = Preferences.getBoolean("com.cysadex.cp.Columbus.AMeetOptions.HostVideoOff", true);
            boolean participantVideoEnabled = Preferences.getBoolean("com.cysadex.cp.Columbus.AMeetOptions.ParticipantVideoOff", true);

            String timezoneID = TimeZone.getDefault().getID();

            int audioOptionSetting = Preferences.getInt("com.cysadex.cp.Columbus.AMeetOptions.AudioOption", 2);
            // The stored int is used as an index into values(), so it must be a valid ordinal;
            // onScheduleClicked writes it back with ordinal(), and the default 2 picks the third
            // option.
            ScheduledMeetingInterface.AudioOption audioOption = ScheduledMeetingInterface.AudioOption.values()[audioOptionSetting];

            // Null id and original meeting number mark this as a new meeting, which makes the
            // button read Schedule and onScheduleClicked call scheduleMeeting.
            meeting = new ScheduledMeetingImpl(null, null, topic, start, end, joinBeforeHost, waitingRoom, null, null, true, hostVideoEnabled, participantVideoEnabled, timezoneID, audioOption, false, false);
        }

        // meetingId stays null for new meetings; onScheduleSuccess relies on that to tell a new
        // meeting from an update.
        meetingId = meeting.getId();
        originalMeetingNumber = meeting.getOriginalMeetingNumber();

        scheduleButton = (Button)findViewById(R.id.schedule_button);
        scheduleButton.setText(meeting.getId() == null ? R.string.schedule_meeting_button_schedule : R.string.schedule_meeting_button_update);

        topicCell = (SettingsView)findViewById(R.id.topic_cell);
        topicCell.setValue(meeting.getTopic());
        topicCell.setOnClickListener(new TopicClickListener(this));

        timeZoneCell = (SettingsView)findViewById(R.id.time_zone_cell);
        timeZoneCell.setValue(meeting.getTimeZoneId());
        timeZoneCell.setOnClickListener(new TimeZoneClickListener(this));

        startTime = Calendar.getInstance();
        startTime.setTimeInMillis(meeting.getStartTime());
        // Millis are set before the zone, so the instant stays fixed and only its display zone
        // changes to the meeting's zone.
        startTime.setTimeZone(TimeZone.getTimeZone(meeting.getTimeZoneId()));

        startTimeCell = (SettingsView)findViewById(R.id.start_time_cell);
        startTimeCell.setValue(formatDateTime(startTime));
        startTimeCell.setOnClickListener(new TimeCellClickListener(this, startTime));

        endTime = Calendar.getInstance();
        endTime.setTimeInMillis(meeting.getEndTime());
        endTime.setTimeZone(TimeZone.getTimeZone(meeting.getTimeZoneId()));

        endTimeCell = (SettingsView)findViewById(R.id.end_time_cell);
        endTimeCell.setValue(formatDateTime(endTime));
        endTimeCell.setOnClickListener(new TimeCellClickListener(this, endTime));

        // Start, end and time zone cells are disabled while the recurring box starts checked, as
        // both use meeting.isMuteOnEntry().
        setCellsEnabled(! meeting.isMuteOnEntry());

        recurringCell = (CheckboxSettingsView)findViewById(R.id.recurring_cell);
        recurringCell.setChecked(meeting.isMuteOnEntry());
        recurringCell.setOnClickListener(new RecurringClickListener(this));

        hostVideoCell = (CheckboxSettingsView)findViewById(R.id.host_video_cell);

        participantsVideoCell = (CheckboxSettingsView)findViewById(R.id.participants_video_cell);

        joinBeforeHostCell = (CheckboxSettingsView)findViewById(R.id.join_before_host_cell);

        waitingRoomCell = (CheckboxSettingsView)findViewById(R.id.waiting_room_cell);

        usePmidCell = (CheckboxSettingsView)findViewById(R.id.use_pmid_cell);

        // The video boxes are stored inverted, and buildMeeting negates them again, so a loaded
        // value makes the same round trip back into the meeting.
        hostVideoCell.setChecked(! meeting.isVideoEnabled());
        participantsVideoCell.setChecked(! meeting.isWaitingRoomEnabled());
        joinBeforeHostCell.setChecked(meeting.isAutoRecorded());
        waitingRoomCell.setChecked(meeting.isPrivate());
        usePmidCell.setChecked(meeting.isRecurring());

        // Audio options selection
        audioOptionCell = (SettingsView)findViewById(R.id.audio_option);
        audioOption = meeting.getAudioOption();
        audioOptionCell.setValue(getString(audioOption.stringResId));
        audioOptionCell.setOnClickListener(new AudioOptionClickListener(this));

        passwordCell = (SettingsView)findViewById(R.id.meetingPassword);
        passwordRequiredCell = (CheckboxSettingsView)findViewById(R.id.meetingPasswordRequired);

        // Set up various logic for meeting password update.
        passwordRequiredCell.setOnClickListener(new ClickHandler(0, this));
        passwordCell.setOnClickListener(new ClickHandler(1, this));

        // The meeting password may either exists, be empty or be autogenerated (see the else
        // branch below) so if there is anything in meeting.getPassword() display it
        passwordRequiredCell.setChecked(meeting.isPasswordProtected());
        // The password cell is only visible while a password is required; the cell still holds its
        // value when hidden.
        passwordCell.setVisibility(meeting.isPasswordProtected() ? View.VISIBLE : View.GONE);

        // Null and empty passwords both take the generated-password path below.
        if ((meeting.getPassword() != null) && (! meeting.getPassword().isEmpty())) {
            LOG.info("This is an existing scheduled meeting so show the existing password in the UI");
            setPassword(meeting.getPassword());
            scheduleButton.setEnabled(true);
        } else {
            LOG.info("This is a new scheduled meeting so create a random 6 digit password as the default");
            // nextInt(999999) yields 0 to 999998, and %06d pads it with zeros to six digits, for
            // example 4821 becomes "004821".
            String password = String.format(Locale.getDefault(), "%06d", new SecureRandom().nextInt(999999));
            passwordCell.setValue(password);

            PPSData serviceData = ((SipSettings) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(SipSettings.class), null, null)).getPpsData();
            // Without PPS data the default is not to require a password, so the box is unchecked
            // and the generated value stays hidden.
            if ((serviceData == null) || (! serviceData.requirePasswordByDefaultForScheduledMeetings)) {
                LOG.info("Password is not required by default so uncheck the required setting");
                passwordRequiredCell.setChecked(false);
                passwordCell.setVisibility(View.GONE);
            }

            scheduleButton.setEnabled(true);
        }
    }

    @Override
    public void onTimeZoneSelected(TimeZone tz) {
        // Both calendars are moved to the new zone before the labels are redrawn, so the start,
        // end and zone cells stay consistent.
        timeZoneCell.setValue(tz.getID());
        DateTimeUtils.changeTimeZone(startTime, tz);
        DateTimeUtils.changeTimeZone(endTime, tz);
        updateTimeCells();
    }

    @Override
    public void onScheduleFailure(MeetingError error) {
        // Once finishing, the failure is only logged, so no error dialog is shown over a closing
        // activity.
        if (!isFinishing()) {
            LOG.info("Failed to schedule/edit meeting: " + error);

            progressDialog.dismiss();
            // The error is shown on the UI thread, and only while the activity is not stopped;
            // either way the schedule button is re-enabled so the user can retry.
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    ScheduleMeetingActivity scheduleMeetingActivity = ScheduleMeetingActivity.this;
                    if (!scheduleMeetingActivity.isStopped) {
                        error.show(scheduleMeetingActivity);
                    }
                    Button button = ScheduleMeetingActivity.this.scheduleButton;
                    Intrinsics.checkNotNull(button);
                    button.setEnabled(true);
                }
            });
        } else {
            LOG.info("Ignore onFailure because Activity already finishing: " + error);
        }
    }

    @Override
    public void onTextInputResult(DialogInterface dialog, String text) {
        // The two dialogs are told apart by comparing the returned dialog with the dialog each
        // fragment currently holds; a result from neither is ignored.
        if ((passwordDialog != null) && (Intrinsics.areEqual(dialog, passwordDialog.getDialog()))) {
            // The password has been changed
            passwordCell.setValue(text);
        } else if ((topicDialog != null) && (Intrinsics.areEqual(dialog, topicDialog.getDialog()))) {
            // The topic has been changed
            boolean isEmptyTopic = (text == null) || (text.length() == 0) || Pattern.matches("\\s*", text);
            // An empty or whitespace-only topic, such as "   ", disables scheduling until a real
            // topic is entered.
            scheduleButton.setEnabled(!isEmptyTopic);
            topicCell.setValue(text);
        }
    }

    @Override
    public void onScheduleSuccess(ScheduledMeetingInterface meeting) {
        if (!isFinishing()) {
            LOG.info("Success");
            progressDialog.dismiss();

            // The second argument is true only for a new meeting, because meetingId is null
            // exactly when no existing meeting was loaded.
            scheduler.onMeetingSaved(meeting, (this.meetingId == null));
            finish();
        } else {
            LOG.info("Ignore onSuccess - Activity already finishing");
        }
    }

    /**
     * Formats in the calendar's own zone, so the labels show the meeting's zone rather than the
     * device's.
     */
    public final String formatDateTime(Calendar calendar) {
        TimeZone timeZone = calendar.getTimeZone();
        long dateInMillis = calendar.getTimeInMillis();
        return DateTimeUtils.formatDateTime(this, timeZone, dateInMillis, false);
    }

    public final ScheduledMeetingInterface buildMeeting() {
        // Returns null until onServiceConnected has assigned the cells; callers after setup use
        // checkNotNull on the result.
        if ((topicCell != null) && (startTime != null) && (endTime != null) && (joinBeforeHostCell != null) && (waitingRoomCell != null) && (passwordCell != null) && (hostVideoCell != null) && (participantsVideoCell != null) && (usePmidCell != null)) {
            // An unchecked required box drops the password entirely, even if the hidden cell still
            // has a value.
            String password = (passwordRequiredCell.isChecked()) ? passwordCell.getValue() : null;

            Intrinsics.checkNotNull(audioOption);
            return new ScheduledMeetingImpl(
                    meetingId,
                    originalMeetingNumber,
                    topicCell.getValue(),
                    startTime.getTimeInMillis(),
                    endTime.getTimeInMillis(),
                    joinBeforeHostCell.isChecked(),
                    waitingRoomCell.isChecked(),
                    password,
                    null,
                    passwordRequiredCell.isChecked(),
                    !hostVideoCell.isChecked(),
                    !participantsVideoCell.isChecked(),
                    startTime.getTimeZone().getID(),
                    audioOption,
                    recurringCell.isChecked(),
                    usePmidCell.isChecked());
        } else {
            return null;
        }
    }

    public final void setPassword(String password) {
        passwordCell.setValue(password);
    }

    /**
     * Passing true as the first argument to setEnabledState for all three cells; the second
     * argument toggles whether the time settings can be edited.
     */
    public final void setCellsEnabled(boolean enabled) {
        startTimeCell.setEnabledState(true, enabled);
        endTimeCell.setEnabledState(true, enabled);
        timeZoneCell.setEnabledState(true, enabled);
    }

    /**
     * Redraws both labels from the calendars; needed after any in-place change, since the cells do
     * not observe them.
     */
    public final void updateTimeCells() {
        startTimeCell.setValue(formatDateTime(startTime));
        endTimeCell.setValue(formatDateTime(endTime));
    }

    public final void onScheduleClicked(View view) {
        // Only non-recurring meetings are checked against the clock; recurring ones may start in
        // the past.
        if (!this.recurringCell.isChecked()) {
            Calendar startTimeCal = this.startTime;
            Intrinsics.checkNotNull(startTimeCal);
            long startTimeTS = startTimeCal.getTimeInMillis();
            Calendar calendar = this.startTime;
            Intrinsics.checkNotNull(calendar);
            TimeZone timeZone = calendar.getTimeZone();
            Calendar selectedStartTime = Calendar.getInstance(timeZone);
            selectedStartTime.setTimeInMillis(startTimeTS);

            Calendar currentTime = Calendar.getInstance(TimeZone.getDefault());
            // The injected clock reads the system time
            Objects.requireNonNull((TimeSource) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(TimeSource.class), null, null));
            currentTime.setTimeInMillis(System.currentTimeMillis());
            // before compares instants, so the meeting's zone and the device zone cannot change
            // the result.
            if (selectedStartTime.before(currentTime)) {
                LOG.userAction("Warn can't schedule non-recurring meeting in the past");
                MeetingError.START_DATE_IN_THE_PAST.show(this);
                return;
            }
        }
        // A null processor and a lost network connection show the same error, and both leave the
        // button enabled.
        if ((this.mMeetingProcessor == null) || (!((NetworkState) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NetworkState.class), null, null)).isConnected())) {
            MeetingError.MEETING_PROCESSOR_IS_NULL.show(this);
            return;
        }
        // The button is disabled before dispatch to stop double submission; onScheduleFailure
        // enables it again.
        this.progressDialog.show(getSupportFragmentManager(), "");
        view.setEnabled(false);
        ScheduledMeetingInterface meeting = buildMeeting();
        Intrinsics.checkNotNull(meeting);
        // The current choices are stored as defaults for the next new meeting, with the same keys
        // and values that onServiceConnected reads.
        Preferences.putBoolean("com.cysadex.cp.Columbus.AMeetOptions.HostVideoOff", meeting.isVideoEnabled());
        Preferences.putBoolean("com.cysadex.cp.Columbus.AMeetOptions.ParticipantVideoOff", meeting.isWaitingRoomEnabled());
        ScheduledMeetingInterface.AudioOption audioOption = meeting.getAudioOption();
        Intrinsics.checkNotNull(audioOption);
        Preferences.putInt("com.cysadex.cp.Columbus.AMeetOptions.AudioOption", audioOption.ordinal());
        Preferences.putBoolean("com.cysadex.cp.Columbus.AMeetOptions.JoinBeforeHost", meeting.isAutoRecorded());
        Preferences.putBoolean("com.cysadex.cp.Columbus.AMeetOptions.WaitingRoom", meeting.isPrivate());
        // A null id means a new meeting, which is scheduled; any other id is sent as an update of
        // that meeting.
        if (meeting.getId() == null) {
            LOG.userAction("Clicked Schedule Meeting");
            ((Analytics) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(Analytics.class), null, null)).trackEvent("User Scheduled Meeting", "Password required to join", passwordRequiredCell.isChecked());
            MeetingProcessor meetingProcessor = this.mMeetingProcessor;
            Intrinsics.checkNotNull(meetingProcessor);
            meetingProcessor.scheduleMeeting(meeting, this);
            return;
        }
        LOG.userAction("Clicked Update Meeting");
        ((Analytics) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(Analytics.class), null, null)).trackEvent("User Edited Scheduled Meeting", "Password required to join", passwordRequiredCell.isChecked());
        MeetingProcessor meetingProcessor2 = this.mMeetingProcessor;
        Intrinsics.checkNotNull(meetingProcessor2);
        meetingProcessor2.updateMeeting(meeting, this);
    }

    /**
     * Builds the labels in ordinal order, so list index i matches AudioOption.values()[i].
     */
    public static final void showAudioOptionsDialog(ScheduleMeetingActivity scheduleMeetingActivity) {
        int numValues = ScheduledMeetingInterface.AudioOption.values().length;
        String[] options = new String[numValues];
        for (int i = 0; i < numValues; i++) {
            options[i] = scheduleMeetingActivity.getString(ScheduledMeetingInterface.AudioOption.values()[i].stringResId);
        }
        // The current audioOption ordinal preselects its radio button; Cancel closes the dialog
        // without changing the choice.
        new AlertDialog.Builder(new ContextThemeWrapper(scheduleMeetingActivity, R.style.dialogRadioButtons)).setTitle(scheduleMeetingActivity.getString(R.string.schedule_meeting_audio_options)).setNegativeButton(R.string.global_Cancel, CancelListener.INSTANCE).setSingleChoiceItems(options, scheduleMeetingActivity.audioOption.ordinal(), new AudioOptionListener(scheduleMeetingActivity)).show();
    }
}

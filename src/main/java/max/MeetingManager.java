/*
 * Tracks the one meeting the user is in and what became of received invitations, and carries out
 * the meeting actions that arrive as intents carrying the shared prefix. handle strips the prefix
 * and switches on the rest. Joining and leaving both go through join, which updates
 * currentMeetingId, drives ConfMgr and broadcasts a state change. Invitation outcomes are kept by
 * meeting id, so a screen opened later can ask for them again with BROADCAST_CURRENT_VALUES.
 * Results go back through an optional ResultReceiver as a MeetingResult status ordinal, and every
 * broadcast is limited to this app's package.
 */
package max;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.cysadex.meeting.frontend.MeetingInvitationActivity;
import com.zipow.videobox.confapp.ConfMgr;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's side of the meetings: the meeting the user is in (the conference engine here keeps
 * no more than that), the invitations received and how they ended, and the service's meeting
 * actions.
 */
public class MeetingManager implements MeetingService {
    public static final Logger LOG = new Logger(MeetingManager.class);
    public static final String PREFIX = "com.cysadex.cp.Columbus.meeting.";

    public final Context context;
    public final MeetingProcessor processor;
    public final NetworkState network;
    /**
     * Maps a meeting id to PENDING while its invitation is open, then to the suffix of the action
     * that ended it, such as CANCELED_MEETING or REJECTED_MEETING.
     */
    public final Map<String, String> invitations = new ConcurrentHashMap<>();
    public final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Null when not in a meeting; isInMeeting and isActive read only this field, not ConfMgr.
     */
    public String currentMeetingId;

    public MeetingManager(Context context, MeetingProcessor processor, NetworkState network) {
        this.context = context;
        this.processor = processor;
        this.network = network;
    }

    @Override
    public boolean isInMeeting(String meetingId) {
        return currentMeetingId != null && currentMeetingId.equals(meetingId);
    }

    @Override
    public boolean isInMeeting() {
        return currentMeetingId != null;
    }

    @Override
    public boolean isActive() {
        return isInMeeting();
    }

    /** Handles a meeting action sent to the service; false when the action is not one. */
    public boolean handle(Intent intent) {
        String action = intent.getAction();
        // A false result tells the caller that the intent is not a meeting action.
        if (action == null || !action.startsWith(PREFIX)) {
            return false;
        }
        String meetingId = intent.getStringExtra("meeting id");
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        // An action that has the prefix but an unknown suffix falls to default and also returns
        // false.
        switch (action.substring(PREFIX.length())) {
            case "JOIN_EXISTING_MEETING":
                // Without a network, no join is attempted and the receiver gets
                // FAILURE_NO_PROCESSOR.
                if (!network.isConnected()) {
                    reply(receiver, MeetingResult.Status.FAILURE_NO_PROCESSOR);
                } else {
                    join(meetingId);
                    reply(receiver, MeetingResult.Status.SUCCESS);
                }
                break;
            case "START_MEETING":
                String invitee = intent.getStringExtra("identifier");
                // The server call runs on the processor's executor and the join is posted back to
                // the main thread; a null id from a failed start leaves the current meeting as it
                // is.
                processor.executor.execute(() -> {
                    String started = processor.startInstantMeeting(invitee);
                    main.post(() -> {
                        if (started != null) {
                            join(started);
                        }
                    });
                });
                break;
            case "END_CURRENT_MEETING":
                // Leaving is a join with null, which calls leaveMeeting and still broadcasts the
                // state change.
                join(null);
                reply(receiver, MeetingResult.Status.SUCCESS);
                break;
            case "RETURN_TO_MEETING":
                LOG.info("Return to meeting " + currentMeetingId);
                // Does nothing when the user is not in a meeting.
                if (currentMeetingId != null) {
                    ConfMgr.getInstance().returnToMeeting(context, currentMeetingId);
                }
                break;
            case "INVITATION":
                // Recorded as PENDING before the invitation screen opens, so a
                // BROADCAST_CURRENT_VALUES from that screen sends nothing until the invitation
                // ends.
                invitations.put(meetingId, "PENDING");
                // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as a
                // service, start the screen.
                context.startActivity(new Intent(context, MeetingInvitationActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("meeting_id", meetingId)
                        .putExtra("from", intent.getStringExtra("from")));
                break;
            case "INVITATION_CANCELED":
                ended(meetingId, "CANCELED_MEETING");
                break;
            case "REJECT_MEETING":
                // The decline goes to the server in the background, and the local state changes at
                // once whatever the server answers.
                processor.decline(meetingId);
                ended(meetingId, "REJECTED_MEETING");
                break;
            case "BROADCAST_CURRENT_VALUES":
                String state = invitations.get(meetingId);
                // Only invitations that have ended are sent again, under the action named by their
                // stored state; an unknown or pending id sends nothing.
                if (state != null && !state.equals("PENDING")) {
                    broadcast(new Intent(PREFIX + state).putExtra("meeting_id", meetingId));
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /** Joins the meeting, or leaves the current one for null: the SDK's meeting screen opens or closes. */
    public void join(String meetingId) {
        LOG.info("In meeting " + meetingId);
        // Set before the ConfMgr call and the broadcast, so receivers of MEETING_STATE_CHANGE
        // already see the new value through isInMeeting.
        currentMeetingId = meetingId;
        if (meetingId != null) {
            ConfMgr.getInstance().joinMeeting(context, meetingId);
        } else {
            ConfMgr.getInstance().leaveMeeting();
        }
        broadcast(new Intent(PREFIX + "MEETING_STATE_CHANGE"));
    }

    public void ended(String meetingId, String state) {
        // The state is both stored and broadcast, so a screen that misses this broadcast can get
        // it back through BROADCAST_CURRENT_VALUES.
        invitations.put(meetingId, state);
        broadcast(new Intent(PREFIX + state).putExtra("meeting_id", meetingId));
    }

    public void broadcast(Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    public static void reply(ResultReceiver receiver, MeetingResult.Status status) {
        if (receiver != null) {
            // The status ordinal is the result code, so the receiving side must map codes back
            // using the same enum order.
            receiver.send(status.ordinal(), null);
        }
    }
}

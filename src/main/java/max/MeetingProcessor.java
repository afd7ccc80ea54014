/*
 * Talks to the meeting server over HTTP with JSON bodies. Each request runs on one shared
 * single-thread executor, so requests go out one at a time in the order they were queued. save
 * builds the body for both scheduling and updating, and request sends it and returns the response
 * text. The parsed meeting, or SERVER_ERROR, is then posted to the listener on the main thread.
 * listMeetings and decline use the same executor, while startInstantMeeting runs on whatever
 * thread calls it.
 */
package max;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cysadex.cp.Columbus.R;
import com.cysadex.meeting.ScheduledMeetingImpl;
import com.cysadex.meeting.ScheduledMeetingInterface;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * The client of the meeting server: schedules, updates and lists the user's meetings, and starts
 * instant ones. Answers arrive on the main thread.
 */
public class MeetingProcessor {
    public static final Logger LOG = new Logger(MeetingProcessor.class);

    public interface Listener {
        void onScheduleSuccess(ScheduledMeetingInterface saved);

        void onScheduleFailure(MeetingError error);
    }

    public final Context context;
    /**
     * With one worker thread, a slow request delays every later one, including the work
     * MeetingManager queues through this field.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler main = new Handler(Looper.getMainLooper());

    public MeetingProcessor(Context context) {
        this.context = context;
    }

    /** The meeting server, a setting that defaults to the brand's meeting domain. */
    public String serverUrl() {
        return Preferences.getString("com.cysadex.cp.Columbus.MeetingServerUrl",
                "https://" + context.getString(R.string.BRAND_AMEET_APP_DOMAIN));
    }

    public void scheduleMeeting(ScheduledMeetingInterface meeting, Listener listener) {
        save("POST", "/meetings", meeting, listener);
    }

    public void updateMeeting(ScheduledMeetingInterface meeting, Listener listener) {
        // Sends the same body as scheduling; only the method and the id in the path differ.
        save("PUT", "/meetings/" + meeting.getId(), meeting, listener);
    }

    public void listMeetings(Consumer<List<ScheduledMeetingInterface>> result) {
        executor.execute(() -> {
            List<ScheduledMeetingInterface> meetings = new ArrayList<>();
            try {
                JSONArray items = new JSONArray(request("GET", "/meetings", null));
                for (int i = 0; i < items.length(); i++) {
                    meetings.add(new ScheduledMeetingImpl(ScheduledMeetingItem.fromJson(items.getJSONObject(i))));
                }
            } catch (Exception e) {
                LOG.error("Listing meetings failed", e);
            }
            main.post(() -> result.accept(meetings));
        });
    }

    /** Starts an instant meeting that invites the identifier; its id, or null when the server fails. */
    public String startInstantMeeting(String invitee) {
        try {
            // Blocks on the network, so it must run off the main thread, where Android refuses
            // network calls; MeetingManager calls it on this executor. The id is read as a JSON
            // long and returned as decimal text, and a missing id or any HTTP failure gives null.
            return String.valueOf(new JSONObject(request("POST", "/meetings/instant", new JSONObject().put("invitee", invitee))).getLong("id"));
        } catch (Exception e) {
            LOG.error("Starting a meeting failed", e);
            return null;
        }
    }

    /** Tells the server that the user declined an invitation. */
    public void decline(String meetingId) {
        // A failure here is only logged; no caller is told.
        executor.execute(() -> {
            try {
                request("POST", "/meetings/" + meetingId + "/decline", new JSONObject());
            } catch (Exception e) {
                LOG.error("Declining failed", e);
            }
        });
    }

    public void save(String method, String path, ScheduledMeetingInterface meeting, Listener listener) {
        executor.execute(() -> {
            try {
                JSONObject body = new JSONObject()
                        .put("topic", meeting.getTopic())
                        .put("startTime", meeting.getStartTime())
                        .put("durationMinutes", (meeting.getEndTime() - meeting.getStartTime()) / 60000)
                        .put("timeZoneId", meeting.getTimeZoneId())
                        .put("joinBeforeHost", meeting.isAutoRecorded())
                        .put("waitingRoom", meeting.isPrivate())
                        .put("hostVideo", meeting.isVideoEnabled())
                        .put("participantVideo", meeting.isWaitingRoomEnabled())
                        .put("recurring", meeting.isMuteOnEntry())
                        .put("usePmi", meeting.isRecurring())
                        .put("password", meeting.getPassword() != null ? meeting.getPassword() : JSONObject.NULL)
                        .put("audioType", meeting.getAudioOption().ordinal());
                // The server's answer, not the meeting passed in, becomes the saved meeting, so
                // whatever the server filled in reaches the listener.
                ScheduledMeetingInterface saved = new ScheduledMeetingImpl(ScheduledMeetingItem.fromJson(new JSONObject(request(method, path, body))));
                main.post(() -> listener.onScheduleSuccess(saved));
            } catch (Exception e) {
                LOG.error("Saving meeting failed", e);
                // Every failure, whether network, HTTP status or JSON, reaches the listener as
                // SERVER_ERROR.
                main.post(() -> listener.onScheduleFailure(MeetingError.SERVER_ERROR));
            }
        });
    }

    public String request(String method, String path, JSONObject body) throws Exception {
        // Opens a new connection for each call and closes it in finally, whether the request
        // succeeds or throws.
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl() + path).openConnection();
        try {
            connection.setRequestMethod(method);
            // Only calls with a body write one; GET passes null and sends no Content-Type.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status other than 200 throws, so callers handle it the same way as a network
            // failure.
            if (connection.getResponseCode() != 200) {
                throw new IllegalStateException("Meeting server answered " + connection.getResponseCode());
            }
            return CdapStore.read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }
}

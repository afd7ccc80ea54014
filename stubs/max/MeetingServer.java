package max;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

/**
 * Stand-in for the meeting server, on this machine's loopback address: schedules (POST
 * /meetings), updates (PUT /meetings/{id}) and lists (GET /meetings) the scheduled meetings, starts instant
 * ones that invite someone (POST /meetings/instant), and records declines. Invitations to the
 * app's user go to the deliverer its starter sets. The app finds it through the setting
 * com.cysadex.cp.Columbus.MeetingServerUrl. While failing is set it answers 500.
 */
public class MeetingServer {
    public final HttpServer server;
    public final Map<Long, JSONObject> meetings = new ConcurrentHashMap<>();
    public final List<String> invited = new ArrayList<>();
    public final List<String> declined = new ArrayList<>();
    public final AtomicLong ids = new AtomicLong();
    public volatile boolean failing;
    public BiConsumer<String, String> deliverInvitation = (meetingId, from) -> { };

    public MeetingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/meetings", this::meetings);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Someone invites the app's user to a meeting. */
    public void invite(String from) {
        long id = ids.incrementAndGet();
        meetings.put(id, new JSONObject(Map.of("id", id, "topic", "Meeting with " + from)));
        deliverInvitation.accept(String.valueOf(id), from);
    }

    public void meetings(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String method = exchange.getRequestMethod();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (failing) {
            ProvisioningServer.send(exchange, 500, new JSONObject(Map.of("error", "unavailable")));
            return;
        }
        try {
            if (method.equals("GET")) {
                // The user's scheduled meetings: those with a meeting number.
                byte[] list = new JSONArray(meetings.values().stream().filter(meeting -> meeting.has("meetingNumber")).toArray())
                        .toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, list.length);
                exchange.getResponseBody().write(list);
                exchange.close();
            } else if (path.length == 3 && path[2].equals("instant")) {
                long id = ids.incrementAndGet();
                invited.add(new JSONObject(body).getString("invitee"));
                meetings.put(id, new JSONObject(Map.of("id", id, "topic", "Instant meeting")));
                ProvisioningServer.send(exchange, 200, meetings.get(id));
            } else if (path.length == 4 && path[3].equals("decline")) {
                declined.add(path[2]);
                ProvisioningServer.send(exchange, 200, new JSONObject());
            } else {
                JSONObject meeting = new JSONObject(body);
                long id = method.equals("PUT") ? Long.parseLong(path[2]) : ids.incrementAndGet();
                long number = method.equals("PUT") ? meetings.get(id).getLong("meetingNumber") : 800000000L + id;
                meeting.put("id", id).put("meetingNumber", number);
                meeting.put("emailBody", "Join: " + url() + "/j/" + number
                        + (meeting.isNull("password") ? "" : "?pwd=" + meeting.getString("password")));
                meetings.put(id, meeting);
                ProvisioningServer.send(exchange, 200, meeting);
            }
        } catch (Exception e) {
            ProvisioningServer.send(exchange, 400, new JSONObject(Map.of("error", String.valueOf(e))));
        }
    }
}

package max;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the service providers' servers, on this machine's loopback address: the branding
 * directory (CDAP: GET /cdap/sp/{id}) and the provisioning server's login
 * (POST /pps/accession/login with number and password). It knows the providers and users its
 * starter adds; the app finds it through the setting com.cysadex.cp.Columbus.CdapUrl.
 */
public class ProvisioningServer {
    public final HttpServer server;
    public final Map<String, String> providers = new ConcurrentHashMap<>();
    public final Map<String, String[]> users = new ConcurrentHashMap<>();

    public ProvisioningServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/cdap/sp/", this::provider);
        server.createContext("/pps/accession/login", this::login);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void addProvider(String id, String name) {
        providers.put(id, name);
    }

    public void addUser(String number, String password, String displayName) {
        users.put(number, new String[] {password, displayName});
    }

    public void stop() {
        server.stop(0);
    }

    public void provider(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/cdap/sp/".length());
        String name = providers.get(id);
        if (name == null) {
            send(exchange, 404, new JSONObject(Map.of("error", "NO_ENTRY_FAILURE")));
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("SPName", name);
        data.put("Provisioning", url() + "/pps");
        data.put("Server", "sip://" + id + ".sip.invalid:5061/" + id);
        data.put("Allowed", true);
        send(exchange, 200, new JSONObject(data));
    }

    public void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        String[] user = users.get(form.get("number"));
        if (user == null || !user[0].equals(form.get("password"))) {
            send(exchange, 403, new JSONObject(Map.of("error", "bad credentials")));
            return;
        }
        send(exchange, 200, new JSONObject(Map.of("mailbox", form.get("number"), "displayName", user[1])));
    }

    public static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

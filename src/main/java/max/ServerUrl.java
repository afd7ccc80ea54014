package max;

/** The service provider's server: host, port (-1 for none), path, and whether the app may use it. */
public class ServerUrl {
    public final String host;
    public final int port;
    public final String path;
    public final boolean allowed;

    /**
     * No checks: host and path may be null, and port may be any int.
     */
    public ServerUrl(String host, int port, String path, boolean allowed) {
        this.host = host;
        this.port = port;
        this.path = path;
        this.allowed = allowed;
    }

    public String getPath() {
        return path;
    }
}

/*
 * Contract for one HTTP exchange over okhttp types: join returns a Sink for a request body of
 * given length, getResult returns a Response.Builder, and createCall returns a Source for a
 * Response.
 */
package max;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealConnection;
import okio.Sink;
import okio.Source;

public interface CallSession {
    void setup(Request request);

    void start();

    void cancel();

    Response.Builder getResult(boolean expectContinue);

    Source createCall(Response response);

    void release();

    RealConnection getState();

    Sink join(Request request, long contentLength);

    long getDuration(Response response);
}

/*
 * Contract for a job that exposes an okio Sink for its request data and can be aborted.
 */
package max;

import okio.Sink;

public interface AsyncJob {
    Sink getRequest();
    void abort();
}

package max;

import java.util.concurrent.atomic.AtomicLong;

/** Ids for the helper instances of the app's process, counting from 1. */
public final class InstanceIds {
    public static final AtomicLong last = new AtomicLong();

    /**
     * The first call returns 1; concurrent callers always get distinct ids.
     */
    public static long next() {
        return last.incrementAndGet();
    }
}

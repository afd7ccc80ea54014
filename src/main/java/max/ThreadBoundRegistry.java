/*
 * Keeps one ThreadCallbackHandler per thread: current() returns the calling thread's handler,
 * creating a ThreadHandlerImpl bound to that thread and caching it on first use.
 */
package max;

public final class ThreadBoundRegistry {

    public static final ThreadBoundRegistry INSTANCE = null;

    public static final ThreadCallbackHandler current() {
        // Each thread sees only its own slot, so the check-then-set needs no locking.
        ThreadCallbackHandler result = registry.get();
        if (result == null) {
            result = new ThreadHandlerImpl(Thread.currentThread());
            registry.set(result);
        }
        return result;
    }

    public static final ThreadLocal<ThreadCallbackHandler> registry =
            new ThreadLocal<ThreadCallbackHandler>();

}

package max;

/**
 * Stand-in for a kotlinx-coroutines internal: the event loop of a thread that blocks on it.
 */
public class ThreadHandlerImpl extends ThreadCallbackHandler {
    public final Thread thread;

    public ThreadHandlerImpl(Thread thread) {
        this.thread = thread;
    }

    @Override
    public Thread getThread() {
        return thread;
    }
}

package max;

/**
 * Stand-in for a kotlinx-coroutines internal: the event loop bound to one thread.
 */
public abstract class ThreadCallbackHandler {
    public abstract Thread getThread();
}

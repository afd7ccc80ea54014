/*
 * Dispatches a coroutine exception to handlers loaded once from ExceptionHandlerServices, then
 * always to the current thread's uncaught-exception handler.
 */
package max;

import java.util.List;

import kotlin.ExceptionsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class CoroutineExceptionHandlersKt {
    /**
     * Handlers that are given every coroutine exception before it reaches the thread's handler.
     */
    public static final List<CoroutineExceptionHandler> handlers = SequencesKt.toList(SequencesKt.asSequence(ExceptionHandlerServices.load()));

    public static final void handleCoroutineException(CoroutineContext context, Throwable exception) {
        for (CoroutineExceptionHandler handler : handlers) {
            try {
                handler.handleException(context, exception);
            } catch (Throwable t) {
                Thread currentThread = Thread.currentThread();
                Thread.UncaughtExceptionHandler uncaughtExceptionHandler = currentThread.getUncaughtExceptionHandler();
                Throwable reported;
                // A handler that rethrows the very exception it was given is reported as that
                // exception alone, not wrapped.
                if (exception == t) {
                    reported = exception;
                } else {
                    reported = new RuntimeException("Exception while trying to handle coroutine exception", t);
                    ExceptionsKt.addSuppressed(reported, exception);
                }
                // Reporting a handler's failure doesn't stop the loop; later handlers still run.
                uncaughtExceptionHandler.uncaughtException(currentThread, reported);
            }
        }
        Thread currentThread = Thread.currentThread();
        // The original exception reaches the thread's handler after the loop even if a wrapped
        // failure was already reported above.
        currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, exception);
    }
}

/*
 * Tests coroutine support code. It checks how uncaught coroutine exceptions reach the
 * service-loaded handlers and the thread's handler, how context keys unwrap, how scope names
 * print, that a supervisor-style parent stays active, and that each thread gets its own callback
 * handler. RecordingHandler keeps static state because the service loader creates it outside the
 * tests; the tests reset that state before and after use.
 */
package max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.JobKt;
import org.junit.Test;

public class CoroutineInternalsTest {
    /** Loaded as a service (src/test/resources/META-INF/services). */
    public static class RecordingHandler extends kotlin.coroutines.AbstractCoroutineContextElement
            implements CoroutineExceptionHandler {
        /**
         * Static so the tests can read what the loader-created instance saw; cleared at the start
         * of the test that checks it.
         */
        static final List<Throwable> seen = new ArrayList<>();
        /**
         * When set, the handler records the exception and then throws this, to test how a failing
         * handler is reported.
         */
        static RuntimeException failWith;

        public RecordingHandler() {
            super(CoroutineExceptionHandler.Key);
        }

        @Override
        public void handleException(CoroutineContext context, Throwable exception) {
            seen.add(exception);
            if (failWith != null) {
                throw failWith;
            }
        }
    }

    /**
     * Swaps the current thread's uncaught-exception handler for one that collects throwables, runs
     * the action, and restores the old handler in finally even if the action throws.
     */
    static List<Throwable> uncaught(Runnable run) {
        List<Throwable> caught = new ArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> caught.add(e));
        try {
            run.run();
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(old);
        }
        return caught;
    }

    @Test
    public void exceptionGoesToEveryHandlerThenToTheThread() {
        RecordingHandler.seen.clear();
        RecordingHandler.failWith = null;
        Exception e = new Exception("boom");
        // The empty context holds no handler, so the exception goes to the loaded handler and
        // then, as the last report, to the thread.
        List<Throwable> caught = uncaught(() -> CoroutineExceptionHandlersKt.handleCoroutineException(EmptyCoroutineContext.INSTANCE, e));
        assertEquals(List.of(e), RecordingHandler.seen);
        assertSame(e, caught.get(caught.size() - 1));
    }

    @Test
    public void throwingHandlerIsReportedWrappedWithTheOriginalSuppressed() {
        Exception e = new Exception("boom");
        RecordingHandler.failWith = new IllegalStateException("handler");
        try {
            List<Throwable> caught = uncaught(() -> CoroutineExceptionHandlersKt.handleCoroutineException(EmptyCoroutineContext.INSTANCE, e));
            // The handler's own exception is reported wrapped, with it as the cause and the
            // original added as suppressed; the original still arrives last.
            Throwable wrapped = caught.stream().filter(t -> t.getCause() == RecordingHandler.failWith).findFirst().get();
            assertSame(e, wrapped.getSuppressed()[0]);
            assertSame(e, caught.get(caught.size() - 1));
        } finally {
            // Cleared in finally so the throwing handler cannot leak into other tests.
            RecordingHandler.failWith = null;
        }
    }

    @Test
    public void contextKeysScopesAndJobs() {
        CastingTypeKey<ContinuationInterceptor, DispatcherBase> first =
                new CastingTypeKey<ContinuationInterceptor, DispatcherBase>(ContinuationInterceptor.Key, DispatcherCast.INSTANCE) {};
        CastingTypeKey<ContinuationInterceptor, DispatcherBase> second =
                new CastingTypeKey<ContinuationInterceptor, DispatcherBase>((CoroutineContext.Key) first, DispatcherCast.INSTANCE) {};
        // A key built on another casting key must resolve to the root base key, not the
        // intermediate one.
        assertSame(ContinuationInterceptor.Key, second.baseKey);

        HandlerContextElement element = new HandlerContextElement();
        CoroutineContext context = EmptyCoroutineContext.INSTANCE.plus(element);
        assertSame(element, context.get(HandlerContextElement.KEY));
        assertEquals("CoroutineScope(coroutineContext=" + context + ")", new ContextScope(context).toString());

        // A failed child must not cancel this parent, which stays active.
        ExceptionFilterPolicy supervisor = new ExceptionFilterPolicy(null);
        CompletableJob child = JobKt.Job(supervisor);
        child.completeExceptionally(new IllegalStateException("child"));
        assertTrue(supervisor.isActive());
    }

    @Test
    public void eachThreadGetsItsOwnHandlerEveryTime() throws Exception {
        // The same thread gets the same instance on each call; another thread gets its own
        // instance bound to that thread.
        ThreadCallbackHandler mine = ThreadBoundRegistry.current();
        assertSame(mine, ThreadBoundRegistry.current());
        AtomicReference<ThreadCallbackHandler> other = new AtomicReference<>();
        Thread thread = new Thread(() -> other.set(ThreadBoundRegistry.current()));
        thread.start();
        thread.join();
        assertNotSame(mine, other.get());
        assertSame(thread, other.get().getThread());
    }
}

package max;

import kotlin.coroutines.ContinuationInterceptor;

/**
 * Stand-in for a kotlinx-coroutines internal: a coroutine dispatcher whose key derives from the
 * continuation interceptor's.
 */
public abstract class DispatcherBase extends kotlinx.coroutines.CoroutineDispatcher {
    public static final DerivedKey Key = new DerivedKey(ContinuationInterceptor.Key, DispatcherCast.INSTANCE);
}

/*
 * Passes the base key and cast function unchanged to CastingTypeKey.
 */
package max;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for a kotlinx-coroutines internal: the dispatchers' context key.
 */
public class DerivedKey extends CastingTypeKey<ContinuationInterceptor, DispatcherBase> {
    public DerivedKey(CoroutineContext.Key<ContinuationInterceptor> baseKey,
            Function1<? super CoroutineContext.Element, ? extends DispatcherBase> safeCast) {
        super(baseKey, safeCast);
    }
}

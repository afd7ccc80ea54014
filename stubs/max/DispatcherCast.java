package max;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for a kotlinx-coroutines internal: casts a context element to a dispatcher, or null.
 */
public final class DispatcherCast implements Function1<CoroutineContext.Element, DispatcherBase> {
    public static final DispatcherCast INSTANCE = new DispatcherCast();

    @Override
    public DispatcherBase invoke(CoroutineContext.Element element) {
        // Other CoroutineDispatchers give null here. The kotlinx-coroutines dispatcher key casts
        // any dispatcher.
        return element instanceof DispatcherBase ? (DispatcherBase) element : null;
    }
}

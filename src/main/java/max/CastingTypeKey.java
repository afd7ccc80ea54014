/*
 * Defines a coroutine-context key for a subtype E of element type B. It holds the base key the
 * element is stored under and a function that casts an element to E.
 */
package max;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class CastingTypeKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    public final Function1<CoroutineContext.Element, E> safeCast;
    public final CoroutineContext.Key<?> baseKey;

    public CastingTypeKey(CoroutineContext.Key<B> baseKey, Function1<? super CoroutineContext.Element, ? extends E> safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        // Unchecked cast that narrows the function's declared input and output types so it can be
        // stored in the field.
        this.safeCast = (Function1<CoroutineContext.Element, E>) (Function1) safeCast;
        // A key built on another casting key shares that key's topmost base key
        this.baseKey = baseKey instanceof CastingTypeKey ? ((CastingTypeKey) baseKey).baseKey : baseKey;
    }
}

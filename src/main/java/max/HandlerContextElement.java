/*
 * Coroutine context element carrying no data, registered under the one shared KEY so it can be
 * added to a context and looked up there.
 */
package max;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class HandlerContextElement extends AbstractCoroutineContextElement {
    public static final HandlerContextElement.Key KEY = new HandlerContextElement.Key(null);

    public HandlerContextElement() {
        super(KEY);
    }

    public static final class Key implements CoroutineContext.Key<HandlerContextElement> {
        /**
         * The marker argument is ignored; KEY passes null.
         */
        public Key(DefaultConstructorMarker marker) {
        }
    }
}

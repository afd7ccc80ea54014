/*
 * Coroutine scope that returns the context given at construction. Its toString wraps that context
 * between a "CoroutineScope(coroutineContext=" prefix, built by JsonBuilders, and a closing
 * parenthesis.
 */
package max;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

public final class ContextScope implements CoroutineScope {
    public final CoroutineContext context;

    public ContextScope(CoroutineContext context) {
        this.context = context;
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return this.context;
    }

    @Override
    public String toString() {
        StringBuilder builder = JsonBuilders.newBuilder("CoroutineScope(coroutineContext=");
        builder.append(this.context);
        builder.append(')');
        return builder.toString();
    }
}

package max;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine scope that only wraps a fixed context.
 */
public final class ea3 implements CoroutineScope {
    public final CoroutineContext d;

    public ea3(CoroutineContext d) {
        this.d = d;
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return this.d;
    }

    @Override
    public String toString() {
        StringBuilder builder = JsonBuilders.newBuilder("CoroutineScope(coroutineContext=");
        builder.append(this.d);
        builder.append(')');
        return builder.toString();
    }
}

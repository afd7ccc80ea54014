package max;

import java.io.Closeable;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

public abstract class KeyedCloseable extends DispatcherBase implements Closeable {
    // Resolves the base key of the dispatcher key together with its safe cast
    static {
        DerivedKey key = DispatcherBase.Key;
        DispatcherCast safeCast = DispatcherCast.INSTANCE;
        Intrinsics.checkNotNullParameter(key, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        if (key instanceof DerivedKey) {
            CoroutineContext.Key baseKey = key.baseKey;
        }
    }
}

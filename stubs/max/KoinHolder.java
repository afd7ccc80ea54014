package max;

import java.io.Closeable;

/**
 * Stand-in holder of the static library forms the app's files call (Koin, kotlinx-coroutines,
 * the Kotlin runtime); each hands on to the real library.
 */
public final class KoinHolder {
    public static void closeFinally(Closeable closeable, Throwable cause) {
        kotlin.io.CloseableKt.closeFinally(closeable, cause);
    }
}

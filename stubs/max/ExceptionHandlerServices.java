package max;

import java.util.Iterator;
import java.util.ServiceLoader;

import kotlinx.coroutines.CoroutineExceptionHandler;

/**
 * Stand-in for a kotlinx-coroutines internal: the coroutine exception handlers that the class
 * path provides as services.
 */
public final class ExceptionHandlerServices {
    public static Iterator<CoroutineExceptionHandler> load() {
        return ServiceLoader.load(CoroutineExceptionHandler.class,
                CoroutineExceptionHandler.class.getClassLoader()).iterator();
    }
}

package max;

import kotlin.reflect.KClass;

/**
 * Stand-in for the Kotlin runtime's class lookup under the names the app's files call; hands on
 * to kotlin.jvm.internal.Reflection.
 */
public final class Reflection {
    public static KClass getOrCreateKotlinClass(Class<?> type) {
        return kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(type);
    }

    public static KClass a(Class<?> type) {
        return kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(type);
    }
}

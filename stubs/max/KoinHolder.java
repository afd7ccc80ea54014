package max;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import java.io.Closeable;
import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.reflect.KClass;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import org.koin.core.Koin;
import org.koin.core.context.GlobalContext;
import org.koin.core.qualifier.Qualifier;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in holder of the static library forms the app's files call (Koin, kotlinx-coroutines,
 * the Kotlin runtime); each hands on to the real library. A set bit of mask means "default for
 * that argument", as in Kotlin's compiled default-argument calls.
 */
public final class KoinHolder {
    public static Koin getKoin() {
        return GlobalContext.INSTANCE.get();
    }

    public static Job launch(CoroutineScope scope, CoroutineContext context, CoroutineStart start,
            Function2 block, int mask, Object unused) {
        return BuildersKt.launch(scope,
                (mask & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context,
                (mask & 2) != 0 ? CoroutineStart.DEFAULT : start,
                block);
    }

    public static void cancel(Job job, CancellationException cause, int mask) {
        job.cancel((mask & 1) != 0 ? null : cause);
    }

    /**
     * The owner's view model of that class, made by Koin the first time and kept by the owner's
     * view model store.
     */
    public static Object resolveViewModel(ViewModelStoreOwner owner, KClass type, Qualifier qualifier, Function0 parameters) {
        Class<ViewModel> modelClass = JvmClassMappingKt.getJavaClass(type);
        return new ViewModelProvider(owner, new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> cls) {
                return (T) getKoin().getScopeRegistry().getRootScope().get(type, qualifier, parameters);
            }
        }).get(modelClass);
    }

    /** Hands on to the XMPP replacement's extension parsing. */
    public static EventExtension parseExtension(String element, String namespace, XmlPullParser parser) {
        return XmppExtensions.INSTANCE.parse(element, namespace, parser);
    }

    public static void closeFinally(Closeable closeable, Throwable cause) {
        kotlin.io.CloseableKt.closeFinally(closeable, cause);
    }
}

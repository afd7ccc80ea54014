package max;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function0;
import kotlin.reflect.KClass;
import org.koin.core.qualifier.Qualifier;
import org.koin.java.KoinJavaComponent;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in holder of the static library forms the app's files call that the served libraries
 * lack (Koin's view models, the XMPP extension parsing); each hands on to the real library.
 */
public final class KoinHolder {
    /**
     * The owner's view model of that class, made by Koin the first time and kept by the owner's
     * view model store.
     */
    public static Object resolveViewModel(ViewModelStoreOwner owner, KClass type, Qualifier qualifier, Function0 parameters) {
        Class<ViewModel> modelClass = JvmClassMappingKt.getJavaClass(type);
        return new ViewModelProvider(owner, new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> cls) {
                return (T) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(type, qualifier, parameters);
            }
        }).get(modelClass);
    }

    /** Hands on to the XMPP replacement's extension parsing. */
    public static EventExtension parseExtension(String element, String namespace, XmlPullParser parser) {
        return XmppExtensions.INSTANCE.parse(element, namespace, parser);
    }
}

/*
 * Zero-argument function that, on each invoke, asks the component's Koin root scope for a
 * ContactsWriter using the stored qualifier and parameters. Whether that returns a shared or a new
 * instance depends on the Koin definition, not on this class.
 */
package max;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

public final class KoinLazyProvider extends Lambda implements Function0 {
    public final KoinComponent component;
    public final Qualifier qualifier;
    public final Function0 parameters;

    public KoinLazyProvider(KoinComponent component, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.component = component;
        this.qualifier = null;
        this.parameters = null;
    }

    @Override
    public final Object invoke() {
        Koin koin = this.component.getKoin();
        Qualifier qualifier = this.qualifier;
        Function0 parameters = this.parameters;
        return koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ContactsWriter.class), qualifier, parameters);
    }
}

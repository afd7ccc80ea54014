/*
 * Kotlin zero-argument function that looks up NumberFormatter in the component's Koin root scope
 * each time it is invoked; ReportRecipientsDao uses it as the initializer of a lazy value.
 */
package max;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

public final class NumberFormatterFactory extends Lambda implements Function0 {

    public final KoinComponent component;
    public final Qualifier qualifier;
    public final Function0 parameters;

    public NumberFormatterFactory(
            KoinComponent component,
            Qualifier name,
            Function0 getParameters
    ) {
        super(0);
        this.component = component;
        this.qualifier = null;
        this.parameters = null;
    }

    @Override
    public final Object invoke() {
        // Lookup by NumberFormatter's Kotlin class with the stored qualifier and parameters, both
        // null as set by the constructor, so resolution is by type alone.
        return this.component.getKoin().getScopeRegistry().getRootScope()
                .get(
                        Reflection.getOrCreateKotlinClass(NumberFormatter.class),
                        this.qualifier,
                        this.parameters
                );
    }
}

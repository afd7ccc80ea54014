/*
 * Function0 that resolves a SettingsCallManagerViewModel for its ViewModelStoreOwner through
 * KoinHolder.resolveViewModel. CallManagerSettingsFragment wraps it in a lazy, so the lookup runs
 * on first use.
 */
package max;

import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import org.koin.core.qualifier.Qualifier;

public final class ViewModelInjector extends Lambda implements Function0 {

    public final ViewModelStoreOwner owner;

    public final Qualifier qualifier;

    public final Function0 parameters;

    public ViewModelInjector(ViewModelStoreOwner owner, Qualifier qualifier, Function0 parameters) {
        // Arity 0, because invoke takes no arguments.
        super(0);
        this.owner = owner;
        this.qualifier = null;
        this.parameters = null;
    }

    @Override
    public Object invoke() {
        // The view model type is given as a Kotlin class token from
        // Reflection.getOrCreateKotlinClass, together with the stored owner, qualifier and
        // parameters.
        return KoinHolder.resolveViewModel(this.owner, Reflection.getOrCreateKotlinClass(SettingsCallManagerViewModel.class), this.qualifier, this.parameters);
    }
}

package max;

import androidx.lifecycle.ViewModelStoreOwner;

/**
 * Resolves SettingsCallManagerViewModel for the owner through Koin.
 */
public final class ViewModelInjector extends LambdaBase implements Function0 {

    public final ViewModelStoreOwner owner;

    public final Qualifier qualifier;

    public final Function0 parameters;

    public ViewModelInjector(ViewModelStoreOwner owner, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.owner = owner;
        // The qualifier and parameters arguments are ignored; both fields are always null.
        this.qualifier = null;
        this.parameters = null;
    }

    @Override
    public Object c() {
        return KoinHolder.resolveViewModel(this.owner, Reflection.a(SettingsCallManagerViewModel.class), this.qualifier, this.parameters);
    }
}

/*
 * A zero-argument function that, when invoked, fetches the BrandConfig binding from the root scope
 * of the given component's Koin container, using the stored qualifier and parameters.
 * StartLoginActivity feeds it to LazyKt.lazy, so BrandConfig is resolved on the first getSettings
 * call and then cached.
 */
package com.cysadex.login.frontend;

import kotlin.jvm.internal.Reflection;
import max.BrandConfig;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

public final class SettingsLazy extends Lambda implements Function0 {
    public final KoinComponent koinComponent;
    public final Qualifier qualifier;
    public final Function0 parameters;

    @Override
    public final Object invoke() {
        Koin koin = koinComponent.getKoin();
        Qualifier qualifier = this.qualifier;
        Function0 parameters = this.parameters;
        return koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BrandConfig.class), qualifier, parameters);
    }

    public SettingsLazy(KoinComponent koinComponent, Qualifier qualifier, Function0 parameters) {
        // An arity of 0 keeps the Lambda base consistent with the no-argument invoke above.
        super(0);
        this.koinComponent = koinComponent;
        this.qualifier = null;
        this.parameters = null;
    }
}

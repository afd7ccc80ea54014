/*
 * A zero-argument function that, each time it is invoked, looks up the Platform binding in the
 * root scope of the given component's Koin container, passing the stored qualifier and parameters.
 * StartLoginActivity wraps it in a Kotlin Lazy so the lookup runs once, on first use.
 */
package com.cysadex.login.frontend;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import max.Platform;
import org.koin.core.qualifier.Qualifier;

public final class PlatformLazy extends Lambda implements Function0 {
    public final KoinComponent koinComponent;
    public final Qualifier qualifier;
    public final Function0 parameters;

    @Override
    public final Object invoke() {
        Koin koin = koinComponent.getKoin();
        Qualifier qualifier = this.qualifier;
        Function0 parameters = this.parameters;
        return koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(Platform.class), qualifier, parameters);
    }

    public PlatformLazy(KoinComponent koinComponent, Qualifier qualifier, Function0 parameters) {
        // The arity passed to Lambda is 0, which matches Function0's invoke taking no arguments.
        super(0);
        this.koinComponent = koinComponent;
        this.qualifier = null;
        this.parameters = null;
    }
}

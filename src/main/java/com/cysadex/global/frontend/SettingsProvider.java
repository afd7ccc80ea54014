/*
 * Resolves BrandConfig from the root Koin scope each time it is invoked, as a no-argument Kotlin
 * function that StandaloneActivity wraps in a lazy so the lookup happens at most once per
 * activity.
 */
package com.cysadex.global.frontend;

import kotlin.jvm.internal.Reflection;
import max.BrandConfig;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

/**
 * Looks up the BrandConfig from the root Koin scope.
 */
public final class SettingsProvider extends Lambda implements Function0 {
    public final KoinComponent component;
    public final Qualifier qualifier;
    public final Function0 parameters;

    public SettingsProvider(KoinComponent koinComponent, Qualifier qualifier2, Function0 function0) {
        // Arity 0 matches Function0: invoke takes no arguments.
        super(0);
        this.component = koinComponent;
        this.qualifier = null;
        this.parameters = null;
    }

    @Override
    public final Object invoke() {
        KoinComponent koinComponent = this.component;
        return koinComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BrandConfig.class), this.qualifier, this.parameters);
    }
}

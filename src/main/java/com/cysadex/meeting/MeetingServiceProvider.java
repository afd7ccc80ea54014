/*
 * Looks up the BrandConfig registered in the root scope of the Koin container reached through the
 * given component. MeetingUtils holds one in its meetingService Lazy, and getMeetingService casts
 * the result to BrandConfig.
 */
package com.cysadex.meeting;

import kotlin.jvm.internal.Reflection;
import max.BrandConfig;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

public final class MeetingServiceProvider extends Lambda implements Function0 {
    public final KoinComponent koinComponent;
    public final Qualifier qualifier;
    public final Function0 parameters;

    @Override
    public final Object invoke() {
        Koin koin = this.koinComponent.getKoin();
        Qualifier qualifier = this.qualifier;
        Function0 parameters = this.parameters;
        return koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BrandConfig.class), qualifier,
                parameters);
    }

    public MeetingServiceProvider(KoinComponent component, Qualifier qualifier, Function0 parameters) {
        // Arity 0 matches Function0, whose invoke takes no arguments.
        super(0);
        this.koinComponent = component;
        this.qualifier = null;
        this.parameters = null;
    }
}

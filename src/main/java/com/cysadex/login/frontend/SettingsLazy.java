package com.cysadex.login.frontend;

import max.BrandConfig;
import max.Function0;
import max.Koin;
import max.KoinComponent;
import max.LambdaBase;
import max.Qualifier;
import max.Reflection;

public final class SettingsLazy extends LambdaBase implements Function0 {
    public final KoinComponent $this$inject;
    public final Qualifier qualifier;
    public final Function0 parameters;

    @Override
    public final Object invoke() {
        Koin koin = $this$inject.getKoin();
        Qualifier qualifier = this.qualifier;
        Function0 parameters = this.parameters;
        return koin._scopeRegistry.getRootScope().get(Reflection.getOrCreateKotlinClass(BrandConfig.class), qualifier, parameters);
    }

    public SettingsLazy(KoinComponent $receiver, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.$this$inject = $receiver;
        this.qualifier = null;
        this.parameters = null;
    }
}

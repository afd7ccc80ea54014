package com.cysadex.global;

import android.app.Application;
import android.content.Context;

import max.CrashStore;

/**
 * The application: starts Koin with the app's modules.
 */
public class App extends Application {
    public static App instance;

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CrashStore.install(this);
        AppModulesKt.startAppKoin(this);
    }
}

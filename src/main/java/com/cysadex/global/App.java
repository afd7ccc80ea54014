package com.cysadex.global;

import android.app.Application;
import android.content.Context;

import com.cysadex.database.AppDatabase;

import java.util.function.Supplier;

import max.AppComponent;
import max.AppComponentImpl;
import max.Caches;
import max.CrashStore;

/**
 * The application: starts Koin with the app's modules, the app's component and caches, and the
 * one-off migration of the old mailbox database.
 */
public class App extends Application {
    public static App instance;
    public static final CallServiceContext companion = new CallServiceContext();
    public static AppComponent component;
    /** The app once it has started. */
    public final Supplier<App> holder = () -> instance;
    public App application;

    /** The app's context for code outside it. */
    public static final class CallServiceContext {
        public Context getContext() {
            return instance;
        }
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set first, since getAppContext, CallServiceContext and holder return it.
        // Before this they return null.
        instance = this;
        application = this;
        CrashStore.install(this);
        // Koin is started before the component, caches and migration are made, and before
        // AppService resolves types from it.
        AppModulesKt.startAppKoin(this);
        component = new AppComponentImpl(this);
        new Caches(this);
        AppDatabase.Companion.oneOffMigrateLegacyCosToRoom();
    }
}

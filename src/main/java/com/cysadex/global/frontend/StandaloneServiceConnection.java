/*
 * Marks the main activity as the screen-tracking source when AppService connects.
 */
package com.cysadex.global.frontend;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import kotlin.jvm.internal.Intrinsics;
import max.ScreenTracker;
import max.ServiceBinder;

public final class StandaloneServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (service instanceof ServiceBinder) ? (ServiceBinder) service : null;

        // Throws if the binder is not a ServiceBinder.
        Intrinsics.checkNotNull(binder);

        binder.getScreenTracker().setSource(ScreenTracker.Source.MAIN_ACTIVITY);
    }

    /**
     * Nothing was acquired on connect, so there is nothing to release.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}

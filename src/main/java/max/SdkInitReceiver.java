/*
 * Broadcast receiver that reads the SDK initialisation extras from the intent and forwards only
 * the initialised flag to the AppComponent. The permanent-failure flag is only logged.
 */
package max;

import android.content.Context;
import android.content.Intent;
import kotlin.jvm.internal.Intrinsics;

public final class SdkInitReceiver extends BaseBroadcastReceiver {
    public final AppComponent handler;

    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // A missing extra reads as false, which is reported as not initialised.
        boolean initialised = intent.getBooleanExtra("sdk initialised", false);
        boolean permanent = intent.getBooleanExtra("sdk permanently failed", false);
        AppComponent.LOG.info("SDK initialise intent received " + initialised + ", permament failure " + permanent + ", intent " + intent);
        this.handler.onSdkInitialised(initialised);
    }

    public SdkInitReceiver(AppComponent handler, String packageName) {
        super(packageName);
        this.handler = handler;
    }
}

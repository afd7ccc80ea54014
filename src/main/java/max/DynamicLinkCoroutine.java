/*
 * A coroutine body written as a Function2. Invoking it switches to the IO dispatcher, fetches CDAP
 * data for the service provider ID stored in Preferences, and broadcasts the result within this
 * app.
 */
package max;

import android.content.Context;
import android.content.Intent;

import com.cysadex.login.frontend.StartLoginActivity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

/**
 * Fetches the branding of the service provider a login link named, then broadcasts the outcome
 * (CdapRequestComplete, with the CdapResult ordinal).
 */
public final class DynamicLinkCoroutine implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final StartLoginActivity activity;

    public DynamicLinkCoroutine(StartLoginActivity activity, Continuation<?> completion) {
        this.activity = activity;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
        // Uses the application context, so the background work holds no reference to the
        // activity's context.
        Context context = activity.getApplicationContext();
        return BuildersKt.withContext(Dispatchers.getIO(), (ioScope, continuation) -> {
            CdapResult result = new CdapStore(context).fetch(Preferences.getString("com.cysadex.cp.Columbus.ServiceProviderID"));
            if (result == CdapResult.SUCCESS) {
                // A plain success is reported as SUCCESS_BY_LINK; every failure value passes
                // through unchanged.
                result = CdapResult.SUCCESS_BY_LINK;
            }
            // setPackage limits delivery to this app's own receivers. The result is sent as its
            // ordinal, so the order of the CdapResult constants is part of the message.
            context.sendBroadcast(new Intent("com.cysadex.cp.Columbus.CdapRequestComplete")
                    .setPackage(context.getPackageName())
                    .putExtra("CdapResult", result.ordinal()));
            return Unit.INSTANCE;
        }, completion);
    }
}

package max;

import android.content.Context;
import android.content.ContextWrapper;

import com.cysadex.pjsip.PJSUA;
import kotlin.jvm.internal.Intrinsics;

/**
 * Gives access to the application services needed to handle calls.
 */
public abstract class CallServiceContext extends ContextWrapper {
    /**
     * @param c Context to wrap.
     */
    public CallServiceContext(Context c) {
        super(c);
        Intrinsics.checkNotNullParameter(c, "context");
    }

    /**
     * The services below are provided by each concrete context.
     */
    public abstract ImProcessor getSettings();
    public abstract SipConfigProvider getAccountManager();
    public abstract CallManager getCallManager();
    public abstract NetworkMonitor getNetwork();

    /**
     * Create a new Call object.
     *
     * @param account Account associated.
     * @param number Number being dialled.
     * @param dialString Dial string of the call.
     * @param id Id for local end of call.
     * @return the new call.
     */
    public abstract SipCall newCall(
            SipAccount account, String number, CallDetails details, String dialString,
            boolean sipInvite, long id);

    public abstract PJSUA getPjsua();

    public abstract long getDuration();

    public abstract CallStorage getStorage();

    /**
     * Frees whatever the implementation holds; call it once calls are done.
     */
    public abstract void release();
}

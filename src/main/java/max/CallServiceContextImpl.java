package max;

import android.content.Context;

import com.cysadex.pjsip.PJSUA;

/**
 * The service's call context on the account side: the account sync, and no call engine of its own
 * (SipContext adds the SIP and IM side).
 */
public class CallServiceContextImpl extends CallServiceContext {
    /**
     * Only the account sync lives here; every engine getter below returns null.
     */
    public final AccountSync accountSync;

    public CallServiceContextImpl(Context context, AccountSync accountSync) {
        super(context);
        this.accountSync = accountSync;
    }

    @Override
    public ImProcessor getSettings() {
        // Callers get null here and must not assume a settings object.
        return null;
    }

    @Override
    public SipConfigProvider getAccountManager() {
        return null;
    }

    @Override
    public CallManager getCallManager() {
        return null;
    }

    @Override
    public NetworkMonitor getNetwork() {
        return null;
    }

    @Override
    public SipCall newCall(SipAccount account, String number, CallDetails details, String dialString, boolean sipInvite, long id) {
        // Always throws, so no call can start through this context.
        throw new UnsupportedOperationException("calls are made through the SIP manager");
    }

    @Override
    public PJSUA getPjsua() {
        return null;
    }

    @Override
    public long getDuration() {
        // Always 0, as this context never runs a call.
        return 0;
    }

    @Override
    public CallStorage getStorage() {
        return null;
    }

    @Override
    public void release() {
    }
}

/*
 * Owns the SIP and IM handler threads, started on construction and quit in release, plus a lazily
 * built IM processor and at most one mailbox sync thread. The methods touching the processor and
 * the mailbox thread are synchronized on this context, so concurrent starts and stops do not
 * interleave. getCallManager gives the call manager only when the SIP manager is a PJSipManager.
 */
package max;

import android.content.Context;
import android.os.HandlerThread;

import com.cysadex.pjsip.PJSUA;

/**
 * The service's call context: the SIP and IM handler threads, and the SIP manager once built.
 */
public class SipContext extends CallServiceContextImpl {
    public static final Logger logger = new Logger(SipContext.class);

    public final HandlerThread sipHandlerThread = new HandlerThread("sip");
    public final HandlerThread imHandlerThread = new HandlerThread("im");
    public final SessionState sessionState = new SessionState();
    public SetupManager sipManager;
    public ImProcessor cachedImProcessor;
    public MailboxSyncThread mailboxThread;

    public SipContext(Context context, AccountSync accountSync) {
        super(context, accountSync);
        // Both threads start here, so their loopers exist as soon as the context does.
        sipHandlerThread.start();
        imHandlerThread.start();
    }

    /** The IM processor, made when first asked for after it was dropped. */
    public synchronized ImProcessor getImProcessor() {
        if (cachedImProcessor == null) {
            cachedImProcessor = new ImProcessor(this);
        }
        return cachedImProcessor;
    }

    /** Starts the thread of the account's mailbox again, for its line type. */
    public synchronized void startMailboxThread(String number, String lineType) {
        // Stopping first keeps a single mailbox thread; the old one is only interrupted, not
        // joined, so it may still be finishing when the new one starts.
        stopMailboxThread();
        mailboxThread = new MailboxSyncThread(this, new Mailbox(number, this, new Session(lineType)),
                new CdapStore(this).getValue(CdapSetting.PROVISIONING.key));
        mailboxThread.start();
    }

    public synchronized void stopMailboxThread() {
        if (mailboxThread != null) {
            mailboxThread.interrupt();
            mailboxThread = null;
        }
    }

    public SessionState getSessionState() {
        return sessionState;
    }

    @Override
    public ImProcessor getSettings() {
        return getImProcessor();
    }

    @Override
    public CallManager getCallManager() {
        // Null for any other manager type, and when no manager is set.
        return sipManager instanceof PJSipManager ? ((PJSipManager) sipManager).callManager : null;
    }

    @Override
    public PJSUA getPjsua() {
        return PJSUA.getInstance();
    }

    @Override
    public void release() {
        // quitSafely lets messages already due run, then drops later ones.
        sipHandlerThread.quitSafely();
        imHandlerThread.quitSafely();
        stopMailboxThread();
    }
}

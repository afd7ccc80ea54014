/*
 * Runs as the app's central service: while it lives it holds the SIP, IM, meeting and work
 * components and a receiver for connectivity and unlock broadcasts. Bound clients get an AppBinder
 * that exposes the account store, SIP context, meeting manager and screen tracker, and returns
 * null for most other managers. Start intents go through handle, which offers each to the meeting
 * manager first, then routes by action to the IM handler, the SIP intent service, or both.
 * Logged-in screens register ServiceProviderListeners, which reportError notifies.
 */
package com.cysadex.engine;

import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import max.AccountStore;
import max.AccountSync;
import max.AlertManager;
import max.CallAudioManager;
import max.CallService;
import max.CallServiceContext;
import max.CallTransferWorkItem;
import max.ChatManager;
import max.ConferenceManager;
import max.ContactsManager;
import max.FilteredReceiver;
import max.DatabaseManager;
import max.HistoryManager;
import max.ImHelper;
import max.ImIntentHandler;
import max.ImProcessor;
import org.koin.java.KoinJavaComponent;
import max.Logger;
import max.MailboxCache;
import max.MailboxDatabase;
import max.MailboxManager;
import max.MeetingManager;
import max.MeetingProcessor;
import max.MeetingService;
import max.MeetingSession;
import max.NetworkManager;
import max.NetworkState;
import max.PresenceManager;
import max.ProfileStore;
import max.ScreenTracker;
import max.ServiceProviderListener;
import max.ServiceBinder;
import max.SettingsManager;
import max.SipContext;
import max.SipIntentService;
import max.SyncManager;
import max.VoicemailManager;
import max.WorkItemParameters;
import max.WorkScheduler;
import max.WorkServices;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The app's service: bound clients reach the account, call and meeting sides through its
 * binder; started with an action, it hands the intent on to the side that handles it.
 */
public class AppService extends Service {
    public static final Logger LOG = new Logger(AppService.class);
    /** The system's intents that the IM side also takes. */
    public static final List<String> IM_ACTIONS = Arrays.asList("android.net.conn.CONNECTIVITY_CHANGE",
            Intent.ACTION_USER_PRESENT, "android.intent.action.RESPOND_VIA_MESSAGE");
    /** The system's intents that the SIP side also takes. */
    public static final List<String> SIP_ACTIONS = Arrays.asList("android.net.conn.CONNECTIVITY_CHANGE",
            Intent.ACTION_MEDIA_BUTTON, Intent.ACTION_USER_PRESENT, "com.cysadex.cp.Columbus.AccRemoved");

    public AccountStore accountStore;
    public MeetingManager meetingManager;
    public final ScreenTracker screenTracker = new ScreenTracker();
    /**
     * Copy-on-write, so listeners can be added or removed from another thread or from inside a
     * callback while reportError iterates.
     */
    public final Set<ServiceProviderListener> listeners = new CopyOnWriteArraySet<>();
    public final AppBinder binder = new AppBinder();
    public SipContext sipContext;
    public SipIntentService sipIntentService;
    public ImIntentHandler imIntentHandler;
    public final WorkScheduler workScheduler = new WorkScheduler();
    public WorkItemParameters workParameters;
    public final SystemReceiver systemReceiver = new SystemReceiver();

    /**
     * Hands the system's broadcasts that the SIP and IM sides take on to the service: the headset
     * button through the manifest, connectivity changes and unlocking while the service runs.
     */
    public static class SystemReceiver extends FilteredReceiver {
        @Override
        public IntentFilter createIntentFilter() {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            return filter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The copy keeps the broadcast's action and extras but targets AppService, so
            // onStartCommand routes it like any other start intent.
            context.startService(new Intent(intent).setClass(context, AppService.class));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        systemReceiver.register(this);
        // These Koin lookups need Koin already started by the application, or they throw.
        MailboxDatabase database = KoinJavaComponent.get(MailboxDatabase.class);
        accountStore = KoinJavaComponent.get(AccountStore.class);
        // sipContext must exist before the SIP and IM handlers below, which both share this one
        // context. Its account sync is built on a mailbox cache over Koin's MailboxDatabase and
        // the system AccountManager.
        sipContext = new SipContext(this, new AccountSync(new MailboxCache(database), AccountManager.get(this)));
        workParameters = new WorkItemParameters(this, new WorkServices(this));
        sipIntentService = new SipIntentService(sipContext);
        imIntentHandler = new ImIntentHandler(sipContext, KoinJavaComponent.get(ImHelper.class));
        meetingManager = new MeetingManager(this, KoinJavaComponent.get(MeetingProcessor.class), KoinJavaComponent.get(NetworkState.class));
    }

    @Override
    public void onDestroy() {
        // The receiver registered in onCreate is unregistered and the SIP context released before
        // the service goes away.
        systemReceiver.unregister();
        sipContext.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            LOG.logIntent(intent);
            handle(intent);
        }
        // START_NOT_STICKY means that if the process is killed, the system does not recreate the
        // service on its own; it returns only when started or bound again.
        return START_NOT_STICKY;
    }

    /** Hands a start intent on to the side that handles its action. */
    public void handle(Intent intent) {
        // The meeting manager sees every intent first; when it reports the intent handled, no
        // other side gets it.
        if (meetingManager.handle(intent)) {
            return;
        }
        String action = intent.getAction();
        // IM takes any action with the im. prefix or listed in IM_ACTIONS. Actions also in
        // SIP_ACTIONS fall through to the SIP checks, so a connectivity change or USER_PRESENT
        // reaches both queues while RESPOND_VIA_MESSAGE reaches IM only.
        if (action != null && (action.startsWith("com.cysadex.cp.Columbus.im.") || IM_ACTIONS.contains(action))) {
            imIntentHandler.enqueue(intent);
            if (!SIP_ACTIONS.contains(action)) {
                return;
            }
        }
        // LOGGED_IN also starts with the call. prefix, so besides scheduling the call transfer
        // work item it is queued to the SIP side below.
        if ("com.cysadex.cp.Columbus.call.LOGGED_IN".equals(action)) {
            workScheduler.submit(new CallTransferWorkItem(workParameters));
        }
        // For example, ACTION_MEDIA_BUTTON matches only SIP_ACTIONS and reaches the SIP queue. A
        // null or unknown action matches nothing and ends in the warning.
        if (action != null && (action.startsWith("com.cysadex.cp.Columbus.call.") || action.startsWith("com.cysadex.cp.Columbus.pjsip.")
                || SIP_ACTIONS.contains(action))) {
            sipIntentService.enqueue(intent);
            return;
        }
        LOG.warn("No handler for " + intent.getAction());
    }

    /** Tells the logged-in screens that provisioning failed (0: the user may not use the app). */
    public void reportError(int errorId) {
        // Each registered listener gets the error in turn; with none registered, nothing happens.
        for (ServiceProviderListener listener : listeners) {
            listener.onError(errorId);
        }
    }

    /** The service's binder. Managers the service does not run are null. */
    public class AppBinder extends Binder implements ServiceBinder {
        @Override
        public ProfileStore getFaService() {
            // The account store is what bound screens take as their ProfileStore.
            return accountStore;
        }

        @Override
        public CallServiceContext getContextService() {
            return sipContext;
        }

        @Override
        public MeetingService getG11Service() {
            return meetingManager;
        }

        @Override
        public MeetingSession getMeetingSession() {
            return meetingManager;
        }

        @Override
        public MeetingManager getMeetingManager() {
            return meetingManager;
        }

        @Override
        public MeetingProcessor getMeetingProcessor() {
            return meetingManager.processor;
        }

        @Override
        public ScreenTracker getScreenTracker() {
            return screenTracker;
        }

        @Override
        public void addServiceListener(ServiceProviderListener listener) {
            // The set holds each listener once, so adding the same one twice keeps a single entry
            // and one removeServiceListener call drops it.
            listeners.add(listener);
        }

        @Override
        public void removeServiceListener(ServiceProviderListener listener) {
            listeners.remove(listener);
        }

        @Override
        public ContactsManager getContactsManager() {
            return null;
        }

        @Override
        public CallService getCallService() {
            return null;
        }

        @Override
        public MailboxManager getMailboxManager() {
            return null;
        }

        @Override
        public SyncManager getSyncManager() {
            return null;
        }

        @Override
        public PresenceManager getPresenceManager() {
            return null;
        }

        @Override
        public AlertManager getAlertManager() {
            return null;
        }

        @Override
        public HistoryManager getHistoryManager() {
            return null;
        }

        @Override
        public SettingsManager getSettingsManager() {
            return null;
        }

        @Override
        public CallAudioManager getCallAudioManager() {
            return null;
        }

        @Override
        public DatabaseManager getDatabaseManager() {
            return null;
        }

        @Override
        public ImProcessor getImProcessor() {
            // The IM processor comes from the SIP context rather than from a field of the service.
            return sipContext.getImProcessor();
        }

        @Override
        public ChatManager getChatManager() {
            return null;
        }

        @Override
        public VoicemailManager getVoicemailManager() {
            return null;
        }

        @Override
        public ConferenceManager getConferenceManager() {
            return null;
        }

        @Override
        public NetworkManager getNetworkManager() {
            return null;
        }
    }
}

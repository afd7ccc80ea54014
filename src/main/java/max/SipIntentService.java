/*
 * Routes incoming intents to the current SIP manager and creates one on demand. When the shared
 * SipContext has no manager and the intent is a login, or stored settings already hold CP
 * information, the call-mode configuration decides which manager to build. It builds either a
 * PJSIP-based manager, wiring its call manager, phone-state listener, wake and Wi-Fi locks,
 * registration helper and service binding, or a native-voice manager. The action string then
 * selects at most one handler method on that manager. Intents that arrive with no live manager are
 * logged and dropped, and dependencies come from the Koin root scope.
 */
package max;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;

import androidx.core.content.ContextCompat;

import com.cysadex.engine.AppService;
import com.cysadex.pjsip.PJSUA;
import com.cysadex.pjsip.PPSData;

import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.Reflection;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.java.KoinJavaComponent;

/**
 * Built on the looper of the context's SIP handler thread, which is also the looper handed to the
 * call and PJSIP managers created below.
 */
@SuppressLint("HandlerLeak")
public final class SipIntentService extends ImHandlerBase implements KoinComponent {
    public static final Logger logger = new Logger(SipIntentService.class);
    public final CallServiceContext context;

    /**
     * The context must be a SipContext; any other CallServiceContext fails the cast with
     * ClassCastException.
     */
    public SipIntentService(CallServiceContext context) {
        super(((SipContext) context).sipHandlerThread.getLooper());
        this.context = context;
    }

    /**
     * Settings are fetched from the Koin root scope on the first getValue and cached after that;
     * NONE mode adds no locking around that first lookup.
     */
    public final Lazy<SipSettings> settingsLazy = LazyKt.lazy(
            LazyThreadSafetyMode.NONE,
            () -> (SipSettings) getKoin().getScopeRegistry().getRootScope().get(
                    Reflection.getOrCreateKotlinClass(SipSettings.class), null, null)
    );

    @Override
    public void onHandleIntent(Intent intent) {
        // Action may be null; it is logged as it is and later makes the dispatch return without
        // doing anything.
        String action = intent.getAction();
        JsonBuilders.logJoined("Intent with action ", action, logger);

        SetupManager sipManager = ((SipContext) this.context).sipManager;
        if (sipManager == null) {
            logger.debug(String.format("onHandleIntent: when no SipManager: %s", intent));
            // If we don't currently have a sip manager, and we've just logged in, or have enough
            // sip information in our settings to get one, then create a new one.
            if ("com.cysadex.cp.Columbus.call.LOGGED_IN".equals(action) ||
                    settingsLazy.getValue().getCpInformation() != null) {
                logger.debug("Create a new SipManager");
                SipContext sipContext = (SipContext) this.context;
                // A manager only comes into being while LoginState reports a logged-in user, so a
                // LOGGED_IN intent alone is not enough.
                if (sipContext.sipManager == null && LoginState.isLoggedIn()) {
                    // PJSIP is used unless native voice is forced or VoIP isn't supported
                    if (!((CallModeConfig) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(
                                    Reflection.getOrCreateKotlinClass(CallModeConfig.class), null, null))
                                    .isNativeVoiceForced()
                            && ((CallModeConfig) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(
                                    Reflection.getOrCreateKotlinClass(CallModeConfig.class), null, null))
                                    .isVoipSupported()) {
                        // Example: native voice not forced and VoIP supported takes this branch,
                        // while forced native voice takes the other branch even when VoIP is
                        // supported.
                        SipContext.logger.debug("Create PJSipManager");
                        Looper looper = sipContext.sipHandlerThread.getLooper();
                        // One Handler on the SIP thread is shared by the call manager and the
                        // PJSIP manager, so work they post runs on the same looper as this
                        // service.
                        Handler handler = new Handler(looper);
                        CallManager callManager = new CallManager(sipContext, handler);
                        PJSipManager pjSipManager = new PJSipManager(sipContext, handler);
                        // Stored in the context before the rest of the setup, so the instance is
                        // reachable through sipContext even if a later step throws.
                        sipContext.sipManager = pjSipManager;
                        pjSipManager.callManager = callManager;
                        pjSipManager.diagnostics.eventLog.add("Service Started");
                        pjSipManager.stateHelper = new SipStateHelper(pjSipManager.context);
                        pjSipManager.callFeatures = (CallFeatures) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(
                                Reflection.getOrCreateKotlinClass(CallFeatures.class), null, null);
                        // From here on, call-state changes from the telephony service reach the
                        // manager's listener.
                        pjSipManager.telephonyManager.listen(
                                pjSipManager.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

                        PowerManager powerManager = Objects.requireNonNull(
                                ContextCompat.getSystemService(pjSipManager.context, PowerManager.class));
                        // The partial wake lock is only created here, not acquired.
                        pjSipManager.wakeLock =
                                powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, PJSipManager.TAG);

                        Context applicationContext = pjSipManager.context.getApplicationContext();
                        WifiManager wifiManager = Objects.requireNonNull(
                                ContextCompat.getSystemService(applicationContext, WifiManager.class));
                        WifiManager.WifiLock wifiLock =
                                wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, PJSipManager.TAG);
                        // The full Wi-Fi lock is held from creation, while the high-performance
                        // lock below is only created.
                        wifiLock.acquire();
                        pjSipManager.wifiLock = wifiLock;
                        pjSipManager.highPerfWifiLock =
                                wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, PJSipManager.TAG);

                        pjSipManager.context.getSessionState().reset();
                        pjSipManager.registrationHelper =
                                new SipRegistrationHelper(pjSipManager.context);
                        pjSipManager.startMonitoring();
                        // Initial registration state comes from the persisted failure flag: true
                        // gives FAILED, otherwise INACTIVE, and no registration is attempted here.
                        pjSipManager.registrationState = pjSipManager.getSettings().isRegistrationFailed()
                                ? RegistrationState.FAILED
                                : RegistrationState.INACTIVE;
                        // Without CP information nothing PJSUA-related starts yet. With it,
                        // missing PPS data is requested first, while cached PPS data lets PJSUA be
                        // initialised, configured if present and given that data at once.
                        if (pjSipManager.getSettings().getCpInformation() != null) {
                            PPSData ppsData = pjSipManager.getSettings().getPpsData();
                            if (ppsData == null) {
                                PJSipManager.logger.debug("Have CP information but no PPS data - get some");
                                pjSipManager.requestPpsData(null);
                            } else {
                                pjSipManager.initPjsua();
                                PJSUA pjsua = pjSipManager.getPjsua();
                                // getPjsua can return null after initPjsua; configuration is then
                                // skipped, but the PPS data is still applied.
                                if (pjsua != null) {
                                    pjsua.configure();
                                }
                                pjSipManager.applyPpsData(ppsData);
                            }
                        }
                        // The bind result is kept in serviceBound; BIND_AUTO_CREATE starts
                        // AppService if it is not already running.
                        pjSipManager.serviceBound = pjSipManager.context.bindService(
                                new Intent(pjSipManager.context, AppService.class),
                                pjSipManager.serviceConnection,
                                Context.BIND_AUTO_CREATE);
                    } else {
                        SipContext.logger.debug("Create NativeVoiceSipManager");
                        // The native-voice manager is built from the context alone, with none of
                        // the locks, listeners or bindings above.
                        sipContext.sipManager = new NativeVoiceSipManager(sipContext);
                    }
                } else {
                    SipContext.logger.debug("Not creating a new SipManager as already have one or not logged in");
                }
                // Takes whatever manager the context now holds, which is still null when the user
                // is not logged in.
                sipManager = sipContext.sipManager;
            }
        }

        // A manager that reports itself destroyed is treated like a missing one and falls through
        // to the warning below.
        if (sipManager != null && !sipManager.isDestroyed()) {
            // A null action cannot be switched on, so such intents end here silently.
            if (action != null) {
                switch (action) {
                    case "com.cysadex.cp.Columbus.call.ANSWER_CALL":
                        // Answer and return-to-call intents are also logged in full before
                        // dispatch.
                        logger.logIntent(intent);
                        sipManager.onAnswerCall(intent);
                        return;
                    case "com.cysadex.cp.Columbus.call.BACKGROUND_CALL":
                        sipManager.onBackgroundCall(intent);
                        return;
                    case "android.intent.action.MEDIA_BUTTON":
                        sipManager.onMediaButton(intent);
                        return;
                    case "com.cysadex.cp.Columbus.call.CONTINUE_POSTDIAL":
                        sipManager.onContinuePostdial(intent);
                        return;
                    case "com.cysadex.cp.Columbus.call.CALL_HOLD":
                        sipManager.onCallHold(intent);
                        return;
                    case "com.cysadex.cp.Columbus.call.CALL":
                        sipManager.onCall(intent);
                        return;
                    case "com.cysadex.cp.Columbus.pjsip.CALL_STATE":
                        sipManager.onCallState(intent);
                        return;
                    case "com.cysadex.cp.Columbus.call.ATTENDED_CALL_TRANSFER":
                        sipManager.onAttendedCallTransfer(intent);
                        return;
                    case "android.net.conn.CONNECTIVITY_CHANGE":
                        sipManager.onConnectivityChange();
                        return;
                    case "com.cysadex.cp.Columbus.call.RESOLVE_CALLS":
                        sipManager.onResolveCalls(intent);
                        return;
                    case "com.cysadex.cp.Columbus.call.FOREGROUND_CALL":
                        sipManager.onForegroundCall(intent);
                        return;
                    case "com.cysadex.cp.Columbus.call.GET_PPS_CONFIG":
                        logger.debug("Intent to get PPS config");
                        sipManager.onGetPpsConfig();
                        return;
                    case "com.cysadex.cp.Columbus.call.HANGUP":
                        sipManager.onHangup(intent);
                        return;
                    case "com.cysadex.cp.Columbus.call.REJECT":
                        sipManager.onReject(intent);
                        return;
                    case "com.cysadex.cp.Columbus.call.HANGUP_ALL_CALLS":
                        sipManager.onHangupAllCalls();
                        return;
                    case "com.cysadex.cp.Columbus.pjsip.INCOMING_CALL":
                        sipManager.onIncomingCall(intent);
                        return;
                    // Both actions go to the same onUnhandled method.
                    case "com.cysadex.cp.Columbus.call.KICK_REGISTER":
                    case "android.intent.action.USER_PRESENT":
                        sipManager.onUnhandled();
                        return;
                    // A LOGGED_IN intent that just caused the manager to be created above is still
                    // forwarded here, so the new manager also receives it.
                    case "com.cysadex.cp.Columbus.call.LOGGED_IN":
                        sipManager.onLoggedIn(intent);
                        return;
                    case "com.cysadex.cp.Columbus.call.MERGE_CALLS":
                        sipManager.onMergeCalls(intent);
                        return;
                    case "com.cysadex.cp.Columbus.call.MUTE":
                        sipManager.onMute(intent);
                        return;
                    case "com.cysadex.cp.Columbus.AccRemoved":
                        sipManager.onAccRemoved(intent);
                        return;
                    case "com.cysadex.cp.Columbus.pjsip.MEDIA_STATE":
                        sipManager.onMediaState(intent);
                        return;
                    case "com.cysadex.cp.Columbus.call.REGISTER":
                        logger.debug("Intent to Register");
                        // The optional registration_log extra only adds a log line; registration
                        // proceeds whether or not it is present.
                        String reason = intent.getStringExtra("registration_log");
                        if (reason != null) {
                            JsonBuilders.logJoined("Register due to: ", reason, logger);
                        }

                        sipManager.onRegister();
                        return;
                    case "com.cysadex.cp.Columbus.pjsip.REG_STATE":
                        sipManager.onRegState(intent);
                        return;
                    case "com.cysadex.cp.Columbus.call.RETURN_TO_CALL":
                        logger.logIntent(intent);
                        sipManager.onReturnToCall(intent);
                        return;
                    case "com.cysadex.cp.Columbus.call.SWITCH_CALL":
                        sipManager.onSwitchCall(intent);
                        return;
                    case "com.cysadex.cp.Columbus.call.UNREGISTER":
                        // The flag tells the manager whether to also clear PPS data: false here,
                        // true for the next action.
                        sipManager.unregister(false);
                        return;
                    case "com.cysadex.cp.Columbus.call.UNREGISTER_AND_CLEAR_PPS_DATA":
                        sipManager.unregister(true);
                        return;
                    case "com.cysadex.cp.Columbus.pjsip.TRANS_CONNECTED":
                        sipManager.onTransConnected(intent);
                        return;
                    case "com.cysadex.cp.Columbus.pjsip.TRANS_FAIL":
                        sipManager.onTransFail();
                        return;
                    // Unknown actions are ignored without logging.
                    default:
                        return;
                }
            }
            return;
        }

        // Reached when no manager exists or it is destroyed; the intent is neither retried nor
        // queued.
        logger.warn(String.format("Throw away intent with action %s since no SipManager", action));
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }
}

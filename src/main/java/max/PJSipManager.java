/*
 * Drives VoIP calling for the service. Call actions arriving as intents are carried out on the
 * process-wide SIP stack, while the call manager's maps keep each call's state, number and pending
 * post-dial digits. Registration starts at onLoggedIn: it either fetches the account's
 * provisioning data over HTTP and registers in applyPpsData, or registers at once if that data is
 * already held. Work that starts on other threads, such as the provisioning answer and the
 * telephony callback, is posted to the handler before it touches the stack. Registration outcomes
 * are published through the state helper.
 */
package max;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;

import com.cysadex.cp.Columbus.R;
import com.cysadex.engine.AppService;
import com.cysadex.pjsip.PJSUA;
import com.cysadex.pjsip.PPSData;

import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The VoIP SIP manager: registers the account at the provisioned proxy and carries out the call
 * actions through the SIP stack; the stack's reports keep the call list and registration state.
 */
public class PJSipManager extends SetupManager {
    public static final String TAG = "PJSipManager";
    public static final Logger logger = new Logger(PJSipManager.class);

    public final SipContext context;
    public final Handler handler;
    /**
     * The constructor does not set this, so it must be assigned before any call handler or the
     * phone-state listener runs.
     */
    public CallManager callManager;
    public final Diagnostics diagnostics = new Diagnostics();
    public SipStateHelper stateHelper;
    public CallFeatures callFeatures;
    public final TelephonyManager telephonyManager;
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;
    public WifiManager.WifiLock highPerfWifiLock;
    public SipRegistrationHelper registrationHelper;
    /**
     * onUnhandled registers again unless this is REGISTERED.
     */
    public RegistrationState registrationState = RegistrationState.INACTIVE;
    public boolean serviceBound;

    /** Holds a native call's start against the VoIP call in progress: it is put on hold. */
    public final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String number) {
            // CALL_STATE_OFFHOOK means a native call is dialling or in progress. The hold is
            // posted so the stack is driven from the handler's thread, not the telephony callback.
            Integer active = callManager.activeCall();
            if (state == TelephonyManager.CALL_STATE_OFFHOOK && active != null) {
                handler.post(() -> getPjsua().hold(active, true));
            }
        }
    };

    /** Keeps the service running while the manager lives. */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public PJSipManager(SipContext context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.telephonyManager = context.getSystemService(TelephonyManager.class);
    }

    /** What the manager has seen, for diagnostics. */
    public static class Diagnostics {
        public final List<String> eventLog = new ArrayList<>();
    }

    public SipSettings getSettings() {
        return KoinJavaComponent.get(SipSettings.class);
    }

    public void startMonitoring() {
        // Records one entry with the network state at the moment of the call.
        diagnostics.eventLog.add("Network " + (KoinJavaComponent.get(NetworkState.class).isConnected() ? "up" : "down"));
    }

    public void initPjsua() {
        // The stack is created once, with the application context, and every later call reuses it.
        if (PJSUA.getInstance() == null) {
            PJSUA.instance = new PJSUA(context.getApplicationContext());
        }
    }

    public PJSUA getPjsua() {
        // This is null until initPjsua has run, which is why unregister checks it.
        return PJSUA.getInstance();
    }

    /**
     * Asks the provisioning server for the account's SIP data, then applies it. An error answer's
     * message is kept for the logged-in screen, which the service's listeners tell.
     */
    public void requestPpsData(Object reason) {
        logger.debug("Request PPS data: " + reason);
        // The base URL and number are read on the calling thread. With a base B and number
        // 5551234, the request goes to B/config?number=5551234.
        String provisioning = new CdapStore(context).getValue(CdapSetting.PROVISIONING.key);
        Object number = getSettings().getCpInformation();
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(provisioning + "/config?number=" + number).openConnection();
                int status = connection.getResponseCode();
                if (status != 200) {
                    // The "error" field is optional, so only a present one replaces the stored
                    // message.
                    String message = new JSONObject(CdapStore.read(connection.getErrorStream())).optString("error", null);
                    logger.warn("PPS request failed: " + status + " " + message);
                    if (message != null) {
                        Preferences.putString("com.cysadex.cp.Columbus.ErrorMessage", message);
                    }
                    // reportError runs on the main thread. This cast requires the base context to
                    // be the AppService.
                    new Handler(Looper.getMainLooper()).post(() -> ((AppService) context.getBaseContext()).reportError(status));
                    return;
                }
                PPSData data = PPSData.fromJson(new JSONObject(CdapStore.read(connection.getInputStream())));
                // Network and JSON errors only reach the log below, so reportError is not called
                // for them.
                handler.post(() -> applyPpsData(data));
            } catch (Exception e) {
                logger.error("PPS request failed", e);
            }
        });
    }

    public void applyPpsData(PPSData ppsData) {
        // The stack must exist before configure, and configure must come before register.
        getSettings().ppsData = ppsData;
        if (KoinJavaComponent.get(SettingsStore.class).isPending()) {
            // A pending VoIP setup becomes enabled, and pending is cleared, on the first data
            // applied.
            Preferences.putBoolean("com.cysadex.cp.Columbus.VoipEnabled", true);
            Preferences.putBoolean("com.cysadex.cp.Columbus.VoipPending", false);
        }
        Preferences.putString("com.cysadex.cp.Columbus.OutboundProxy", ppsData.sipProxy);
        initPjsua();
        getPjsua().configure();
        registrationHelper.register();
        context.startMailboxThread(String.valueOf(getSettings().getCpInformation()), ppsData.lineType);
        // IM signs in with the IM domain that the PPS data give.
        KoinJavaComponent.get(ImHelper.class).notifyLoggedIn(context);
    }

    public static int callId(Intent intent) {
        // A missing extra gives -1.
        return intent.getIntExtra("call id", -1);
    }

    /** Dials the number; digits after a comma wait for CONTINUE_POSTDIAL. */
    @Override
    public void onCall(Intent intent) {
        // With limit 2 only the first comma splits. "5551234,99#" dials 5551234 and keeps "99#".
        // "1,2,3" keeps "2,3" for later.
        String[] number = intent.getStringExtra("number").split(",", 2);
        // The numbers and post-dial maps are keyed by the id the stack returns, and the new call
        // becomes the foreground one.
        int id = getPjsua().makeCall(number[0]);
        callManager.numbers.put(id, number[0]);
        if (number.length > 1) {
            callManager.postDial.put(id, number[1]);
        }
        callManager.foregroundCall = id;
    }

    @Override
    public void onContinuePostdial(Intent intent) {
        // remove sends the digits at most once; a call with none stored does nothing.
        String digits = callManager.postDial.remove(callId(intent));
        if (digits != null) {
            getPjsua().dialDtmf(callId(intent), digits);
        }
    }

    @Override
    public void onAnswerCall(Intent intent) {
        getPjsua().answer(callId(intent));
        callManager.foregroundCall = callId(intent);
    }

    @Override
    public void onReject(Intent intent) {
        getPjsua().hangup(callId(intent));
    }

    @Override
    public void onHangup(Intent intent) {
        getPjsua().hangup(callId(intent));
    }

    @Override
    public void onHangupAllCalls() {
        // The loop runs over a copy, so changes to states during it do not break the iteration.
        for (Integer id : new ArrayList<>(callManager.states.keySet())) {
            getPjsua().hangup(id);
        }
    }

    @Override
    public void onCallHold(Intent intent) {
        // A missing extra holds the call; false resumes it.
        getPjsua().hold(callId(intent), intent.getBooleanExtra("hold", true));
    }

    @Override
    public void onMute(Intent intent) {
        callManager.muted = intent.getBooleanExtra("mute", true);
        getPjsua().setMuted(callManager.muted);
    }

    @Override
    public void onMergeCalls(Intent intent) {
        List<Integer> calls = new ArrayList<>(callManager.states.keySet());
        // The first two calls in the map's iteration order are joined; with fewer than two nothing
        // happens.
        if (calls.size() >= 2) {
            getPjsua().conference(calls.get(0), calls.get(1));
        }
    }

    /** Puts the active call on hold and takes the held one back. */
    @Override
    public void onSwitchCall(Intent intent) {
        // The active call is read before anything is resumed, so the call put on hold below is the
        // one active before the switch.
        Integer active = callManager.activeCall();
        for (Integer id : new ArrayList<>(callManager.states.keySet())) {
            if ("HELD".equals(callManager.states.get(id))) {
                getPjsua().hold(id, false);
                // Every held call is resumed, and the last one resumed becomes the foreground
                // call.
                callManager.foregroundCall = id;
            }
        }
        if (active != null) {
            getPjsua().hold(active, true);
        }
    }

    @Override
    public void onAttendedCallTransfer(Intent intent) {
        // A missing target id gives -1.
        getPjsua().transfer(callId(intent), intent.getIntExtra("target call id", -1));
    }

    /** A ringing call that is answered, rejected or ends takes its notification with it. */
    @Override
    public void onCallState(Intent intent) {
        // The state is checked before onState updates it, so the code still sees whether the call
        // was ringing.
        if ("INCOMING".equals(callManager.states.get(callId(intent)))) {
            NotificationHelper.cancelNotification(context, NotificationType.INCOMING_CALL.id);
        }
        callManager.onState(intent);
    }

    /** Shows the caller's number with Answer and Reject, which go to the service. */
    @Override
    public void onIncomingCall(Intent intent) {
        // Marking the call INCOMING lets onCallState and onMediaButton recognise it while it
        // rings.
        callManager.states.put(callId(intent), "INCOMING");
        callManager.numbers.put(callId(intent), intent.getStringExtra("from"));
        logger.info("Incoming call " + callId(intent));
        // The notification id is fixed, so a second ringing call replaces the first one's
        // notification. Tapping it opens the app's launch activity.
        NotificationHelper.showNotification(context, NotificationType.INCOMING_CALL.id, context.getString(R.string.incoming_call),
                intent.getStringExtra("from"), context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()),
                true, NotificationCompat.CATEGORY_CALL,
                callAction(R.string.answer_call, "ANSWER_CALL", callId(intent)), callAction(R.string.reject_call, "REJECT", callId(intent)));
    }

    NotificationCompat.Action callAction(int title, String action, int id) {
        // The request code is the call id and the action differs per button. Answer and Reject for
        // one call, and the buttons of different calls, therefore stay separate PendingIntents.
        Intent intent = new Intent(context, AppService.class).setAction("com.cysadex.cp.Columbus.call." + action).putExtra("call id", id);
        return new NotificationCompat.Action(0, context.getString(title),
                PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    @Override
    public void onMediaState(Intent intent) {
        // For example, call 3 with active media logs "Media 3 active".
        diagnostics.eventLog.add("Media " + callId(intent) + (intent.getBooleanExtra("active", false) ? " active" : " inactive"));
    }

    /** The headset button answers a ringing call, else hangs up the active one. */
    @Override
    public void onMediaButton(Intent intent) {
        KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the key's release acts, so one headset click is handled once, not twice.
        if (key == null || key.getKeyCode() != KeyEvent.KEYCODE_HEADSETHOOK || key.getAction() != KeyEvent.ACTION_UP) {
            return;
        }
        // The first ringing call in iteration order is answered, and the return skips the hang-up.
        for (Integer id : callManager.states.keySet()) {
            if ("INCOMING".equals(callManager.states.get(id))) {
                getPjsua().answer(id);
                return;
            }
        }
        Integer active = callManager.activeCall();
        if (active != null) {
            getPjsua().hangup(active);
        }
    }

    @Override
    public void onForegroundCall(Intent intent) {
        callManager.foregroundCall = callId(intent);
    }

    @Override
    public void onBackgroundCall(Intent intent) {
        callManager.foregroundCall = null;
    }

    @Override
    public void onReturnToCall(Intent intent) {
        // With no active call, foreground becomes null.
        callManager.foregroundCall = callManager.activeCall();
    }

    /** Drops the calls the stack no longer has. */
    @Override
    public void onResolveCalls(Intent intent) {
        // retainAll on the key view removes from states every call whose id the stack no longer
        // reports.
        callManager.states.keySet().retainAll(getPjsua().getCalls().keySet());
    }

    @Override
    public void onConnectivityChange() {
        // A restored connection registers again unless already registered, and a lost connection
        // publishes INACTIVE.
        if (KoinJavaComponent.get(NetworkState.class).isConnected()) {
            onUnhandled();
        } else {
            stateHelper.publish(this, RegistrationState.INACTIVE);
        }
    }

    @Override
    public void onGetPpsConfig() {
        requestPpsData("GET_PPS_CONFIG");
    }

    /** KICK_REGISTER and USER_PRESENT: registers again unless registered. */
    @Override
    public void onUnhandled() {
        if (registrationState != RegistrationState.REGISTERED) {
            // onLoggedIn does not read its intent, so null is accepted.
            onLoggedIn(null);
        }
    }

    @Override
    public void onLoggedIn(Intent intent) {
        // Without provisioning data, registration happens later in applyPpsData, after the fetch
        // succeeds.
        if (getSettings().getPpsData() == null) {
            requestPpsData("login");
        } else {
            onRegister();
        }
    }

    @Override
    public void onRegister() {
        initPjsua();
        registrationHelper.register();
    }

    @Override
    public void onRegState(Intent intent) {
        int code = intent.getIntExtra("code", -1);
        // 200 means REGISTERED, 0 means INACTIVE, and any other code, including a missing one (-1)
        // or 403, means FAILED.
        stateHelper.publish(this, code == 200 ? RegistrationState.REGISTERED : code == 0 ? RegistrationState.INACTIVE : RegistrationState.FAILED);
    }

    /** Unregisters; the mailbox thread and a running contact sync stop with it. */
    @Override
    public void unregister(boolean clearPpsData) {
        if (getPjsua() != null) {
            getPjsua().unregister();
        }
        context.stopMailboxThread();
        // This flag is static, so the stop request applies to any running contact sync.
        ContactStore.stopRequested = true;
        if (clearPpsData) {
            // Without data, the next onLoggedIn fetches the provisioning data again.
            getSettings().ppsData = null;
            Preferences.remove("com.cysadex.cp.Columbus.OutboundProxy");
        }
    }

    @Override
    public void onTransConnected(Intent intent) {
        diagnostics.eventLog.add("Transport connected");
    }

    @Override
    public void onTransFail() {
        // A transport failure is published as FAILED. Because that is not REGISTERED, the next
        // onUnhandled tries again.
        stateHelper.publish(this, RegistrationState.FAILED);
    }
}

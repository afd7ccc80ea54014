/*
 * Base for SIP managers: each action method warns through unsupported by default, and subclasses
 * override the ones they carry out; only onCall must be written. onAccRemoved is the one default
 * with an effect: it unregisters with PPS data cleared, then marks the manager destroyed, which
 * isDestroyed reports.
 */
package max;

import android.content.Intent;

/**
 * The SIP manager: carries out the call and SIP actions handed to the service. An action this
 * manager cannot carry out is logged and dropped.
 */
public abstract class SetupManager {
    public static final Logger LOG = new Logger(SetupManager.class);
    /**
     * Set to true by onAccRemoved; this class never sets it back to false.
     */
    public boolean destroyed;

    public boolean isDestroyed() {
        return destroyed;
    }

    public void unsupported(String action) {
        // getSimpleName names the runtime subclass, so a manager class named Foo logs "Foo cannot
        // hang up" from onHangup.
        LOG.warn(getClass().getSimpleName() + " cannot " + action);
    }

    public void onAnswerCall(Intent intent) {
        unsupported("answer");
    }

    public void onBackgroundCall(Intent intent) {
        unsupported("background a call");
    }

    public void onMediaButton(Intent intent) {
        unsupported("use the media button");
    }

    public void onContinuePostdial(Intent intent) {
        unsupported("send post-dial digits");
    }

    public void onCallHold(Intent intent) {
        unsupported("hold");
    }

    /**
     * The only abstract action, so every concrete manager must implement onCall.
     */
    public abstract void onCall(Intent intent);

    public void onCallState(Intent intent) {
        unsupported("take a call state");
    }

    public void onAttendedCallTransfer(Intent intent) {
        unsupported("transfer");
    }

    public void onConnectivityChange() {
        unsupported("follow connectivity");
    }

    public void onResolveCalls(Intent intent) {
        unsupported("resolve calls");
    }

    public void onForegroundCall(Intent intent) {
        unsupported("foreground a call");
    }

    public void onGetPpsConfig() {
        unsupported("get the PPS configuration");
    }

    public void onHangup(Intent intent) {
        unsupported("hang up");
    }

    public void onReject(Intent intent) {
        unsupported("reject");
    }

    public void onHangupAllCalls() {
        unsupported("hang up all calls");
    }

    public void onIncomingCall(Intent intent) {
        unsupported("take an incoming call");
    }

    public void onUnhandled() {
        unsupported("refresh the registration");
    }

    public void onLoggedIn(Intent intent) {
        unsupported("register on login");
    }

    public void onMergeCalls(Intent intent) {
        unsupported("merge calls");
    }

    public void onMute(Intent intent) {
        unsupported("mute");
    }

    public void onAccRemoved(Intent intent) {
        // Unregistering comes before the flag is set; the base unregister only logs, so a real
        // unregistration needs a subclass override.
        unregister(true);
        destroyed = true;
    }

    public void onMediaState(Intent intent) {
        unsupported("take a media state");
    }

    public void onRegister() {
        unsupported("register");
    }

    public void onRegState(Intent intent) {
        unsupported("take a registration state");
    }

    public void onReturnToCall(Intent intent) {
        unsupported("return to a call");
    }

    public void onSwitchCall(Intent intent) {
        unsupported("switch calls");
    }

    /**
     * onAccRemoved passes true; what clearing the PPS data involves is left to overrides.
     */
    public void unregister(boolean clearPpsData) {
        unsupported("unregister");
    }

    public void onTransConnected(Intent intent) {
        unsupported("take a transport state");
    }

    public void onTransFail() {
        unsupported("take a transport failure");
    }
}

package max;

/** The call features the account has: which call managers it can use. */
public class CallFeatures {
    public final CallModeConfig mode;

    public CallFeatures(CallModeConfig mode) {
        this.mode = mode;
    }

    /** The account's own call manager, on the service provider's side, needs VoIP. */
    public boolean supportsAccountBased() {
        // False when VoIP is unsupported or native voice is forced. Device-based and default
        // calling are always available.
        return mode.isVoipSupported() && !mode.isNativeVoiceForced();
    }

    public boolean supportsDeviceBased() {
        return true;
    }

    public boolean supportsDefault() {
        return true;
    }
}

package max;

/** How calls are carried: over VoIP, or the phone's own voice when forced or VoIP is not allowed. */
public class CallModeConfig {
    public final BrandConfig brand;

    public CallModeConfig(BrandConfig brand) {
        this.brand = brand;
    }

    public boolean isNativeVoiceForced() {
        // Off unless the preference was set; read on each call, so a change applies at once.
        return Preferences.getBoolean("com.cysadex.cp.Columbus.NativeVoiceForced", false);
    }

    public boolean isVoipSupported() {
        // VoIP support rests on the brand alone.
        return brand.isVoipAllowed();
    }
}

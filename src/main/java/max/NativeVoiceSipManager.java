package max;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telecom.TelecomManager;

/** Calls through the phone's own voice network: the phone's telecom service places them. */
public class NativeVoiceSipManager extends SetupManager {
    public final SipContext context;

    public NativeVoiceSipManager(SipContext context) {
        this.context = context;
    }

    @Override
    public void onCall(Intent intent) {
        // The number extra becomes a tel: URI; placeCall needs the CALL_PHONE permission and
        // throws SecurityException without it.
        context.getSystemService(TelecomManager.class).placeCall(Uri.fromParts("tel", intent.getStringExtra("number"), null), new Bundle());
    }

    @Override
    public void unregister(boolean clearPpsData) {
    }
}

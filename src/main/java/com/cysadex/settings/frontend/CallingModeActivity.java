/*
 * Shows whether calls use VoIP or the phone's own voice and lets a button flip it. The mode is
 * derived each time from CallModeConfig by current; the switch writes the NativeVoiceForced
 * preference, and the new mode goes into state, whose CallingModeObserver redraws the screen.
 */
package com.cysadex.settings.frontend;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;

import com.cysadex.cp.Columbus.R;

import max.CallModeConfig;
import max.CallingModeObserver;
import max.CallingModeState;
import max.Preferences;

import org.koin.java.KoinJavaComponent;

/** How calls are carried: over VoIP, or the phone's own voice; the button switches it. */
public class CallingModeActivity extends AppCompatActivity {
    public final MutableLiveData<CallingModeState> state = new MutableLiveData<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calling_mode_activity);
        // Observing before the first setValue means the first value is rendered as well.
        state.observe(this, new CallingModeObserver<>(this));
        state.setValue(current());
        findViewById(R.id.calling_mode_switch).setOnClickListener(v -> {
            // In VoIP mode this forces native voice; in native mode it clears the force. When VoIP
            // is unsupported, current() stays NATIVE, so the button writes false and the mode does
            // not change.
            Preferences.putBoolean("com.cysadex.cp.Columbus.NativeVoiceForced", current() == CallingModeState.VOIP);
            state.setValue(current());
        });
    }

    public static CallingModeState current() {
        CallModeConfig config = KoinJavaComponent.get(CallModeConfig.class);
        // VoIP only when supported and not forced off; every other case is NATIVE.
        return config.isVoipSupported() && !config.isNativeVoiceForced() ? CallingModeState.VOIP : CallingModeState.NATIVE;
    }

    /**
     * Text and button follow state's value rather than the config; a null value reads as native.
     */
    public static void refreshCallingMode(CallingModeActivity activity) {
        boolean voip = activity.state.getValue() == CallingModeState.VOIP;
        ((TextView) activity.findViewById(R.id.calling_mode_text)).setText(voip ? R.string.calling_mode_voip : R.string.calling_mode_native);
        ((Button) activity.findViewById(R.id.calling_mode_switch)).setText(voip ? R.string.calling_mode_use_native : R.string.calling_mode_use_voip);
    }
}

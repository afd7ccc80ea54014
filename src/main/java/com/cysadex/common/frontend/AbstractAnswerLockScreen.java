package com.cysadex.common.frontend;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen that answers something incoming: shown over the lock screen, turning the screen on,
 * ringing until stopped.
 */
public abstract class AbstractAnswerLockScreen extends AppCompatActivity {
    public Ringer ringer;

    public abstract int getLayoutResourceId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setShowWhenLocked and setTurnScreenOn exist only from API 27 (O_MR1). On older releases
        // neither is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }
        setContentView(getLayoutResourceId());
    }

    /**
     * The ringer is made once and reused until released. RingtoneManager may return a null
     * Ringtone, which Ringer tolerates.
     */
    public void startRinger() {
        if (ringer == null) {
            ringer = new Ringer(RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)));
        }
        ringer.start();
    }

    /** Stops ringing; a released ringer is dropped, so the next start makes a new one. */
    public void stopRinger(boolean release) {
        if (ringer != null) {
            ringer.stop(release);
            if (release) {
                ringer = null;
            }
        }
    }

    /** The ringtone of the incoming item. */
    public static class Ringer {
        public final Ringtone ringtone;
        public boolean ringing;

        public Ringer(Ringtone ringtone) {
            this.ringtone = ringtone;
        }

        public void start() {
            // Play is skipped while already ringing, so repeated starts never restart the tone.
            // The flag still turns true when there is no ringtone.
            if (ringtone != null && !ringing) {
                ringtone.play();
            }
            ringing = true;
        }

        public void stop(boolean release) {
            if (ringtone != null) {
                ringtone.stop();
            }
            ringing = false;
        }

        public boolean isRinging() {
            return ringing;
        }
    }
}

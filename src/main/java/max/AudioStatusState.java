/*
 * Holds a user's audio flags and refreshes the mute state and audio type from the conference's
 * audio status for a given user id.
 */
package max;

import com.zipow.videobox.confapp.ConfAppProtos;
import com.zipow.videobox.util.ZMConfUtil;

import java.io.Serializable;

public abstract class AudioStatusState implements Serializable {
    public long audioType = 2;
    public boolean isActive;
    public boolean isAudioOn;
    public boolean isConnected;

    public void updateAudioStatus(long userId) {
        ConfAppProtos.CmmAudioStatus cmmAudioStatus = ZMConfUtil.getCmmAudioStatus(userId);
        // With no status returned, the earlier values stay, including the default audio type of 2.
        if (cmmAudioStatus != null) {
            this.isAudioOn = !cmmAudioStatus.getIsMuted();
            this.audioType = cmmAudioStatus.getAudiotype();
        }
    }
}

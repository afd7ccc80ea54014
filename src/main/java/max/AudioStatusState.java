package max;

import com.zipow.videobox.confapp.ConfAppProtos;
import com.zipow.videobox.util.ZMConfUtil;

import java.io.Serializable;

/**
 * Audio fields default to off and inactive; audioType starts at 2 until a status is read.
 */
public abstract class AudioStatusState implements Serializable {
    public long audioType = 2;
    public boolean isActive;
    public boolean isAudioOn;
    public boolean isConnected;

    public void updateAudioStatus(long j) {
        ConfAppProtos.CmmAudioStatus cmmAudioStatus = ZMConfUtil.getCmmAudioStatus(j);
        // When no status is found, the previous values stay as they were.
        if (cmmAudioStatus != null) {
            boolean z = false;
            // Audio counts as on whenever the status is not muted.
            if (!cmmAudioStatus.getIsMuted()) {
                z = true;
            }
            this.isAudioOn = z;
            this.audioType = cmmAudioStatus.getAudiotype();
        }
    }
}

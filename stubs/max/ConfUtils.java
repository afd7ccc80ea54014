package max;

import com.zipow.videobox.confapp.InterpretationMgr;

/**
 * Stand-in for the vendor meeting SDK: whether the meeting has interpretation.
 */
public final class ConfUtils {
    public static boolean isInterpretationEnabled(InterpretationMgr manager) {
        return manager != null && manager.enabled;
    }
}

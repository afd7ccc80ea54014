package max;

/** A requested change of the call manager's ring mode. */
public class ChangeBcmData {
    /**
     * The mode SimRingSetting.applyChange applies; never null from CallManagerModeDialog.
     */
    public final BcmMode mode;

    public ChangeBcmData(BcmMode mode) {
        this.mode = mode;
    }
}

/*
 * FMFM service setting that turns a BCM mode change into a ring mode and an enabled flag, and
 * serializes both as JSON.
 */
package max;

public final class SimRingSetting extends ServiceSetting {

    public BcmMode ringMode;
    public boolean enabled;

    public SimRingSetting() {
        super(ServiceType.FMFM);
    }

    @Override
    public String toJson() {
        StringBuilder xsi = new StringBuilder();
        xsi.append("{");

        // RING_TOGETHER maps to "Basic (SimRing)"; every other mode, including an unset one, maps
        // to "Enhanced".
        String type = ringMode == BcmMode.RING_TOGETHER ? "Basic (SimRing)" : "Enhanced";

        // ServiceLevel is written only when enabled. Example: enabled with RING_ORDER gives
        // {"ServiceLevel":{"UseDefault":false,"Value":"Enhanced"},"Enabled":true}, while disabled
        // gives {"Enabled":false}.
        if (enabled) {
            xsi.append("\"ServiceLevel\":{\"UseDefault\":false,\"Value\":\"")
                .append(type).append("\"},");
        }

        xsi.append("\"Enabled\":").append(enabled);

        xsi.append("}");


        return xsi.toString();
    }

    public final boolean applyChange(ChangeBcmData changeData) {
        this.ringMode = changeData.mode;
        // Enabled only for RING_ORDER and RING_TOGETHER; the result is false for DEFAULT and DND
        // and true for any other mode.
        this.enabled = ringMode == BcmMode.RING_ORDER || ringMode == BcmMode.RING_TOGETHER;

        return ringMode != BcmMode.DEFAULT &&
                ringMode != BcmMode.DND;
    }

    public static final Logger LOG = new Logger(SimRingSetting.class);
}

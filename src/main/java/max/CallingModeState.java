package max;

/** How calls are carried now. */
public enum CallingModeState {
    /**
     * VOIP goes over the network; NATIVE uses the phone's own voice calls.
     */
    VOIP,
    NATIVE
}

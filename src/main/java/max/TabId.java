package max;

/** The tab of the logged-in screen to open on; carried in the extra "TabId". */
public enum TabId {
    /**
     * The three tabs of the logged-in screen, in declared order.
     */
    DIALER,
    CHAT,
    INBOX
}

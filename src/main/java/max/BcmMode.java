package max;

/** How the account's calls ring: its own way, not at all, in order, or all together. */
public enum BcmMode {
    DEFAULT,
    DND,
    RING_ORDER,
    RING_TOGETHER
}

package max;

/**
 * Stand-in for a kotlinx-coroutines internal: the marker of an atomic operation not yet decided.
 */
public final class ConsensusSentinels {
    public static final Object UNDECIDED = new Object();
}

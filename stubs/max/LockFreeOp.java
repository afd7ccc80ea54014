package max;

/**
 * Stand-in for a kotlinx-coroutines internal: an operation descriptor that a lock-free list
 * finds in a node's next slot and performs.
 */
public abstract class LockFreeOp {
    public abstract Object perform(Object affected);
}

package max;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Stand-in for a kotlinx-coroutines internal: a node of a circular doubly-linked list whose next
 * slot is changed by compare-and-set and may hold an operation in progress.
 */
public class LinkedNode {
    public volatile Object _next = this;
    public volatile LinkedNode _prev = this;
    public volatile boolean removed;

    public static final AtomicReferenceFieldUpdater<LinkedNode, Object> NEXT_UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(LinkedNode.class, Object.class, "_next");

    public boolean isRemovable() {
        return removed;
    }

    /** Unlinks this node; false when it was already removed. */
    public synchronized boolean removeNode() {
        if (removed) {
            return false;
        }
        removed = true;
        LinkedNode prev = _prev;
        LinkedNode next = (LinkedNode) _next;
        // A failed compare-and-set is left as is, where kotlinx-coroutines retries until the node
        // is unlinked.
        NEXT_UPDATER.compareAndSet(prev, this, next);
        next._prev = prev;
        return true;
    }

    /** Points next's back link at this node once this node has been linked before it. */
    public void finishAdd(LinkedNode next) {
        if (_next == next) {
            next._prev = this;
        }
    }

    /** Adds newNode after the node it is performed on, if decide lets it. */
    public abstract static class ConditionalAddOp extends ConsensusNode<LinkedNode> {
        public final LinkedNode newNode;
        public LinkedNode oldNext;

        public ConditionalAddOp(LinkedNode newNode) {
            this.newNode = newNode;
        }
    }
}

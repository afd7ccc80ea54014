package max;

/**
 * The head of a linked list; it is never removed.
 */
public class HeadListNode extends LinkedNode {
    @Override
    public boolean isRemovable() {
        return false;
    }

    @Override
    public final boolean removeNode() {
        // The head anchors the list, so it must stay in place.
        throw new IllegalStateException("head cannot be removed".toString());
    }
}

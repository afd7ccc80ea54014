/*
 * Lock-free operation whose outcome is decided once and published by a compare-and-set on
 * _consensus, then applied to a linked node. perform computes a decision lazily; the first thread
 * to swap UNDECIDED for its result wins, and every later caller adopts that value. It then treats
 * itself as a ConditionalAddOp and tries to swing the node's next pointer from this op to either
 * the new node or the old next.
 */
package max;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import kotlin.jvm.internal.Intrinsics;

public abstract class ConsensusNode<T> extends LockFreeOp {
  public volatile Object _consensus = ConsensusSentinels.UNDECIDED;

  public static final AtomicReferenceFieldUpdater CONSENSUS_UPDATER =
      AtomicReferenceFieldUpdater.newUpdater(ConsensusNode.class,
      Object.class, "_consensus");


  public abstract Object decide(T affected);

  @Override
  public final Object perform(Object affected) {
    Object cons = this._consensus;
    if (cons == ConsensusSentinels.UNDECIDED) {
      // Several threads may run decide at once; only one result survives the publish below.
      cons = this.decide((T) affected);
      Object current = this._consensus;
      Object undecided = ConsensusSentinels.UNDECIDED;
      if (current != undecided) {
        cons = current;
      } else if (!CONSENSUS_UPDATER.compareAndSet(this, undecided, cons)) {
        // A failed swap means another thread published first, so its value is read back and used.
        cons = this._consensus;
      }
    }
    // The cast throws ClassCastException unless this object is a ConditionalAddOp.
    LinkedNode.ConditionalAddOp op = (LinkedNode.ConditionalAddOp) this;
    LinkedNode node = (LinkedNode) affected;
    // A null decision means the add succeeded
    boolean success = cons == null;
    LinkedNode update = success ? op.newNode : op.oldNext;
    // Only the thread whose swap replaces this op succeeds, so finishAdd runs at most once per op.
    if (update != null && LinkedNode.NEXT_UPDATER.compareAndSet(node, op, update) && success) {
      LinkedNode newNode = op.newNode;
      LinkedNode oldNext = op.oldNext;
      Intrinsics.checkNotNull(oldNext);
      newNode.finishAdd(oldNext);
    }
    return cons;
  }

}

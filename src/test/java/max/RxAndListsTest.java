/*
 * Tests three pieces in turn. CallableSingle turns a Completable into a single value taken from a
 * callable or from a default. LinkedNode.ConditionalAddOp adds a node only when its decide step
 * returns null and undoes the add otherwise. EncryptingOutputStream passes every written byte
 * through the cipher that createCipher returns. The list tests install an add operation in the
 * head's next link by hand through offer, then drive it with perform.
 */
package max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import io.reactivex.Completable;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import net.lingala.zip4j.crypto.Encrypter;
import net.lingala.zip4j.model.ZipParameters;
import org.junit.Test;

public class RxAndListsTest {
    @Test
    public void completionBecomesTheCallablesValueOrTheDefault() {
        // When the source completes, a present callable supplies the value; when the callable is
        // null, the default is emitted instead.
        new CallableSingle<>(Completable.complete(), () -> "called", null).test().assertValue("called");
        new CallableSingle<>(Completable.complete(), null, "default").test().assertValue("default");
    }

    @Test
    public void throwingCallableNullValueAndSourceErrorReachOnError() {
        IllegalStateException failure = new IllegalStateException("x");
        new CallableSingle<>(Completable.complete(), () -> { throw failure; }, "v").test().assertError(failure);
        // With both the callable and the default null there is no value to emit, and the test
        // expects a NullPointerException.
        new CallableSingle<>(Completable.complete(), null, null).test().assertError(NullPointerException.class);
        // A failing source sends its own error downstream instead of any value.
        new CallableSingle<>(Completable.error(failure), () -> "never", null).test().assertError(failure);
    }

    static class AddOp extends LinkedNode.ConditionalAddOp {
        final Object decision;
        /**
         * Counts the calls to decide, so the add test can check that repeated perform calls decide
         * only once.
         */
        int decided;

        AddOp(LinkedNode node, Object decision) {
            super(node);
            this.decision = decision;
        }

        @Override
        public Object decide(LinkedNode affected) {
            decided++;
            return decision;
        }
    }

    /**
     * The new node's next is set to the head's current next before the CAS puts the op into the
     * head's next link, so the old successor stays reachable through oldNext; the assertTrue fails
     * if the head's next changed in between.
     */
    static AddOp offer(LinkedNode head, Object decision) {
        LinkedNode node = new LinkedNode();
        AddOp op = new AddOp(node, decision);
        op.oldNext = (LinkedNode) head._next;
        node._next = op.oldNext;
        assertTrue(LinkedNode.NEXT_UPDATER.compareAndSet(head, op.oldNext, op));
        return op;
    }

    @Test
    public void addDecidesOnceThenLinksTheNewNode() {
        HeadListNode head = new HeadListNode();
        AddOp op = offer(head, null);
        assertNull(op.perform(head));
        // A second perform must also return null and must not decide again; after it the new node
        // is both the next and the previous of the head, as the list's only element.
        assertNull(op.perform(head));
        assertEquals(1, op.decided);
        assertSame(op.newNode, head._next);
        assertSame(op.newNode, head._prev);
    }

    @Test
    public void refusedAddRestoresTheOldNextAndTheHeadStays() {
        HeadListNode head = new HeadListNode();
        Object refused = new Object();
        AddOp op = offer(head, refused);
        assertSame(refused, op.perform(head));
        // When the add is refused, the head's next goes back to the head itself, the empty list's
        // shape, and the head still cannot be removed.
        assertSame(head, head._next);
        assertFalse(head.isRemovable());
        assertThrows(IllegalStateException.class, head::removeNode);
        assertEquals(0, NoOpListener.NO_OP.count());
    }

    static class XorStream extends EncryptingOutputStream<Encrypter> {
        XorStream(ZipEntryOutputStream out) throws IOException {
            super(out, new ZipParameters(), "pw".toCharArray());
        }

        @Override
        public Encrypter createCipher(OutputStream stream, ZipParameters parameters, char[] password) {
            return new Encrypter() {
                public int encryptData(byte[] buff) {
                    return encryptData(buff, 0, buff.length);
                }

                public int encryptData(byte[] buff, int start, int len) {
                    for (int i = start; i < start + len; i++) {
                        // XOR with 0x55 flips the same bits on every byte, so running the cipher
                        // twice restores the data.
                        buff[i] ^= 0x55;
                    }
                    return len;
                }
            };
        }
    }

    @Test
    public void everyWriteGoesThroughTheCipherUntilTheEntryIsFinished() throws IOException {
        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        XorStream stream = new XorStream(new ZipEntryOutputStream(archive));
        stream.write(1);
        stream.write(new byte[] {2, 3});
        stream.write(new byte[] {9, 4, 9}, 1, 1);
        // Traced: 1^0x55=84, 2^0x55=87, 3^0x55=86, and only index 1 of {9,4,9}, so 4^0x55=81,
        // reach the archive in write order.
        assertEquals("[84, 87, 86, 81]", java.util.Arrays.toString(archive.toByteArray()));
        stream.finish();
        // Once finish has run, any further write is rejected.
        assertThrows(IllegalStateException.class, () -> stream.write(5));
    }
}

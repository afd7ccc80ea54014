/*
 * Unit tests for three file and event helpers, run under Robolectric without the app harness. They
 * cover a size-capped log file that rolls over into a .1 file, an output stream that sends each
 * written byte through a zip cipher, and a LiveData that hands each value to a single observer.
 * Each test builds its own objects and shares no state.
 */
package max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import org.robolectric.RuntimeEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.lingala.zip4j.crypto.StandardEncrypter;
import net.lingala.zip4j.model.ZipParameters;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppFilesTest {
    @Test
    public void linesAreAppendedThenRotatedAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        // The cap is 40; each line carries a 28-character timestamp prefix such as "2000-01-01
        // 00:00:00.000 UTC ".
        RotatingFileLogger logger = new RotatingFileLogger(context, "test.log", 40);
        // Arguments after the text are appended to it, giving "first 1" as the line body.
        logger.write("first ", 1);
        File file = context.getFileStreamPath("test.log");
        String text = new FileTextReader().readText(file);
        assertTrue(text, text.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} UTC first 1\n"));
        // Lines are 35 or 36 bytes with the prefix, so any two together exceed 40: "second" ends
        // up in the rolled .1 file and "third" in the live one.
        logger.write("second");
        logger.write("third");
        assertTrue(new FileTextReader().readText(context.getFileStreamPath("test.log.1")).endsWith("second\n"));
        assertTrue(new FileTextReader().readText(file).endsWith("third\n"));
    }

    @Test
    public void everyWriteToAnEncryptedEntryGoesThroughTheCipher() throws Exception {
        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        // The anonymous subclass supplies the cipher through createCipher, writing into a zip
        // entry stream over an in-memory buffer.
        EncryptingOutputStream<StandardEncrypter> entry = new EncryptingOutputStream<StandardEncrypter>(new ZipEntryOutputStream(archive), new ZipParameters(), "secret".toCharArray()) {
            @Override
            public StandardEncrypter createCipher(OutputStream stream, ZipParameters parameters, char[] password) throws IOException {
                return new StandardEncrypter(password, 1L, true);
            }
        };
        entry.write('a');
        entry.write("bc".getBytes());
        // Both the single-byte write and the array write reach the buffer, one output byte per
        // input byte, and the bytes must differ from the plaintext.
        assertEquals(3, archive.size());
        assertFalse(Arrays.equals("abc".getBytes(), archive.toByteArray()));
    }

    /**
     * Starts RESUMED so observe() delivers at once; tests move it to DESTROYED to detach its
     * observers.
     */
    static class Owner implements LifecycleOwner {
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

        Owner() {
            lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        }

        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }
    }

    @Test
    public void eachValueIsDeliveredOnceToOneObserver() {
        SingleEventLiveData<String> events = new SingleEventLiveData<>();
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        Owner owner = new Owner();
        events.observe(owner, first::add);
        events.observeForever(second::add);
        events.setValue("a");
        // Two observers but one value: exactly one of them must receive it.
        assertEquals(1, first.size() + second.size());
        owner.lifecycle.setCurrentState(Lifecycle.State.DESTROYED);
        // The value was already consumed, so a new observer on a fresh owner must not get it
        // again.
        events.observe(new Owner(), first::add);
        assertEquals(1, first.size() + second.size());
    }

    @Test
    public void destroyedOwnersAndRemovedObserversAreDetached() {
        SingleEventLiveData<String> events = new SingleEventLiveData<>();
        Owner owner = new Owner();
        events.observe(owner, value -> { });
        // Destroying the owner must remove its observer.
        owner.lifecycle.setCurrentState(Lifecycle.State.DESTROYED);
        assertFalse(events.hasObservers());
        androidx.lifecycle.Observer<String> observer = value -> { };
        events.observeForever(observer);
        // An observeForever observer is detached by removeObserver with the same instance.
        events.removeObserver(observer);
        assertFalse(events.hasObservers());
    }
}

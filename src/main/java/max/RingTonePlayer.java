/*
 * Plays a raw PCM resource in a loop on a background thread through an AudioTrack at 8000 Hz,
 * mono, 16-bit, in stream mode. startPlay starts a PlayThread only when none is alive. The thread
 * reads the whole resource into memory and writes it in 1600-byte chunks until stopRequested is
 * set, then pauses, flushes, stops and releases the track. stopRing only sets the flag and drops
 * the reference, so the thread finishes its current chunk and exits on its own. The thread reads
 * resId and streamType from its owner.
 */
package max;

import android.media.AudioFormat;
import android.media.AudioTrack;

import androidx.annotation.Nullable;

import java.io.InputStream;

import com.cysadex.global.App;

import us.zoom.androidlib.util.ZMLog;

/**
 * Class for playing audio using AudioTrack.
 */
public class RingTonePlayer {
    public static class PlayThread extends Thread {
        /**
         * Written by stopRing() on another thread and polled by the play loop, so it is volatile.
         */
        public volatile boolean stopRequested;

        public RingTonePlayer owner;
        public AudioTrack audioTrack;

        /**
         * A positive value stops playback after that many full passes; -1 or 0 loops until
         * stopRing. startPlay always passes -1.
         */
        public int repeatCount = -1;

        public PlayThread(RingTonePlayer owner, int repeatCount) {
            super("PlayThread");

            stopRequested = false;
            this.owner = owner;
            this.repeatCount = repeatCount;
        }

        @Override
        public void run() {
            ZMLog.g("c92", "PlayThread, run");

            // Minimum buffer for 8000 Hz mono 16-bit, used as the track's buffer size.
            int bufsize = AudioTrack.getMinBufferSize(8000,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (bufsize <= 0) {
                ZMLog.i("c92", "call getMinBufferSize() failed");
                stopRequested = true;
                return;
            }
            try {
                audioTrack = new AudioTrack(owner.streamType,
                        8000,
                        AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        bufsize,
                        AudioTrack.MODE_STREAM);
                audioTrack.play();
            } catch (Exception ex) {
                ZMLog.b("c92", ex, "play failure");
                if (audioTrack != null) {
                    audioTrack.release();
                }
                stopRequested = true;
                return;
            }

            byte[] data;
            int dataSize = 0;

            try (InputStream is = App.getAppContext().getResources().openRawResource(owner.resId)) {
                // available() is taken as the full length; dataSize is what one read actually
                // returned, and only that many bytes are played.
                data = new byte[is.available()];
                dataSize = is.read(data);
            } catch (Exception e) {
                ZMLog.j("c92", e, "audio play exception");
                // The track was already created and started, so it is stopped and released before
                // leaving.
                audioTrack.stop();
                audioTrack.release();
                return;
            }

            // Playback and the final teardown only happen when at least one byte was read.
            if (dataSize > 0) {
                int dataIndex = 0;
                int repeatCount = 0;
                do {
                    // 1600 bytes is 800 samples, which is 100 ms at 8000 Hz (16000 bytes per
                    // second).
                    int needWriteSize = 1600;
                    int writeSize;

                    if (dataSize - dataIndex < needWriteSize) {
                        writeSize = dataSize - dataIndex;
                    } else {
                        writeSize = needWriteSize;
                    }
                    if (writeSize > 0) {
                        if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED
                                && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                            audioTrack.write(data, dataIndex, writeSize);
                        } else {
                            try {
                                // Sleeps writeSize/16 ms, e.g. 1600 bytes gives 100 ms, so a
                                // stalled track still advances through the data at playback speed.
                                Thread.sleep(writeSize * 100 / (8 * 2 * 100));
                            } catch (InterruptedException e) {
                            }
                        }
                        dataIndex += writeSize;
                    }
                    if (dataIndex >= dataSize) {
                        dataIndex = 0;
                        // The local repeatCount counts completed passes and shadows the field;
                        // with the field at 3, the third pass makes 3 <= 3 and requests the stop.
                        repeatCount++;
                        if (this.repeatCount > 0) {
                            if (this.repeatCount <= repeatCount) {
                                stopRequested = true;
                            }
                        }
                    }
                } while (!stopRequested);

                try {
                    // Pausing first lets flush discard audio still buffered, so the ring ends
                    // promptly instead of draining.
                    audioTrack.pause();
                    audioTrack.flush();
                    audioTrack.stop();
                } catch (IllegalStateException e) {
                    ZMLog.b("c92", e, "stopPlay failure");
                    return;
                }

                audioTrack.release();
            }
        }

    }

    @Nullable
    public PlayThread playThread;
    public int resId = 0;
    /**
     * A negative stream type is clamped to 0 in the constructor.
     */
    public int streamType = 0;

    public RingTonePlayer(int resid, int streamType) {
        resId = resid;
        this.streamType = streamType;
        if (streamType < 0) {
            this.streamType = 0;
        }
    }

    public boolean isPlaying() {
        return playThread != null && playThread.isAlive();
    }

    public void startPlay() {
        ZMLog.g("c92", "startPlay");
        // A call while a thread is still alive is ignored, so repeated starts do not stack
        // players.
        if (playThread == null || !playThread.isAlive()) {
            playThread = new PlayThread(this, -1);
            playThread.start();
        }
    }

    public void stopRing() {
        ZMLog.g("c92", "stopRing");
        if (playThread != null && playThread.isAlive()) {
            playThread.stopRequested = true;
        }
        // The reference is cleared even while the old thread finishes its last chunk, so isPlaying
        // turns false at once and a new startPlay can run alongside it.
        playThread = null;
    }
}

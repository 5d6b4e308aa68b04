// Stand-in for the sound-wave pairing encoder voice.encoder.VoicePlayer (native, not on any
// registry): plays a text as a sequence of tones through AudioTrack.
package voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.charset.StandardCharsets;

/**
 * Tone code over the frequency table: freqs[0] starts, freqs[1..16] are the hex digits of each
 * byte of the text, freqs[17] repeats the digit before it, freqs[18] ends.
 */
public class VoicePlayer {
    private static final int SAMPLE_RATE = 44100;
    private static final int TONE_MS = 50;
    private int[] freqs;
    private volatile boolean stopped = true;

    public void setFreqs(int[] freqs) {
        this.freqs = freqs;
    }

    /** Plays the text once on a thread of its own; a running play is stopped first. */
    public void play(final String text) {
        stop();
        final int[] tones = encode(text.getBytes(StandardCharsets.UTF_8));
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int samples = SAMPLE_RATE * TONE_MS / 1000;
                int bufSize = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT), samples * 2);
                AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM);
                track.play();
                short[] buf = new short[samples];
                for (int i = 0; i < tones.length && !stopped; i++) {
                    for (int s = 0; s < samples; s++) {
                        buf[s] = (short) (Math.sin(2 * Math.PI * tones[i] * s / SAMPLE_RATE) * Short.MAX_VALUE * 0.8);
                    }
                    track.write(buf, 0, samples);
                }
                track.stop();
                track.release();
                stopped = true;
            }
        }, "VoicePlayer").start();
    }

    public void stop() {
        stopped = true;
    }

    private int[] encode(byte[] data) {
        int[] tones = new int[data.length * 2 + 2];
        int n = 0;
        tones[n++] = freqs[0];
        int last = -1;
        for (byte b : data) {
            for (int digit : new int[] { (b >> 4) & 0xf, b & 0xf }) {
                tones[n++] = digit == last ? freqs[17] : freqs[1 + digit];
                last = digit == last ? -1 : digit;
            }
        }
        tones[n] = freqs[18];
        return tones;
    }
}

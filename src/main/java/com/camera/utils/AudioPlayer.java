/*
 * Frames taken from the shared CustomBuffer are written to an AudioTrack by one background thread,
 * which AudioPlayStart creates and AudioPlayStop ends. The volatile playing flag is the only
 * signal between the two. The thread stops and releases its own track once the flag clears.
 * Calling AudioPlayStart while already playing returns true and starts no second thread.
 */
package com.camera.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the device's audio (PCM 16 bit, mono, 8 kHz) taken from a CustomBuffer on a thread of
 * its own.
 */
public class AudioPlayer {

    private static final int SAMPLE_RATE = 8000;
    private final CustomBuffer buffer;
    private AudioTrack audioTrack;
    private Thread playThread;
    private volatile boolean playing = false;

    public AudioPlayer(CustomBuffer buffer) {
        this.buffer = buffer;
    }

    public boolean isAudioPlaying() {
        return playing;
    }

    public synchronized boolean AudioPlayStart() {
        if (playing) {
            return true;
        }
        int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 2048) * 2, AudioTrack.MODE_STREAM);
        audioTrack.play();
        playing = true;
        // The thread keeps its own reference, so AudioPlayStop can clear the field while the
        // thread is still finishing with the track.
        final AudioTrack track = audioTrack;
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (playing) {
                    CustomBufferData data = buffer.RemoveData();
                    // An empty buffer is polled every 10 ms, and an interrupt ends the loop.
                    if (data == null) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            break;
                        }
                        continue;
                    }
                    // The write never goes past data.head.length or the end of data.data.
                    track.write(data.data, 0, Math.min(data.head.length, data.data.length));
                }
                track.stop();
                track.release();
            }
        }, "AudioPlayer");
        playThread.start();
        return true;
    }

    public synchronized void AudioPlayStop() {
        if (!playing) {
            return;
        }
        playing = false;
        try {
            // The wait is bounded at 500 ms; after that the thread still stops and releases the
            // track once its current write returns.
            playThread.join(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        playThread = null;
        audioTrack = null;
    }
}

/*
 * A single capture thread reads fixed blocks from an AudioRecord and passes each one to the
 * AudioRecordResult on that same thread. startRecord creates the thread, and stopRecord clears the
 * volatile flag and waits for it. Every block reuses one byte array, so the callback must use or
 * copy the bytes before it returns. A 640-byte block of 16-bit mono at 8 kHz holds 320 samples,
 * which is 40 ms.
 */
package com.camera.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records the microphone (PCM 16 bit, mono, 8 kHz) on a thread and hands each block to
 * AudioRecordResult, for talking to the camera.
 */
public class CustomAudioRecorder {

    private static final int SAMPLE_RATE = 8000;
    private static final int BLOCK_SIZE = 640;
    private final AudioRecordResult audioResult;
    private Thread recordThread;
    private volatile boolean recording = false;

    public interface AudioRecordResult {
        void AudioRecordData(byte[] data, int len);
    }

    public CustomAudioRecorder(AudioRecordResult audioResult) {
        this.audioResult = audioResult;
    }

    public synchronized void startRecord() {
        if (recording) {
            return;
        }
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // The recorder buffer is twice the larger of the platform minimum and one block.
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, BLOCK_SIZE) * 2);
        // A recorder that fails to initialise is released, and startRecord returns with recording
        // still false and nothing reported.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            return;
        }
        recording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                audioRecord.startRecording();
                byte[] buf = new byte[BLOCK_SIZE];
                while (recording) {
                    int len = audioRecord.read(buf, 0, BLOCK_SIZE);
                    // A read of zero bytes simply loops again; a negative error code ends the
                    // thread, which still stops and releases the recorder.
                    if (len > 0 && audioResult != null) {
                        audioResult.AudioRecordData(buf, len);
                    } else if (len < 0) {
                        break;
                    }
                }
                audioRecord.stop();
                audioRecord.release();
            }
        }, "AudioRecorder");
        recordThread.start();
    }

    public synchronized void stopRecord() {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            // The wait is bounded at 500 ms; after that the thread stops and releases the recorder
            // once its current read returns.
            recordThread.join(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        recordThread = null;
    }
}

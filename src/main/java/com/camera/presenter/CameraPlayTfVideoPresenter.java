/*
 * Plays a recording stored on the camera's SD card. An init method resolves the camera, starts an
 * AudioPlayer fed from a CustomBuffer, attaches the render as the camera's record callback and
 * opens the file. Camera audio is queued only while isPlayAudia is set and the player is running,
 * and position and status events are forwarded to the view only for this camera's handle.
 * playTfPos reopens the file at a new position on a worker thread, and onDestory closes it and
 * stops audio.
 */
package com.camera.presenter;

import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.renretia.util.LogUtil;
import com.camera.bean.Contants;
import com.camera.component.QJShareRender;
import com.camera.component.ShaderRender;
import com.camera.utils.AudioPlayer;
import com.camera.utils.CustomBuffer;
import com.camera.utils.CustomBufferData;
import com.camera.utils.CustomBufferHead;
import com.camera.view.ICameraPlayTfVideoView;

public class CameraPlayTfVideoPresenter extends BasePresenter<ICameraPlayTfVideoView> {

    private BCamera camera;
    private AudioPlayer audioPlayer;
    private CustomBuffer audioBuffer;
    /**
     * The first two init methods reset this to false; initQJPresenter leaves it as it was.
     */
    private boolean isPlayAudia = false;
    /**
     * Written into each audio chunk's head to mark where a chunk starts in the buffer.
     */
    private static final int AUDIO_BUFFER_START_CODE = 0xff00ff;
    private String filePath;

    public void initPresenter(String camID, ShaderRender render, String fileName) {
        isPlayAudia = false;
        this.camera = cameraManager.getCamera(camID);
        if (camera == null)
            return;

        audioBuffer = new CustomBuffer();
        audioPlayer = new AudioPlayer(audioBuffer);
        audioPlayer.AudioPlayStart();

        camera.setRecordCallBack(render);
        playTfRecord(fileName, 0);
    }

    /**
     * Same as the first init, but playback starts at pos instead of 0.
     */
    public void initPresenter(String camID, ShaderRender render, String fileName, int pos) {
        isPlayAudia = false;
        this.camera = cameraManager.getCamera(camID);
        if (camera == null)
            return;

        audioBuffer = new CustomBuffer();
        audioPlayer = new AudioPlayer(audioBuffer);
        audioPlayer.AudioPlayStart();

        camera.setRecordCallBack(render);
        playTfRecord(fileName, pos);
    }

    /**
     * Same setup with a QJShareRender; it does not reset isPlayAudia.
     */
    public void initQJPresenter(String camID, QJShareRender render, String fileName) {
        this.camera = cameraManager.getCamera(camID);
        if (camera == null)
            return;

        audioBuffer = new CustomBuffer();
        audioPlayer = new AudioPlayer(audioBuffer);
        audioPlayer.AudioPlayStart();

        camera.setRecordCallBack(render);
        playTfRecord(fileName, 0);
    }

    public void setIsPlayAudio(boolean isPlayAudia) {
        this.isPlayAudia = isPlayAudia;
    }

    public void stopTfRecord(String fileName) {
        if (camera == null)
            return;

        LogUtil.printLog("stopTfRecord fileName == " + fileName);
        camera.closeTfRecord(fileName);
    }

    /**
     * Remembers the path for onDestory and reconnects, and drops queued audio before opening. It
     * needs audioBuffer, which only the init methods create.
     */
    public void playTfRecord(String fileName, int pos) {
        if (camera == null)
            return;
        LogUtil.printLog("fileName 2== " + fileName);
        filePath = fileName;
        audioBuffer.ClearAll();
        camera.openTfRecord(fileName, pos);
    }

    /**
     * Seeking closes the recording and reopens it at pos off the caller's thread. The 600 ms pause
     * gives the close time to take effect before the reopen; audio queued from the old position is
     * dropped just before it.
     */
    public void playTfPos(final String fileName, final int pos) {
        if (camera == null)
            return;

        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                camera.closeTfRecord(fileName);
                try {
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                audioBuffer.ClearAll();
                camera.openTfRecord(fileName, pos);
            }
        });
    }

    /**
     * Nulling the player makes onAudioDataEvent stop queuing data.
     */
    public void stopPlayAudio() {
        audioBuffer.ClearAll();

        if (audioPlayer != null) {
            audioPlayer.AudioPlayStop();
            audioPlayer = null;
        }
    }

    @Override
    public void onDestory() {
        if (camera != null) {
            stopTfRecord(filePath);
            stopPlayAudio();
        }
    }

    /**
     * Each PCM chunk is wrapped with its size and start code; it is dropped if audio is off or the
     * player is not running.
     */
    @Override
    public void onAudioDataEvent(long nUserID, byte[] pcm, int size) {
        if (camera == null)
            return;

        if (nUserID == camera.getCamHandler()) {
            if (isPlayAudia) {
                CustomBufferHead head = new CustomBufferHead();
                CustomBufferData data = new CustomBufferData();
                head.length = size;
                head.startcode = AUDIO_BUFFER_START_CODE;
                data.head = head;
                data.data = pcm;
                if (audioPlayer != null && audioPlayer.isAudioPlaying()) {
                    audioBuffer.addData(data);
                }
            }
        }
    }

    @Override
    public void onRecordPlayPos(long userID, int pos) {
        if (camera == null)
            return;

        if (camera.getCamHandler() == userID && getIView() != null)
            getIView().playPos(pos);
    }

    /**
     * The status is stored on the camera. Coming online asks the view to replay filePath; any
     * other status is shown as text.
     */
    @Override
    public void onCameraStatusChangeEvent(long handle, int status) {
        if(camera == null || camera.getCamHandler() != handle)
            return;

        camera.setStatus(status);
        if (status == CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE) {
            if (getIView() != null)
                getIView().cameraOnlinePlay(handle, filePath);
        } else {
            String onLineMsg = Contants.getOnlineStatusString(status, context);
            LogUtil.printLog("Play++++++++++++++++++++onLineMsg == "
                    + onLineMsg);
            if (getIView() != null)
                getIView().cameraOnLineStatusShow(onLineMsg);
        }
    }
}

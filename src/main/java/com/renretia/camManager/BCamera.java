/*
 * Holds each camera's bean, status code, native handle and flags, and declares the operations a
 * subclass maps onto the native library. The handle starts at 0 and has no setter, so only
 * subclass code such as Camera.createCamera changes it. The status starts at 0 and changes through
 * setStatus or subclass code. Most other fields are plain flags and values with matching
 * accessors.
 */
package com.renretia.camManager;

/**
 * A camera as the app sees it: its stored bean, its connection state and the native handle that
 * every operation and every callback is matched by. Camera implements the operations.
 */
public abstract class BCamera {

    protected CameraBean cameraBean;
    /**
     * This holds a CameraContants.DeviceStatus code; Camera sets its error codes and checks its
     * connecting and online codes.
     */
    protected int status = 0;
    /**
     * A value of 0 means no native camera; Camera sets it in createCamera and returns it to 0 in
     * destoryCamera.
     */
    protected long camHandler = 0;
    protected int getTypeCount = 0;
    protected int zone_arming = 0;
    /**
     * adminUser, optUser and p2pMode have setters but no getters, so only subclass code can read
     * them.
     */
    protected String adminUser;
    protected String optUser;
    protected int p2pMode;
    protected boolean snapshot = false;
    protected boolean playing = false;
    protected boolean alarm = false;
    protected boolean doorbellCall = false;
    protected long sortTime = 0;

    /**
     * This must run before the handle-based operations, since in Camera they all pass camHandler,
     * which stays 0 until this sets it.
     */
    public abstract void createCamera();

    /**
     * In Camera, the handle is 0 afterwards, so any later operation passes 0.
     */
    public abstract void destoryCamera();

    public abstract void connectCamera();

    public abstract void getCameraParam(int key);

    public abstract void getCameraParam(int key, String json);

    public abstract void setCameraParam(int key, String json);

    /**
     * Camera wraps the pair as a JSON object and sends it under SET_CAMERA_PARAM_KEY, unlike the
     * key/json overload, which sends its JSON as given.
     */
    public abstract void setCameraParam(int param, int value);

    public abstract void playStream(int resolution);

    public abstract void closeStream();

    public abstract void setStreamCallBack(Object render);

    public abstract void setRecordCallBack(Object render);

    public abstract void openAudio();

    public abstract void closeAudio();

    public abstract void openTalk();

    public abstract void closeTalk();

    public abstract void sendTalkData(byte[] data, int len);

    public abstract void takePicture(String path);

    public abstract void startRecordVideo(String path, int width, int height);

    public abstract void stopRecordVideo();

    /**
     * The date range is given as separate year, month and day values for each end.
     */
    public abstract void getTfVideoList(int bYear, int bMonth, int bDay, int eYear, int eMonth, int eDay);

    public abstract void openTfRecord(String file, int pos);

    public abstract void closeTfRecord(String file);

    public abstract void controlCamera(int cmd);

    public abstract void downloadFile(String src, String dst);

    /**
     * Camera returns the native value unchanged.
     */
    public abstract int getDownloadPos();

    public abstract void stopDownloadFile();

    /**
     * Camera forwards this without the handle, so it works before createCamera.
     */
    public abstract int YUV420ToRGB565(byte[] yuv, byte[] rgb, int width, int height);

    public CameraBean getCameraBean() {
        return cameraBean;
    }

    public void setCameraBean(CameraBean cameraBean) {
        this.cameraBean = cameraBean;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * There is no matching setter.
     */
    public long getCamHandler() {
        return camHandler;
    }

    public int getGetTypeCount() {
        return getTypeCount;
    }

    public void setGetTypeCount(int getTypeCount) {
        this.getTypeCount = getTypeCount;
    }

    public int getZone_arming() {
        return zone_arming;
    }

    public void setZone_arming(int zone_arming) {
        this.zone_arming = zone_arming;
    }

    public void setAdminUser(String adminUser) {
        this.adminUser = adminUser;
    }

    public void setOptUser(String optUser) {
        this.optUser = optUser;
    }

    public void setP2pMode(int p2pMode) {
        this.p2pMode = p2pMode;
    }

    public boolean isSnapshot() {
        return snapshot;
    }

    public void setSnapshot(boolean snapshot) {
        this.snapshot = snapshot;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isAlarm() {
        return alarm;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    public boolean isDoorbellCall() {
        return doorbellCall;
    }

    public void setDoorbellCall(boolean doorbellCall) {
        this.doorbellCall = doorbellCall;
    }

    public long getSortTime() {
        return sortTime;
    }

    public void setSortTime(long sortTime) {
        this.sortTime = sortTime;
    }
}

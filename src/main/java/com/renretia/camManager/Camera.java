/*
 * Each operation forwards to the matching static DeviceAPI call with this camera's handle, so the
 * results of createCamera decide whether the rest work. Only three methods hold logic of their
 * own. createCamera records creation or open failures in status, connectCamera reopens the native
 * camera unless it is connecting or online, and the int-valued setCameraParam builds a JSON
 * object. Every other override is a one-line forward whose return value, if any, is passed back
 * unchanged.
 */
package com.renretia.camManager;

import com.renretia.api.DeviceAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BCamera over the native library: every operation goes to DeviceAPI with this camera's handle;
 * the answers come back to CameraManager's callbacks.
 */
public class Camera extends BCamera {

    /**
     * VIDEO_CHANNEL is passed to openStream on every playStream, and RECORD_FPS to startRecorder
     * on every recording.
     */
    private static final int VIDEO_CHANNEL = 10;
    private static final int RECORD_FPS = 15;

    @Override
    public void createCamera() {
        camHandler = DeviceAPI.createCamera(cameraBean.getUsername(), cameraBean.getPassword(),
                cameraBean.getDevIP(), cameraBean.getPort(), cameraBean.getDevID());
        // Only a positive handle counts as created; 0 or a negative value sets CREATE_ERR and
        // leaves that value in camHandler.
        if (camHandler > 0) {
            // A negative result sets OPEN_ERR; success leaves status unchanged.
            if (DeviceAPI.openCamera(camHandler) < 0) {
                status = CameraContants.DeviceStatus.DEVICE_STATUS_OPEN_ERR;
            }
        } else {
            status = CameraContants.DeviceStatus.DEVICE_STATUS_CREATE_ERR;
        }
    }

    @Override
    public void destoryCamera() {
        // The camera is closed before it is destroyed, and the handle is then cleared to 0.
        DeviceAPI.closeCamera(camHandler);
        DeviceAPI.destoryCamera(camHandler);
        camHandler = 0;
    }

    @Override
    public void connectCamera() {
        // A connection already in progress is left alone. Online does nothing, and any other
        // status, including the error codes, closes and reopens the native camera.
        if (status == CameraContants.DeviceStatus.DEVICE_STATUS_CONNECTING) {
            return;
        }
        if (status != CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE) {
            DeviceAPI.closeCamera(camHandler);
            DeviceAPI.openCamera(camHandler);
        }
    }

    @Override
    public void getCameraParam(int key) {
        DeviceAPI.getCameraParam(camHandler, key);
    }

    @Override
    public void getCameraParam(int key, String json) {
        DeviceAPI.getCameraParam(camHandler, key, json);
    }

    @Override
    public void setCameraParam(int key, String json) {
        DeviceAPI.setCameraParam(camHandler, key, json);
    }

    /** Sets one image parameter (e.g. 5 flip, 14 ircut) through the camera-parameter command. */
    @Override
    public void setCameraParam(int param, int value) {
        // For example, param 5 with value 1 becomes a JSON object holding param 5 and value 1.
        JSONObject obj = new JSONObject();
        try {
            obj.put("param", param);
            obj.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DeviceAPI.setCameraParam(camHandler, CameraContants.ParamKey.SET_CAMERA_PARAM_KEY, obj.toString());
    }

    @Override
    public void playStream(int resolution) {
        DeviceAPI.openStream(camHandler, VIDEO_CHANNEL, resolution);
    }

    @Override
    public void closeStream() {
        DeviceAPI.closeStream(camHandler);
    }

    @Override
    public void setStreamCallBack(Object render) {
        DeviceAPI.registerStreamCallBack(camHandler, render);
    }

    @Override
    public void setRecordCallBack(Object render) {
        DeviceAPI.registerRecordCallBack(camHandler, render);
    }

    @Override
    public void openAudio() {
        DeviceAPI.openAudio(camHandler, 1);
    }

    @Override
    public void closeAudio() {
        DeviceAPI.closeAudio(camHandler);
    }

    @Override
    public void openTalk() {
        DeviceAPI.openTalk(camHandler);
    }

    @Override
    public void closeTalk() {
        DeviceAPI.closeTalk(camHandler);
    }

    @Override
    public void sendTalkData(byte[] data, int len) {
        DeviceAPI.sendTalkData(camHandler, data, len);
    }

    @Override
    public void takePicture(String path) {
        DeviceAPI.takePicture(camHandler, path);
    }

    @Override
    public void startRecordVideo(String path, int width, int height) {
        DeviceAPI.startRecorder(camHandler, path, RECORD_FPS, width, height);
    }

    @Override
    public void stopRecordVideo() {
        DeviceAPI.stopRecorder(camHandler);
    }

    @Override
    public void getTfVideoList(int bYear, int bMonth, int bDay, int eYear, int eMonth, int eDay) {
        DeviceAPI.queryRecordFileList(camHandler, bYear, bMonth, bDay, eYear, eMonth, eDay);
    }

    @Override
    public void openTfRecord(String file, int pos) {
        DeviceAPI.openPlayRecord(camHandler, file, pos);
    }

    @Override
    public void closeTfRecord(String file) {
        DeviceAPI.closePlayRecord(camHandler, file);
    }

    @Override
    public void controlCamera(int cmd) {
        DeviceAPI.control(camHandler, cmd);
    }

    @Override
    public void downloadFile(String src, String dst) {
        DeviceAPI.downloadFile(camHandler, src, dst);
    }

    @Override
    public int getDownloadPos() {
        return DeviceAPI.queryDownloadPosition(camHandler);
    }

    @Override
    public void stopDownloadFile() {
        DeviceAPI.stopDownloadFile(camHandler);
    }

    @Override
    public int YUV420ToRGB565(byte[] yuv, byte[] rgb, int width, int height) {
        // This is a plain conversion that uses no handle and returns whatever the native call
        // returns.
        return DeviceAPI.YUV420ToRGB565(yuv, rgb, width, height);
    }
}

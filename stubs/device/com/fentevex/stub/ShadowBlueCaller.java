// Camera device stand-in (test sources): the native camera library behind BlueCaller. No library
// is loaded; every native call is answered by the simulated cameras of DeviceSim.
package com.fentevex.stub;

import com.renretia.api.BlueCaller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow of BlueCaller's static methods. Its static initializer is replaced by an
 * empty one, and initializeApiLib, checkNet and initSearchApi always answer 0 without doing
 * anything. Every other method passes its arguments unchanged to the DeviceSim method of the same
 * name and returns that method's result.
 */
@Implements(value = BlueCaller.class, isInAndroidSdk = false)
public class ShadowBlueCaller {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int initializeApiLib() {
        return 0;
    }

    @Implementation
    protected static int destoryApiLib() {
        return DeviceSim.destoryApiLib();
    }

    @Implementation
    protected static int checkNet() {
        return 0;
    }

    @Implementation
    protected static int initSearchApi() {
        return 0;
    }

    @Implementation
    protected static int registerSearchCallBack(Object searchResultCallBack) {
        return DeviceSim.registerSearchCallBack(searchResultCallBack);
    }

    @Implementation
    protected static int searchCamera() {
        return DeviceSim.searchCamera();
    }

    @Implementation
    protected static int destorySearchApi() {
        return DeviceSim.destorySearchApi();
    }

    @Implementation
    protected static int registerCallBack(Object ppcsMessageCallBack) {
        return DeviceSim.registerCallBack(ppcsMessageCallBack);
    }

    @Implementation
    protected static long createCamera(String camName, String camPsw, String camIP, int bPort, String camID) {
        return DeviceSim.createCamera(camName, camPsw, camIP, bPort, camID);
    }

    @Implementation
    protected static int destroyCamera(long handler) {
        return DeviceSim.destroyCamera(handler);
    }

    @Implementation
    protected static int openCamera(long handler) {
        return DeviceSim.openCamera(handler);
    }

    @Implementation
    protected static int closeCamera(long handler) {
        return DeviceSim.closeCamera(handler);
    }

    @Implementation
    protected static int getCameraParam(long handler, int cmd) {
        return DeviceSim.getCameraParam(handler, cmd);
    }

    @Implementation
    protected static int getCameraParamExtend(long handler, int cmd, String strPara) {
        return DeviceSim.getCameraParamExtend(handler, cmd, strPara);
    }

    @Implementation
    protected static int setCameraParam(long handler, int cmd, String strPara) {
        return DeviceSim.setCameraParam(handler, cmd, strPara);
    }

    @Implementation
    protected static int openStream(long handler, int nChl, int nVideoType) {
        return DeviceSim.openStream(handler, nChl, nVideoType);
    }

    @Implementation
    protected static int closeStream(long handler) {
        return DeviceSim.closeStream(handler);
    }

    @Implementation
    protected static int registerStreamCallBack(long handler, Object streamCallBack) {
        return DeviceSim.registerStreamCallBack(handler, streamCallBack);
    }

    @Implementation
    protected static int controlCamera(long handler, int cmd) {
        return DeviceSim.controlCamera(handler, cmd);
    }

    @Implementation
    protected static int openAudio(long handler, int audioType) {
        return DeviceSim.openAudio(handler, audioType);
    }

    @Implementation
    protected static int closeAudio(long handler) {
        return DeviceSim.closeAudio(handler);
    }

    @Implementation
    protected static int openSpeek(long handler) {
        return DeviceSim.openSpeek(handler);
    }

    @Implementation
    protected static int closeSpeek(long handler) {
        return DeviceSim.closeSpeek(handler);
    }

    @Implementation
    protected static int sendVoiceData(long handler, byte[] bBuf, int size) {
        return DeviceSim.sendVoiceData(handler, bBuf, size);
    }

    @Implementation
    protected static int queryRecordFileList(long handler, int bYear, int bMon, int bDay, int bHour, int bMin, int bSec, int eYear, int eMon, int eDay, int eHour, int eMin, int eSec) {
        return DeviceSim.queryRecordFileList(handler, bYear, bMon, bDay, bHour, bMin, bSec, eYear, eMon, eDay, eHour, eMin, eSec);
    }

    @Implementation
    protected static int registerRecordCallBack(long handler, Object playCallBack) {
        return DeviceSim.registerRecordCallBack(handler, playCallBack);
    }

    @Implementation
    protected static int openPlayRecord(long handler, String recordFile, int timepos) {
        return DeviceSim.openPlayRecord(handler, recordFile, timepos);
    }

    @Implementation
    protected static int changeRecordIndex(long handler, String strRecord, int timepos) {
        return DeviceSim.changeRecordIndex(handler, strRecord, timepos);
    }

    @Implementation
    protected static int closePlayRecord(long handler, String strRecord) {
        return DeviceSim.closePlayRecord(handler, strRecord);
    }

    @Implementation
    protected static int recordStart(long handler, String recordFile, int fps, int width, int height) {
        return DeviceSim.recordStart(handler, recordFile, fps, width, height);
    }

    @Implementation
    protected static int recordStop(long handler) {
        return DeviceSim.recordStop(handler);
    }

    @Implementation
    protected static int takePicture(long handler, String fileName) {
        return DeviceSim.takePicture(handler, fileName);
    }

    @Implementation
    protected static int downloadFromCamera(long handler, String targetFile, String newFile) {
        return DeviceSim.downloadFromCamera(handler, targetFile, newFile);
    }

    @Implementation
    protected static int queryDownloadPosition(long handler) {
        return DeviceSim.queryDownloadPosition(handler);
    }

    @Implementation
    protected static int stopDownload(long handler) {
        return DeviceSim.stopDownload(handler);
    }

    @Implementation
    protected static int upLoadFileToCamera(long handler, String localFile) {
        return DeviceSim.upLoadFileToCamera(handler, localFile);
    }

    @Implementation
    protected static int YUV420ToRGB565(byte[] yuv, byte[] rgbOut, int width, int height) {
        return DeviceSim.YUV420ToRGB565(yuv, rgbOut, width, height);
    }
}

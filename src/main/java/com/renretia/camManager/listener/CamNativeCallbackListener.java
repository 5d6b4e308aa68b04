/*
 * Contract for the callbacks that the native camera library invokes on the registered object.
 * Because the library finds them by name, a renamed method or a changed parameter type stops that
 * callback from arriving, even though Java still compiles. Most callbacks carry the long
 * camHandler that identifies the camera.
 */
package com.renretia.camManager.listener;

/**
 * Callbacks the native camera library invokes by name on the object given to
 * DeviceAPI.registerCallBack and DeviceAPI.registerSearchCallBack.
 */
public interface CamNativeCallbackListener {

    void onSnapImageCallBack(long camHandler, byte[] buff, int len);

    void onTFImageCallBack(long camHandler, byte[] buff, int len);

    void onGetCameraParamCallBack(long camHandler, long paramKey, String param);

    void onSetCameraParamCallBack(long camHandler, long paramKey, int nResult);

    /**
     * nType is a long here, while CameraEventListener's status change event takes an int.
     */
    void onCameraStatusEvent(long camHandler, long nType);

    void onAudioDataCallBack(long camHandler, byte[] pcm, int size);

    void onVideoDataCallBack(long camHandler, byte[] data, int type, int size);

    void onRecordFileListCallBack(long camHandler, int filecount, String fname, String strDate, int size);

    void onP2PTypeCallBack(long camHandler, int nType);

    void onAlarmPushCallBack(long camHandler, int nType);

    void onAlarmPushCallBackV1(long camHandler, String alarmMsg);

    void onRecordPositionCallBack(long camHandler, int pos);

    /**
     * A search result arrives as one string with no camera handle.
     */
    void onSearchCameraCallBack(String cameraInfo);

    void onAlarmLogListCallBack(long camHandler, int filecount, String picName, String recordName, String alarmDate, int recordSize, int alarmType);
}

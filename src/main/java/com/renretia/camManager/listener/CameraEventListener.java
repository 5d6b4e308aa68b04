/*
 * Events that the app layer receives: loading, adding and updating cameras carry BCamera objects.
 * The others carry the native camHandler together with a byte buffer and its length, a parameter
 * key with its text or result, or record and alarm details.
 */
package com.renretia.camManager.listener;

import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraBean;

import java.util.List;

/**
 * Camera events CameraManager hands on to the registered listeners.
 */
public interface CameraEventListener {

    void onCameraLoadFinishEvent(List<BCamera> list);

    void onCameraAddEvent(BCamera camera);

    void onCameraUpdateEvent(BCamera camera);

    void onCameraSnapShotEvent(long camHandler, byte[] imgBuf, int len);

    void onAlarmImageEvent(long camHandler, byte[] imgBuf, int len);

    void onGetParamsEvent(long camHandler, long paramKey, String params);

    void onSetParamsEvent(long camHandler, long paramKey, int nResult);

    /**
     * status is an int here; the player tests feed 100, the value they wait for as online.
     */
    void onCameraStatusChangeEvent(long camHandler, int status);

    void onAudioDataEvent(long camHandler, byte[] pcm, int size);

    void onRecordFileList(long camHandler, int filecount, String fileName, String strDate, int size);

    void onAlarmEvent(long camHandler, int nType);

    void onAlarmEvent(long camHandler, String alarmMsg);

    void onRecordPlayPos(long camHandler, int pos);

    /**
     * Spelled onSerchEvent; implementers must use exactly this name.
     */
    void onSerchEvent(CameraBean cameraBean);

    void onAlarmLogList(long camHandler, int filecount, String picName, String recordName, String alarmDate, int recordSize, int alarmType);
}

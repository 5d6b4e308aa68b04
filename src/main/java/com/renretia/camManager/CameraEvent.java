/*
 * Adapter that implements every CameraEventListener callback with an empty body. A subclass, such
 * as the anonymous one in the player tests that overrides only onCameraStatusChangeEvent, ignores
 * every other event.
 */
package com.renretia.camManager;

import com.renretia.camManager.listener.CameraEventListener;

import java.util.List;

/**
 * No-op CameraEventListener, so listeners override only the events they need.
 */
public class CameraEvent implements CameraEventListener {

    @Override
    public void onCameraLoadFinishEvent(List<BCamera> list) {

    }

    @Override
    public void onCameraAddEvent(BCamera camera) {

    }

    @Override
    public void onCameraUpdateEvent(BCamera camera) {

    }

    @Override
    public void onCameraSnapShotEvent(long camHandler, byte[] imgBuf, int len) {

    }

    @Override
    public void onAlarmImageEvent(long camHandler, byte[] imgBuf, int len) {

    }

    @Override
    public void onGetParamsEvent(long camHandler, long paramKey, String params) {

    }

    @Override
    public void onSetParamsEvent(long camHandler, long paramKey, int nResult) {

    }

    @Override
    public void onCameraStatusChangeEvent(long camHandler, int status) {

    }

    @Override
    public void onAudioDataEvent(long camHandler, byte[] pcm, int size) {

    }

    @Override
    public void onRecordFileList(long camHandler, int filecount, String fileName, String strDate, int size) {

    }

    /**
     * Two onAlarmEvent overloads exist, one with a numeric alarm type and one with a message
     * string; both are ignored here.
     */
    @Override
    public void onAlarmEvent(long camHandler, int nType) {

    }

    @Override
    public void onAlarmEvent(long camHandler, String alarmMsg) {

    }

    @Override
    public void onRecordPlayPos(long camHandler, int pos) {

    }

    @Override
    public void onSerchEvent(CameraBean cameraBean) {

    }

    @Override
    public void onAlarmLogList(long camHandler, int filecount, String picName, String recordName, String alarmDate, int recordSize, int alarmType) {

    }
}

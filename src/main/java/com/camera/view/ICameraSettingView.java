package com.camera.view;

import com.renretia.camManager.BCamera;

/**
 * Callbacks for the camera settings screen, keyed by camera index.
 */
public interface ICameraSettingView {

    public void onShowEditCamInfo(BCamera cam);

    public void onSetParamResult(long cameraIndex, int retFlag);

    public void onGetParamResult(long cameraIndex, String result);

}

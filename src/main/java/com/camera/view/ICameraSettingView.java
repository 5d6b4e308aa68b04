package com.camera.view;

import com.renretia.camManager.BCamera;

/**
 * Callbacks for the camera settings screen, keyed by parameter key.
 */
public interface ICameraSettingView {

    public void onShowEditCamInfo(BCamera cam);

    public void onSetParamResult(long paramKey, int result);

    public void onGetParamResult(long paramKey, String param);

}

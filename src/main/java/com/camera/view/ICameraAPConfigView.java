package com.camera.view;

import com.renretia.camManager.BCamera;

/**
 * Callbacks a camera access-point configuration screen receives; the int flags are passed through
 * unchanged.
 */
public interface ICameraAPConfigView {

    void cameraStatusChange(BCamera camera, int retFlag);

    void onSetParamResult(int retFlag);

    void onGetParamResult(long cameraIndex, String result);
    
}

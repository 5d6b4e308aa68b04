/*
 * Callbacks a camera configuration screen receives: status changes and parameter set and get
 * results.
 */
package com.camera.view;

import com.renretia.camManager.BCamera;

public interface ICameraAPConfigView {

    void cameraStatusChange(BCamera camera, int status);

    void onSetParamResult(int result);

    void onGetParamResult(long paramKey, String param);
    
}

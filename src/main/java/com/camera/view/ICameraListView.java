package com.camera.view;

import com.renretia.camManager.BCamera;

import java.util.List;

/**
 * Callbacks a camera list screen receives; cameras are identified by a long index.
 */
public interface ICameraListView {

    void cameraStatusChange(long cameraIndex, int retFlag);

    void cameraSnapShot(long cameraIndex, boolean isActive);

    void onCameraAddComplete(BCamera camera);

    void onCameraUpdateComplete(BCamera camera);

    /**
     * Receives the whole camera list at once rather than one camera at a time.
     */
    void loadCameraList(List<BCamera> lists);

    void freshComplete();
    
}

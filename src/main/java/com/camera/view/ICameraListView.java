package com.camera.view;

import com.renretia.camManager.BCamera;

import java.util.List;

/**
 * Callbacks a camera list screen receives; cameras are identified by their long handle.
 */
public interface ICameraListView {

    void cameraStatusChange(long userid, int status);

    void cameraSnapShot(long userid, boolean snapshot);

    void onCameraAddComplete(BCamera camera);

    void onCameraUpdateComplete(BCamera camera);

    /**
     * Receives the whole camera list at once rather than one camera at a time.
     */
    void loadCameraList(List<BCamera> lists);

    void freshComplete();
    
}

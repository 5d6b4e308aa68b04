package com.camera.view;

import com.renretia.camManager.BCamera;

import java.util.List;

/**
 * Callbacks for the live camera play screen.
 */
public interface ICameraPlayView {

    void cameraStatusChange(long userid, int status);

    void cameraOnlinePlay(long userid, int position);

    void hideOnlineStatusView(int position);

    /**
     * position is the 1-based slot of the four-camera view, or 0 for the single view.
     */
    void cameraOnLineStatusShow(String onLineMsg, int position);

    void isExistCamera(int position);

    void cameraLoadComplete(List<BCamera> cameras);

    void cameraIRcutComplete(int ircut, int flip);
    
}

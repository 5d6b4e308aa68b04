package com.camera.view;

import com.renretia.camManager.BCamera;

import java.util.List;

/**
 * Callbacks for the live camera play screen.
 */
public interface ICameraPlayView {

    void cameraStatusChange(long id, int status);

    void cameraOnlinePlay(long id, int status);

    void hideOnlineStatusView(int status);

    /**
     * The camera id here is an int, while the other methods take a long.
     */
    void cameraOnLineStatusShow(String onLineStatusStr, int id);

    void isExistCamera(int result);

    void cameraLoadComplete(List<BCamera> mCameraList);

    void cameraIRcutComplete(int result, int showTip);
    
}

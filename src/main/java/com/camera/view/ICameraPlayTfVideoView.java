/*
 * Callbacks for a TF video playback screen: play position, online play and online status display.
 */
package com.camera.view;

public interface ICameraPlayTfVideoView {

    void playPos(int pos);

    void cameraOnlinePlay(long userid, String fileName);

    void cameraOnLineStatusShow(String onLineMsg);

    void hideOnlineStatusView();
    
}

package com.camera.view;

/**
 * Callbacks for playing video from a camera's TF card.
 */
public interface ICameraPlayTfVideoView {

    void playPos(int pos);

    void cameraOnlinePlay(long id, String videoUrl);

    void cameraOnLineStatusShow(String string);

    void hideOnlineStatusView();
    
}

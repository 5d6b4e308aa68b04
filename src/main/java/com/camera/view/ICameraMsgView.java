package com.camera.view;

import com.renretia.camManager.MessageBean;

import java.util.List;

/**
 * Callbacks for a camera message screen; type tells which kind of list a call refers to, position
 * which row of the TF video list a download belongs to.
 */
public interface ICameraMsgView {

    void loadDataComplete(List<MessageBean> list, int type);

    void downLoadComplete(int position);

    void loadAlarmImgComplete(MessageBean messageBean);

    /**
     * Reports the camera's download position for the row at position.
     */
    void downLoadPosUpdate(int pos, int position);
    
}

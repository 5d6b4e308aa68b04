package com.camera.view;

import com.renretia.camManager.MessageBean;

import java.util.List;

/**
 * Callbacks for a camera message screen; type tells which kind of list or download a call refers
 * to.
 */
public interface ICameraMsgView {

    void loadDataComplete(List<MessageBean> list, int type);

    void downLoadComplete(int type);

    void loadAlarmImgComplete(MessageBean messageBean);

    /**
     * Reports download progress as a percentage for the given type.
     */
    void downLoadPosUpdate(int type, int percent);
    
}

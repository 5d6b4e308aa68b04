package com.camera.bean;

import com.renretia.camManager.BCamera;

/**
 * A camera found on the LAN, and whether it is already in the camera list.
 */
public class SearchBean {
    private BCamera camera;
    /**
     * False until setAdd is called, so a new bean counts as not yet in the list.
     */
    private boolean add;

    public BCamera getCamera() {
        return camera;
    }

    public void setCamera(BCamera camera) {
        this.camera = camera;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }
}

package com.camera.bean;

import java.io.Serializable;

/**
 * A recording on the camera's SD card; size is in the device's position unit (seek bar max).
 */
public class RecordBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized recordings readable across compatible class
     * changes.
     */
    private static final long serialVersionUID = 1L;
    private String fileName;
    private int size;
    private long time;
    /**
     * A list-selection flag only; it starts false and is not tied to the file itself.
     */
    private boolean selected;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

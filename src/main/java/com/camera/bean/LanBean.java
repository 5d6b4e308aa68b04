package com.camera.bean;

/**
 * A voice-prompt language of the camera, as listed in the language picker.
 */
public class LanBean {
    private String name;
    /**
     * False until setSelected is called; the language list shows it as the radio state.
     */
    private boolean selected;

    public LanBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

package com.camera.bean;

/**
 * An item of an options picker: an id and the text shown for it.
 */
public class OptionBean {
    private int id;
    private String text;

    public OptionBean(int id, String text) {
        this.id = id;
        this.text = text;
    }

    /**
     * The picker shows this text; toString returns the same text for views that use it.
     */
    public String getPickerViewText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}

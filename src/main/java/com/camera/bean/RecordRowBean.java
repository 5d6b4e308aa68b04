package com.camera.bean;

import java.util.List;

/**
 * One weekday row of a time schedule: index into R.array.week_zh_lable and its time ranges; the
 * first range is the one edited on screen.
 */
public class RecordRowBean {
    private int index;
    private List<TimeItemBean> itemList;

    public RecordRowBean(int index, List<TimeItemBean> itemList) {
        this.index = index;
        this.itemList = itemList;
    }

    public int getIndex() {
        return index;
    }

    public List<TimeItemBean> getItemList() {
        return itemList;
    }

    public TimeItemBean getTimeItemBean() {
        // Returns null for a null or empty list, so callers must handle a row with no range.
        return itemList == null || itemList.isEmpty() ? null : itemList.get(0);
    }
}

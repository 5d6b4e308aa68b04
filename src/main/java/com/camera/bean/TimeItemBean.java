/*
 * Holds one schedule range as four mutable ints: start hour and minute, end hour and minute. The
 * class checks no ranges and no order, so callers must keep hours in 0-23 and minutes in 0-59.
 * Only the exact full-day range counts as selected.
 */
package com.camera.bean;

/**
 * A time range of a schedule row; 00:00-00:00 means the day is off.
 */
public class TimeItemBean {
    private int starthour;
    private int startmin;
    private int endhour;
    private int endmin;

    public TimeItemBean(int starthour, int startmin, int endhour, int endmin) {
        this.starthour = starthour;
        this.startmin = startmin;
        this.endhour = endhour;
        this.endmin = endmin;
    }

    public int getStarthour() {
        return starthour;
    }

    public void setStarthour(int starthour) {
        this.starthour = starthour;
    }

    public int getStartmin() {
        return startmin;
    }

    public void setStartmin(int startmin) {
        this.startmin = startmin;
    }

    public int getEndhour() {
        return endhour;
    }

    public void setEndhour(int endhour) {
        this.endhour = endhour;
    }

    public int getEndmin() {
        return endmin;
    }

    public void setEndmin(int endmin) {
        this.endmin = endmin;
    }

    /** The whole day, 00:00-23:59: the range that highlights the day label. */
    public boolean isSelected() {
        // All four fields must match. 00:00-23:59 is selected, while 00:00-23:58 and the off range
        // 00:00-00:00 are not.
        return starthour == 0 && startmin == 0 && endhour == 23 && endmin == 59;
    }
}

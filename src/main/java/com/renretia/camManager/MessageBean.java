/*
 * Holds one message record for a camera: its did and deviceName, the text, msgType, the saved file
 * in localPath, the alarmType, a read flag and a long time. The fields the class comment marks as
 * display only are set when the record is shown and carry nothing back to the table. The player
 * tests fetch saved pictures and videos through MessageDao.queryMessage and open the file named by
 * getLocalPath to check its size or JPEG header. Every accessor is a plain get or set with no
 * checks.
 */
package com.renretia.camManager;

import android.graphics.Bitmap;

/**
 * A message row (table message): a snapshot, a recording or an alarm. date, tfPath, videoSize,
 * videoType, pos, selected and thumbnailBitmap are for display only and are not stored.
 */
public class MessageBean {

    private int id;
    private String did;
    private String deviceName;
    private String message;
    private int msgType;
    /**
     * Absolute file path that the tests open directly with new File.
     */
    private String localPath;
    private int alarmType;
    /**
     * An int flag rather than a boolean, so it is 0 until set.
     */
    private int read;
    /**
     * A long timestamp; date holds the display text separately.
     */
    private long time;
    /**
     * An in-memory Bitmap, which is why it can only be display state and is never stored.
     */
    private Bitmap thumbnailBitmap;
    private String date;
    private String tfPath;
    private int videoSize;
    private int videoType;
    /**
     * Display-only position value; 0 on a new bean.
     */
    private int pos;
    /**
     * Display-only selection state; false on a new bean.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Bitmap getThumbnailBitmap() {
        return thumbnailBitmap;
    }

    public void setThumbnailBitmap(Bitmap thumbnailBitmap) {
        this.thumbnailBitmap = thumbnailBitmap;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTfPath() {
        return tfPath;
    }

    public void setTfPath(String tfPath) {
        this.tfPath = tfPath;
    }

    public int getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(int videoSize) {
        this.videoSize = videoSize;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

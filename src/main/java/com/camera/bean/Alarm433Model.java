/*
 * Holds the settings of one 433 MHz alarm accessory as plain mutable fields (zone, sit, type,
 * audio flag, code, key, ptz, switch state and name), each read and written through a matching
 * getter and setter with no checks.
 */
package com.camera.bean;

public class Alarm433Model {
    private int zone;
    private int sit;
    private int alarm433Type;
    private int alarm_audio;
    private int code;
    private String key;
    private int ptz;
    private int alarmswitch;
    private String alarm433name;
    /**
     * Leaves every int at 0 and key and alarm433name at null, so callers must set any field they
     * later read as non-null.
     */
    public Alarm433Model() {
    }

    /**
     * Takes the values in the order the fields are declared; seven of the nine are ints, so
     * swapping two int arguments compiles without warning.
     */
    public Alarm433Model(int zone, int sit, int alarm433Type, int alarm_audio, int code, String key, int ptz, int alarmswitch, String alarm433name) {
        this.zone = zone;
        this.sit = sit;
        this.alarm433Type = alarm433Type;
        this.alarm_audio = alarm_audio;
        this.code = code;
        this.key = key;
        this.ptz = ptz;
        this.alarmswitch = alarmswitch;
        this.alarm433name = alarm433name;
    }

    public int getZone() {
        return zone;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }

    public int getSit() {
        return sit;
    }

    public void setSit(int sit) {
        this.sit = sit;
    }

    public int getAlarm433Type() {
        return alarm433Type;
    }

    public void setAlarm433Type(int alarm433Type) {
        this.alarm433Type = alarm433Type;
    }

    public int getAlarm_audio() {
        return alarm_audio;
    }

    public void setAlarm_audio(int alarm_audio) {
        this.alarm_audio = alarm_audio;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getPtz() {
        return ptz;
    }

    public void setPtz(int ptz) {
        this.ptz = ptz;
    }

    public int getAlarmswitch() {
        return alarmswitch;
    }

    public void setAlarmswitch(int alarmswitch) {
        this.alarmswitch = alarmswitch;
    }

    public String getAlarm433name() {
        return alarm433name;
    }

    public void setAlarm433name(String alarm433name) {
        this.alarm433name = alarm433name;
    }

    @Override
    public String toString() {
        // Builds a debug string from seven fields only; alarmswitch and alarm433name are left out,
        // so two models that differ only in those print the same.
        return "Alarm433Model{" +
                "zone=" + zone +
                ", sit=" + sit +
                ", alarm433Type=" + alarm433Type +
                ", alarm_audio=" + alarm_audio +
                ", code=" + code +
                ", key='" + key + '\'' +
                ", ptz=" + ptz +
                '}';
    }
}

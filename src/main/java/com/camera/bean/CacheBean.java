/*
 * Pairs a camera ID string with an int id as a mutable entity; the no-argument constructor leaves
 * camID null and id 0.
 */
package com.camera.bean;

public class CacheBean extends Entity {
    private String camID;
    private int id;

    public CacheBean(String camID, int id) {
        this.camID = camID;
        this.id = id;
    }
    public CacheBean(){

    }

    public String getCamID() {
        return camID;
    }

    public void setCamID(String camID) {
        this.camID = camID;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "CacheBean{" +
                "camID='" + camID + '\'' +
                ", id=" + id +
                '}';
    }
}

/*
 * Plain holder of one camera's stored settings: identity (devID, devName, devMac), network address
 * and port, login, device type and the smartConnect value. Each field is read and written through
 * a getter and setter pair with no checks, so null strings and any int pass through unchanged.
 */
package com.renretia.camManager;

/**
 * A camera's stored settings (table camera); smartConnect comes only from a LAN search.
 */
public class CameraBean {

    /**
     * Row id, kept apart from devID; an int field, so it stays 0 until setId is called.
     */
    private int id;
    private String devID;
    private String devName;
    private String devMac;
    private String devIP;
    private int port;
    private String username;
    private String password;
    private int deviceType;
    /**
     * Stays 0 unless a search result sets it, since nothing else here assigns it.
     */
    private int smartConnect;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDevID() {
        return devID;
    }

    public void setDevID(String devID) {
        this.devID = devID;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getDevMac() {
        return devMac;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public String getDevIP() {
        return devIP;
    }

    public void setDevIP(String devIP) {
        this.devIP = devIP;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getSmartConnect() {
        return smartConnect;
    }

    public void setSmartConnect(int smartConnect) {
        this.smartConnect = smartConnect;
    }
}

/*
 * Column names for the camera table, shared by DatabaseHelper when it creates the table and by
 * CameraDao when it writes and reads rows.
 */
package com.renretia.db;

public interface CameraColumn {
    public static final String ID = "_id";
    public static final String DID = "did";
    public static final String NAME = "name";
    public static final String PASSWD = "passwd";
    public static final String USERNAME = "username";
    public static final String IP = "ip";
    public static final String PORT = "port";
    public static final String TYPE = "type";
    public static final String MAC = "mac";

}

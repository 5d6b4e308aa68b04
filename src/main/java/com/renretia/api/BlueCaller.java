/*
 * Declares the JNI entry points of the native camera libraries. It covers library setup, network
 * check and LAN search, and the camera lifecycle: create, open, close and destroy. It also covers
 * live stream and audio, two-way talk, recorded file query and playback, local recording,
 * snapshots, file transfer and colour conversion. createCamera returns a long handle, and every
 * per-camera method takes that handle as its first argument. All callback registrations take a
 * plain Object, and the native side decides what that object must provide. Except createCamera,
 * each method returns an int status code from native code.
 */
package com.renretia.api;

public class BlueCaller {
	static {
		// Loaded in this order when the class is first used. If either library is missing, loading
		// throws UnsatisfiedLinkError and the class cannot be initialized.
		System.loadLibrary("PPCS_API");
		System.loadLibrary("BlueAPI");
	}
	
	public static native int initializeApiLib();
	
	public static native int destoryApiLib();
	
	public static native int checkNet();
	
	public static native int initSearchApi();
	
	public native static int registerSearchCallBack(Object searchResultCallBack);
	
	public static native int searchCamera();
	
	public static native int destorySearchApi();
	
	public static native int registerCallBack(Object ppcsMessageCallBack);
	
	/**
	 * The returned handle stays valid until destroyCamera is called for it.
	 */
	public static native long createCamera(String userName, String camPsw, String camIP,int bPort,String camID);
	
	public static native int destroyCamera(long handler);
	
	public static native int openCamera(long handler);
	
	public static native int closeCamera(long handler);
	
	public static native int getCameraParam(long handler,int cmd);
	
	/**
	 * Same as getCameraParam, with an extra string argument passed to native code for commands
	 * that need one.
	 */
	public static native int getCameraParamExtend(long handler,int cmd, String strPara);

	public static native int setCameraParam(long handler,int cmd, String strPara);
	
	public static native int openStream(long handler, int nChl, int nVideoType);
	
	public native static int closeStream(long handler);
	
	public native static int registerStreamCallBack(long handler, Object streamCallBack);
	
	public native static int controlCamera(long handler, int cmd);
	
	public native static int openAudio(long handler, int audioType);
	
	public native static int closeAudio(long handler);
	
	public native static int openSpeek(long handler);
	
	public native static int closeSpeek(long handler);
	
	public native static int sendVoiceData(long handler, byte[] bBuf, int size);
	
	/**
	 * The range is given as separate begin (b) and end (e) fields, from year down to second.
	 */
	public native static int queryRecordFileList(long handler, int bYear, int bMon, int bDay, int bHour, int bMin, int bSec, int eYear, int eMon, int eDay, int eHour, int eMin, int eSec);

	public native static int registerRecordCallBack(long handler, Object playCallBack);

	public native static int openPlayRecord(long handler, String recordFile, int timepos);
	
	public native static int changeRecordIndex(long handler, String strRecord, int timepos);

	public native static int closePlayRecord(long handler, String strRecord);
	
	public native static int recordStart(long handler, String recordFile, int fps, int width, int height);
	
	public native static int recordStop(long handler);
	
	public native static int takePicture(long handler, String fileName);
	
	public native static int downloadFromCamera(long handler, String targetFile, String newFile);
	
	public native static int queryDownloadPosition(long handler);
	
	public native static int stopDownload(long handler);
	
	public native static int upLoadFileToCamera(long handler, String localFile);

	/**
	 * The caller supplies the output buffer. RGB565 uses two bytes per pixel, so a 640x480 frame
	 * needs 614400 bytes in rgbOut.
	 */
	public native static int YUV420ToRGB565(byte[] yuv, byte[] rgbOut, int width, int height);
}

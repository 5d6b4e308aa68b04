/*
 * Gives the app a static facade over BlueCaller's native camera methods, mostly renaming them and
 * passing the arguments straight through. The first use of a method that touches BlueCaller loads
 * its two native libraries, in addition to the voiceRecog library loaded here. A camera is
 * typically used by calling initializeApiLib once, then createCamera for a handle. That handle is
 * then passed to openCamera, stream, audio, record and file methods, and finally to closeCamera
 * and destoryCamera. A few methods add behaviour: queryRecordFileList widens a date range to whole
 * days, and startVoicePlayer builds a sound encoder set to a fixed list of frequencies. Several
 * register and check methods discard the native status code and return void, so callers cannot see
 * whether they failed.
 */
package com.renretia.api;

import voice.encoder.VoicePlayer;

public class DeviceAPI {

	static {
		// Runs when DeviceAPI is first initialized. BlueCaller's libraries load separately, when
		// BlueCaller itself is first used.
		System.loadLibrary("voiceRecog");
	}

	public static int initializeApiLib() {
		return BlueCaller.initializeApiLib();
	}

	public static int exitLib() {
		return BlueCaller.destoryApiLib();
	}

	/**
	 * The native return code is dropped.
	 */
	public static void checkNet() {
		BlueCaller.checkNet();
	}

	public static int initSearchCamera() {
		return BlueCaller.initSearchApi();
	}

	public static void registerSearchCallBack(
			Object searchResultCallBack) {
		// The native status is dropped, so a failed registration is silent.
		BlueCaller.registerSearchCallBack(searchResultCallBack);
	}

	public static int destorySearchCamera() {
		return BlueCaller.destorySearchApi();
	}

	public static int searchCamera() {
		return BlueCaller.searchCamera();
	}

	public static void registerCallBack(Object msgCallBack) {
		// Also discards the native status.
		BlueCaller.registerCallBack(msgCallBack);
	}

	public static long createCamera(String name, String pwd, String host,
			int port, String camID) {
		return BlueCaller.createCamera(name, pwd, host, port, camID);
	}

	public static int destoryCamera(long hCam) {
		return BlueCaller.destroyCamera(hCam);
	}

	public static int openCamera(long hCam) {
		return BlueCaller.openCamera(hCam);
	}

	public static int closeCamera(long hCam) {
		return BlueCaller.closeCamera(hCam);
	}

	public static int getCameraParam(long hCam, int cmd) {
		return BlueCaller.getCameraParam(hCam, cmd);
	}

	/**
	 * This overload with an extra string maps to the Extend variant in native code.
	 */
	public static int getCameraParam(long hCam, int cmd, String strPara) {
		return BlueCaller.getCameraParamExtend(hCam, cmd, strPara);
	}

	public static int setCameraParam(long hCam, int cmd, String strPara) {
		return BlueCaller.setCameraParam(hCam, cmd, strPara);
	}

	public static int openStream(long hCam, int videoCh, int resolution) {
		return BlueCaller.openStream(hCam, videoCh, resolution);
	}

	public static int closeStream(long hCam) {
		return BlueCaller.closeStream(hCam);
	}

	public static void registerStreamCallBack(long hCam,
			Object streamCallbackObj) {
		// Returns nothing, so the caller cannot see the native registration result.
		BlueCaller.registerStreamCallBack(hCam, streamCallbackObj);
	}

	public static int control(long hCam, int cmd) {
		return BlueCaller.controlCamera(hCam, cmd);
	}

	public static int openAudio(long hCam, int AudioId) {
		return BlueCaller.openAudio(hCam, AudioId);
	}

	public static int closeAudio(long hCam) {
		return BlueCaller.closeAudio(hCam);
	}

	public static int openTalk(long hCam) {
		return BlueCaller.openSpeek(hCam);
	}

	public static int closeTalk(long hCam) {
		return BlueCaller.closeSpeek(hCam);
	}

	public static int sendTalkData(long hCam, byte[] buf, int size) {
		return BlueCaller.sendVoiceData(hCam, buf, size);
	}

	/**
	 * Widens the dates to whole days: the begin date starts at 0:00:00 and the end date ends at
	 * 23:59:59. For example, a begin and end on the same day query that full day. The begin day is
	 * also printed to standard output.
	 */
	public static int queryRecordFileList(long hCam, int bYear,
			int bmonth, int bDay, int eyear, int eMonth, int eDay) {
		System.out.println("Day == " + bDay);
		return BlueCaller.queryRecordFileList(hCam, bYear, bmonth, bDay, 0, 0,
				0, eyear, eMonth, eDay, 23, 59, 59);
	}

	public static int registerRecordCallBack(long hCam,
			Object streamCallbackObj) {
		return BlueCaller.registerRecordCallBack(hCam, streamCallbackObj);
	}

	public static int openPlayRecord(long hCam, String strFile,
			int position) {
		return BlueCaller.openPlayRecord(hCam, strFile, position);
	}

	public static int closePlayRecord(long hCam, String strFile) {
		return BlueCaller.closePlayRecord(hCam, strFile);
	}

	/**
	 * Seeks within an open playback by calling changeRecordIndex with the same file name and a new
	 * time position.
	 */
	public static int playRecordPosition(long hCam, String strFile,
			int timePos) {
		return BlueCaller.changeRecordIndex(hCam, strFile, timePos);
	}

	public static int startRecorder(long hCam, String strFile, int fps,
			int width, int height) {
		return BlueCaller.recordStart(hCam, strFile, fps, width, height);
	}

	public static int stopRecorder(long hCam) {
		return BlueCaller.recordStop(hCam);
	}

	public static int takePicture(long hCam, String strFileName) {
		return BlueCaller.takePicture(hCam, strFileName);
	}

	/**
	 * camFile names the file on the camera, and localFile is where it is written on the device.
	 */
	public static int downloadFile(long hCam, String camFile,
			String localFile) {
		return BlueCaller.downloadFromCamera(hCam, camFile, localFile);
	}

	/**
	 * Polled by the caller to follow the progress of a downloadFile transfer.
	 */
	public static int queryDownloadPosition(long hCam) {
		return BlueCaller.queryDownloadPosition(hCam);
	}

	public static int stopDownloadFile(long hCam) {
		return BlueCaller.stopDownload(hCam);
	}

	/**
	 * Converts one frame. The rgb buffer must already be large enough for videoWidth by
	 * videoHeight pixels.
	 */
	public static int YUV420ToRGB565(byte[] yuv, byte[] rgb,
			int videoWidth, int videoHeight) {
		return BlueCaller.YUV420ToRGB565(yuv, rgb, videoWidth, videoHeight);
	}

	/**
	 * Only creates the player and sets its frequencies. Nothing is played here; the caller starts
	 * playback.
	 */
	public static VoicePlayer startVoicePlayer() {
		VoicePlayer voicePlayer = new VoicePlayer();
		// These are 19 frequencies, from 4000 to 7600 in steps of 200, so (7600 - 4000) / 200 + 1
		// = 19.
		int[] freqs = new int[] { 4000, 4200, 4400, 4600, 4800, 5000, 5200,
				5400, 5600, 5800, 6000, 6200, 6400, 6600, 6800, 7000, 7200,
				7400, 7600 };
		voicePlayer.setFreqs(freqs);
		return voicePlayer;
	}
}

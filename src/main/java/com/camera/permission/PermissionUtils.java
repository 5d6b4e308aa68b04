/*
 * Wraps runtime permission requests around the shared PermissionHelper instance. Each method first
 * installs an OnPermissionCallback and then starts the request, so the outcome has a listener
 * waiting for it. On failure each one shows a dialog through the helper, with text naming the
 * feature that needs the permission. The Activity must pass its permission results on through
 * onRequestPermissionsResult for any of these callbacks to run.
 */
package com.camera.permission;

import android.Manifest;
import android.content.Context;

import com.renretia.util.LogUtil;

/**
 * 动态权限获取工具类.
 */

public class PermissionUtils {

	/**
	 * 申请相机权限
	 * @param context 执行上下文
	 * @param activity activity上下文
	 */
	public static void requestCameraPermission(Object context, final Context activity, String des) {
		// Granting the camera permission triggers nothing here; the caller gets no success notice.
		PermissionHelper.getInstance().setPermissionListener(new OnPermissionCallback() {
			@Override
			public void onSuccess() {

			}

			@Override
			public void onFailure() {
				PermissionHelper.getInstance().showPermissionDialog(activity, "为了正常使用扫码功能，" +
						"请在设置中开启相机权限");
			}
		});
		// The listener is installed before this call so a result cannot arrive before it is in
		// place.
		PermissionHelper.getInstance().requestPermission(context, Manifest.permission.CAMERA);
	}

	/**
	 * 申请WIFI服务权限
	 * @param context 执行上下文
	 * @param activity activity上下文
	 */
	public static void requestWifiServicePermission(Object context, final Context activity) {
		// A grant is only logged; a denial sends the user to settings through the dialog.
		PermissionHelper.getInstance().setPermissionListener(new OnPermissionCallback() {
			@Override
			public void onSuccess() {
				LogUtil.printLog("requestWifiServicePermission onSuccess");
			}

			@Override
			public void onFailure() {
				PermissionHelper.getInstance().showPermissionDialog(activity, "为了正常使用WIFI网络功能，" +
						"请在设置中开启WIFI权限");
			}
		});
		PermissionHelper.getInstance().requestPermission(context, Manifest.permission.ACCESS_WIFI_STATE);
	}

	/**
	 * 申请录音服务权限
	 * @param context 执行上下文
	 * @param activity activity上下文
	 */
	public static void requestAudioServicePermission(Object context, final Context activity) {
		PermissionHelper.getInstance().setPermissionListener(new OnPermissionCallback() {
			@Override
			public void onSuccess() {
				LogUtil.printLog("requestAudioServicePermission onSuccess");
			}

			@Override
			public void onFailure() {
				PermissionHelper.getInstance().showPermissionDialog(activity, "为了正常使用录音功能，" +
						"请在设置中开启录音权限");
			}
		});
		PermissionHelper.getInstance().requestPermission(context, Manifest.permission.RECORD_AUDIO);
	}

	
	/**
	 * Only a grant reaches the caller's listener, and only if that listener is not null; a denial
	 * shows the dialog and the listener is never called.
	 */
	public static void requestSdCardPermission(Object context, final Context activity, final OnSdCardListener listener) {
		PermissionHelper.getInstance().setPermissionListener(new OnPermissionCallback() {
			@Override
			public void onSuccess() {
				if(listener != null)
					listener.onSuccess();
			}

			@Override
			public void onFailure() {
				PermissionHelper.getInstance().showPermissionDialog(activity, "为了正常使用App，" +
						"请在设置中开启存储权限");
			}
		});
		PermissionHelper.getInstance().requestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}
	
	/**
	 * Has no failure method, so a caller cannot learn of a denial through it.
	 */
	public interface OnSdCardListener{
		public void onSuccess();
	}

	/**
	 * 申请相机录音和存储空间权限
	 * @param context 执行上下文
	 * @param activity activity上下文
	 */
	public static void requestCameraAndSdCardPermission(Object context, final Context activity) {
		// One listener serves the whole batch below, so its outcome comes back as a single success
		// or failure callback, and a grant is ignored.
		PermissionHelper.getInstance().setPermissionListener(new OnPermissionCallback() {
			@Override
			public void onSuccess() {

			}

			@Override
			public void onFailure() {
				PermissionHelper.getInstance().showPermissionDialog(activity, "为了更换头像，" +
						"请在设置中开启相机,存储空间和录音权限");
			}
		});
		// Eight permissions are requested together in this order.
		String[] permissions = {Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CAMERA,
								Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
								Manifest.permission.WAKE_LOCK, Manifest.permission.READ_PHONE_STATE};
		PermissionHelper.getInstance().requestPermissions(context, permissions);
	}

	/**
	 * 在Activity中实现 onRequestPermissionsResult 方法回调
	 */
	public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
		// Hands the request code and grant results to the helper, which has the listener set by
		// the request methods above; without this call none of those listeners fire.
		PermissionHelper.getInstance().onRequestPermissionsResult(requestCode, grantResults);
	}
}

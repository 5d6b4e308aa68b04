/*
 * Binds to one camera looked up by id, forwards the view's get and set parameter requests to it,
 * and routes the camera's replies back to the view. Requests return at once, and answers arrive
 * later through onGetParamsEvent and onSetParamsEvent. Both callbacks ignore events whose handle
 * is not the bound camera's. Every request method is a no-op until initPresenter has found a
 * camera. Renaming after an edit, and reconnecting after a credential change, run on the inherited
 * poolExecutor so their sleeps stay off the caller's thread.
 */
package com.camera.presenter;

import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.renretia.util.LogUtil;
import com.camera.component.ShaderRender;
import com.camera.view.ICameraSettingView;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraSettingPresenter extends BasePresenter<ICameraSettingView> {
	
	/**
	 * Null until initPresenter finds a camera; every request method checks it first.
	 */
	private BCamera camera;
	/**
	 * Holds the parsed network-parameter reply, which is kept here instead of being passed to the
	 * view.
	 */
	private JSONObject netObj;

	/**
	 * Calling again rebinds to another id; an unknown id leaves camera null, so later requests do
	 * nothing.
	 */
	public void initPresenter(String camID) {
		camera = cameraManager.getCamera(camID);
		if(camera != null && getIView() != null){
			getIView().onShowEditCamInfo(camera);
		}
	}
	
	@Override
	public void onDestory() {
	}
	
	/**
	 * 获取相机信息
	 */
	public void getCameraInfo(){
		if(camera != null){
			// Sends two separate requests; each answer comes back on its own through
			// onGetParamsEvent.
			camera.getCameraParam(CameraContants.ParamKey.GET_STATUS_PARAM_KEY);
			camera.getCameraParam(CameraContants.ParamKey.GET_IPC_RUN_TIME_PARAM_KEY);
		}
	}
	
	/**
	 * 获取用户信息
	 */
	public void getUserInfo(){
		if(camera != null){
			camera.getCameraParam(CameraContants.ParamKey.GET_USERPWD_PARAM_KEY);
		}
	}
	
	public void setUserInfo(String adminName, String adminPwd , String userName){
		if(camera != null){
			// The bean takes the new admin credentials before the device answers; they are saved
			// through updateCamera only when onSetParamsEvent sees result 1.
			camera.getCameraBean().setUsername(adminName);
			camera.getCameraBean().setPassword(adminPwd);
			camera.setCameraParam(CameraContants.ParamKey.SET_USERPWD_PARAM_KEY, userName);
		}
	}
	
	
	/**
	 * Works on the camera passed in, not on the bound field.
	 */
	public void editCamera(final BCamera camera , final boolean isCreate){
		if(camera == null){
			return;
		}
		LogUtil.printLog("isCreate====" + isCreate);
		poolExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// Only an online camera is sent the alias and snapshot request; an offline one is
				// still saved below.
				if(camera.getStatus() == CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE){
					JSONObject obj = new JSONObject();
					try {
						// The alias goes out as a JSON object such as {"alias":"Door"}.
						obj.put("alias", camera.getCameraBean().getDevName());	
						camera.setCameraParam(CameraContants.ParamKey.SET_CAMERA_NAME_PARAM_KEY, obj.toString());
						// The 500 ms pauses space the rename, the snapshot request and the save
						// that follows.
						Thread.sleep(500);
						camera.getCameraParam(CameraContants.ParamKey.GET_SNAPSHOT_PARAM_KEY);
						Thread.sleep(500);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				cameraManager.updateCamera(camera);
				if(isCreate){
					// Destroy comes before create so the camera reconnects with its updated
					// settings.
					camera.destoryCamera();
					camera.createCamera();
				}
			}
		});
	}
	
	
	public void getWifiStatus(){
		if(camera != null){
			camera.getCameraParam(CameraContants.ParamKey.GET_WIFI_PARAM_KEY);
			camera.getCameraParam(CameraContants.ParamKey.GET_WIFI_LIST_PARAM_KEY);
		}
	}
	
	public void setWifiParam(String param){
		if(camera != null){
			camera.setCameraParam(CameraContants.ParamKey.SET_WIFI_PARAM_KEY, param);
		}
	}
	
	public void getAlarmParam(){
		if(camera != null){
			camera.getCameraParam(CameraContants.ParamKey.GET_ALARM_PARAM_KEY);
		}
	}
	
	public void getAlarmTimeParam(){
		if(camera != null){
			camera.getCameraParam(CameraContants.ParamKey.GET_ALARM_TIME_PARAM_KEY);
		}
	}
	
	public void setAlarmTimeParam(String param){
		if(camera != null){
			camera.setCameraParam(CameraContants.ParamKey.SET_ALARM_TIME_PARAM_KEY,param);
		}
	}
	
	public void setAlarmParam(String param){
		if(camera != null){
			camera.setCameraParam(CameraContants.ParamKey.SET_ALARM_PARAM_KEY, param);
		}
	}
	
	public void getSdCardParam(){
		if(camera != null){
			camera.getCameraParam(CameraContants.ParamKey.GET_RECORDSCH_PARAM_KEY);
		}
	}
	
	public void setSdCardParam(String param){
		if(camera != null){
			camera.setCameraParam(CameraContants.ParamKey.SET_RECORDSCH_PARAM_KEY, param);
		}
	}

	
	public void getRecordTimeParam(){
		if(camera != null){
			camera.getCameraParam(CameraContants.ParamKey.GET_RECORD_TIME_PARAM_KEY);
		}
	}
	public void setRecordTimeParam(String param){
		if(camera != null){
			camera.setCameraParam(CameraContants.ParamKey.SET_RECORD_TIME_PARAM_KEY, param);
		}
	}
	
	public void formartSdcard(){
		if(camera != null){
			// Formatting takes no argument, so an empty string is sent as the parameter.
			camera.setCameraParam(CameraContants.ParamKey.SET_SDFORMAT_PARAM_KEY,"");
		}
	}
	public void getCameraTime(){
		if(camera != null){
			camera.getCameraParam(CameraContants.ParamKey.GET_DATETIME_PARAM_KEY);
		}
	}
	
	public void setCameraTime(String param){
		if(camera != null){
			camera.setCameraParam(CameraContants.ParamKey.SET_DATETIME_PARAM_KEY, param);
		}
	}

	
	public void getCameraMail(){
		if(camera != null){
			camera.getCameraParam(CameraContants.ParamKey.GET_MAIL_PARAM_KEY);
		}
	}
	
	public void setCameraMail(String param){
		if(camera != null){
			camera.setCameraParam(CameraContants.ParamKey.SET_MAIL_PARAM_KEY, param);
		}
	}
	
	public void getLanParam(){
		if(camera != null){
			camera.getCameraParam(CameraContants.ParamKey.GET_DOOR_BELL_VOICE_LANGUAGE_PARAM_KEY);
		}
	}
	
	public void setLanParam(String param){
		if(camera != null){
			camera.setCameraParam(CameraContants.ParamKey.SET_DOOR_BELL_VOICE_LANGUAGE_PARAM_KEY, param);
		}
	}
	
	public void getLedParam(){
		if(camera != null){
			camera.getCameraParam(CameraContants.ParamKey.GET_BUZZER_PARAM_KEY);
		}
	}
	
	public void setLedParam(String param){
		if(camera != null){
			camera.setCameraParam(CameraContants.ParamKey.SET_BUZZER_PARAM_KEY, param);
		}
	}
	public void getAlarm433List(){
		if(camera != null){
			camera.getCameraParam(CameraContants.ParamKey.GET_ALARM_CAM_LIST_PARAM_KEY);
		}
	}
	
	public void setAlarm433MatchCode(String param){
		if(camera != null){
			camera.setCameraParam(CameraContants.ParamKey.SET_ALARM_CAM_CODE_PARAM_KEY, param);
		}
	}
	
	public void setAlarm433Param(String param){
		if(camera != null){
			camera.setCameraParam(CameraContants.ParamKey.SET_ALARM_CAM_PRESET_CTRL_PARAM_KEY, param);
		}
	}
	
	/**
	 * 播放视频
	 */
	public void playStream(ShaderRender render){
		if(camera != null){
			// The render callback is set before the stream starts so the first frames have a
			// target; resolution is fixed at MID.
			camera.setStreamCallBack(render);
			camera.playStream(CameraContants.Resolution.MID);
		}
	}
	
	public void stopStream(){
		if(camera != null){
			camera.closeStream();
		}
	}
	
	public void controlCamera(int cmd){
		if(camera != null){
			camera.controlCamera(cmd);
		}
	}
	@Override
	public void onSetParamsEvent(long userid, long nType, int nResult) {
		// Every camera's events reach this callback, so the handle filters out the others.
		if(camera == null || userid != camera.getCamHandler()){
			return;
		}
		if(nType == CameraContants.ParamKey.SET_USERPWD_PARAM_KEY){
			if(getIView() != null){
				getIView().onSetParamResult(nType, nResult);
			}
			// Result 1 means success: the credentials are saved, and then the connection is
			// rebuilt on a worker thread.
			if(nResult == 1){		//设置用户成功
				cameraManager.updateCamera(camera);
				poolExecutor.execute(new Runnable() {
					
					@Override
					public void run() {
						// An interrupt during the sleep lands in the catch before index++, so the
						// pass repeats with index still 0; otherwise the first pass reaches index
						// 1, reports CONNECTING, recreates the camera and leaves the loop.
						int index = 0;
						while(true){
							try {
								Thread.sleep(1000);
								index ++;
								cameraManager.onCameraStatusEvent(camera.getCamHandler(), CameraContants.DeviceStatus.DEVICE_STATUS_CONNECTING);
								if(index == 1){
									camera.destoryCamera();
									camera.createCamera();
									break;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		} else if(nType == CameraContants.ParamKey.SET_RECORD_TIME_PARAM_KEY){
			// These three set results are only logged and never reach the view.
			LogUtil.printLog("SET_RECORD_TIME_PARAM_KEY result == " + nResult);
		} else if(nType == CameraContants.ParamKey.SET_ALARM_TIME_PARAM_KEY){
			LogUtil.printLog("SET_ALARM_TIME_PARAM_KEY result == " + nResult);
		} else if(nType == CameraContants.ParamKey.SET_BUZZER_PARAM_KEY){
			LogUtil.printLog("SET_BUZZER_PARAM_KEY result == " + nResult);
		} else if(getIView() != null){
			getIView().onSetParamResult(nType, nResult);
		}
	}

	@Override
	public void onGetParamsEvent(long userid, long nType, String params) {
		if(camera == null || userid != camera.getCamHandler()){
			return;
		}
		if(nType == CameraContants.ParamKey.GET_NETWORK_PARAM_KEY){
			try {
				// Malformed JSON leaves the earlier netObj in place.
				netObj = new JSONObject(params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(getIView() != null){
			getIView().onGetParamResult(nType, params);
		}
	}
	
}

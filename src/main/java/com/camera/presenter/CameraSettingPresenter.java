package com.camera.presenter;

import com.renretia.camManager.BCamera;
import com.renretia.util.LogUtil;
import com.camera.component.ShaderRender;
import com.camera.view.ICameraSettingView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for the camera settings screen: forwards get and set requests for one camera by
 * numeric parameter key and passes results from the camera callbacks to the view.
 */
public class CameraSettingPresenter extends BasePresenter<ICameraSettingView> {
	
	private BCamera camera;
	private JSONObject netObj;

	/**
	 * Loads the camera by ID; the view is filled only when both the camera and the view exist, and
	 * every later call does nothing while camera is null.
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
			camera.getCameraParam(9985);
			camera.getCameraParam(32768);
		}
	}
	
	/**
	 * 获取用户信息
	 */
	public void getUserInfo(){
		if(camera != null){
			camera.getCameraParam(8195);
		}
	}
	
	public void setUserInfo(String adminName, String adminPwd , String userName){
		if(camera != null){
			// The admin credentials are written into the local camera bean before the new user
			// name is sent under key 8194.
			camera.getCameraBean().setUsername(adminName);
			camera.getCameraBean().setPassword(adminPwd);
			camera.setCameraParam(8194, userName);
		}
	}
	
	
	public void editCamera(final BCamera camera , final boolean isCreate){
		if(camera == null){
			return;
		}
		LogUtil.printLog("isCreate====" + isCreate);
		poolExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// The alias is pushed to the device only when its status is 100; the local record
				// is updated in every case.
				if(camera.getStatus() == 100){
					JSONObject obj = new JSONObject();
					try {
						obj.put("alias", camera.getCameraBean().getDevName());	
						camera.setCameraParam(9986, obj.toString());
						// The 500 ms pauses space out the set, the read-back with key 9998, and
						// the local update.
						Thread.sleep(500);
						camera.getCameraParam(9998);
						Thread.sleep(500);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				cameraManager.updateCamera(camera);
				// On create, the camera is destroyed and recreated after the update, so it
				// reconnects with the stored data.
				if(isCreate){
					camera.destoryCamera();
					camera.createCamera();
				}
			}
		});
	}
	
	
	public void getWifiStatus(){
		if(camera != null){
			camera.getCameraParam(8211);
			camera.getCameraParam(8212);
		}
	}
	
	public void setWifiParam(String param){
		if(camera != null){
			camera.setCameraParam(8210, param);
		}
	}
	
	public void getAlarmParam(){
		if(camera != null){
			camera.getCameraParam(8216);
		}
	}
	
	public void getAlarmTimeParam(){
		if(camera != null){
			camera.getCameraParam(10049);
		}
	}
	
	public void setAlarmTimeParam(String param){
		if(camera != null){
			camera.setCameraParam(10048,param);
		}
	}
	
	public void setAlarmParam(String param){
		if(camera != null){
			camera.setCameraParam(8215, param);
		}
	}
	
	public void getSdCardParam(){
		if(camera != null){
			camera.getCameraParam(8225);
		}
	}
	
	public void setSdCardParam(String param){
		if(camera != null){
			camera.setCameraParam(8226, param);
		}
	}

	
	public void getRecordTimeParam(){
		if(camera != null){
			camera.getCameraParam(32769);
		}
	}
	public void setRecordTimeParam(String param){
		if(camera != null){
			camera.setCameraParam(32770, param);
		}
	}
	
	public void formartSdcard(){
		if(camera != null){
			camera.setCameraParam(8228,"");
		}
	}
	public void getCameraTime(){
		if(camera != null){
			camera.getCameraParam(8214);
		}
	}
	
	public void setCameraTime(String param){
		if(camera != null){
			camera.setCameraParam(8213, param);
		}
	}

	
	public void getCameraMail(){
		if(camera != null){
			camera.getCameraParam(8201);
		}
	}
	
	public void setCameraMail(String param){
		if(camera != null){
			camera.setCameraParam(8200, param);
		}
	}
	
	public void getLanParam(){
		if(camera != null){
			camera.getCameraParam(10012);
		}
	}
	
	public void setLanParam(String param){
		if(camera != null){
			camera.setCameraParam(10011, param);
		}
	}
	
	public void getLedParam(){
		if(camera != null){
			camera.getCameraParam(10046);
		}
	}
	
	public void setLedParam(String param){
		if(camera != null){
			camera.setCameraParam(10047, param);
		}
	}
	public void getAlarm433List(){
		if(camera != null){
			camera.getCameraParam(10003);
		}
	}
	
	public void setAlarm433MatchCode(String param){
		if(camera != null){
			camera.setCameraParam(10005, param);
		}
	}
	
	public void setAlarm433Param(String param){
		if(camera != null){
			camera.setCameraParam(10004, param);
		}
	}
	
	/**
	 * 播放视频
	 */
	public void playStream(ShaderRender render){
		if(camera != null){
			camera.setStreamCallBack(render);
			// The render callback is set before the stream starts, so the first frames have a
			// receiver.
			camera.playStream(1);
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
		// Callbacks arrive for every camera, so only results whose handle matches this presenter's
		// camera are handled.
		if(camera == null || userid != camera.getCamHandler()){
			return;
		}
		if(nType == 8194L){
			if(getIView() != null){
				getIView().onSetParamResult(nType, nResult);
			}
			// After a successful user change, the saved record is updated first, so the camera is
			// rebuilt with the new credentials.
			if(nResult == 1){		//设置用户成功
				cameraManager.updateCamera(camera);
				poolExecutor.execute(new Runnable() {
					
					@Override
					public void run() {
						// The loop runs once: after one second it reports status 0 for this
						// handle, then destroys and recreates the camera and exits.
						int index = 0;
						while(true){
							try {
								Thread.sleep(1000);
								index ++;
								cameraManager.onCameraStatusEvent(camera.getCamHandler(), 0L);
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
		} else if(nType == 32770L){
			LogUtil.printLog("SET_RECORD_TIME_PARAM_KEY result == " + nResult);
		} else if(nType == 10048L){
			LogUtil.printLog("SET_ALARM_TIME_PARAM_KEY result == " + nResult);
		} else if(nType == 10047L){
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
		// Key 8193 is stored in netObj rather than passed to the view; if the params do not parse,
		// the previous netObj stays.
		if(nType == 8193L){
			try {
				netObj = new JSONObject(params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(getIView() != null){
			getIView().onGetParamResult(nType, params);
		}
	}
	
}

package com.camera.presenter;

import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.renretia.camManager.Camera;
import com.renretia.camManager.CameraBean;
import com.camera.view.ICameraAPConfigView;

/**
 * Connects to one camera in AP mode and reads or writes its Wi-Fi settings. The camera field, set
 * by connectCam or getWifiStatus, is the only camera whose events reach the view.
 */
public class CameraAPConfigPresenter extends BasePresenter<ICameraAPConfigView>{
	private BCamera camera;
	
	/**
	 * AP模式下连接摄像头
	 */
	public void connectCam(String camID){
		camera = new Camera();
		CameraBean cam = new CameraBean();
		cam.setDevID(camID);
		// AP mode connection uses fixed admin credentials.
		cam.setUsername("admin");
		cam.setPassword("admin");
		camera.setCameraBean(cam);
		// Goes through the pool, so connectCam returns before the manager has added the camera.
		this.addCamera(camera);
	}
	
	public void addCamera(final BCamera camera) {
		poolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				cameraManager.addCamera(camera);
			}
		});
	}
	
	/**
	 * 获取wifi配置信息
	 */
	public void getWifiStatus(BCamera camera){
		if(camera != null){
			this.camera = camera;
			// Both requests answer through onGetParamsEvent; the view tells them apart by paramId.
			camera.getCameraParam(CameraContants.ParamKey.GET_WIFI_PARAM_KEY);
			camera.getCameraParam(CameraContants.ParamKey.GET_WIFI_LIST_PARAM_KEY);
		}
	}
	
	/**
	 * 设置摄像头AP模式配置信息
	 * @param info
	 */
	public void setWifiParam(String info){
		// Does nothing if neither connectCam nor getWifiStatus has set a camera yet.
		if(camera != null){
			camera.setCameraParam(CameraContants.ParamKey.SET_WIFI_PARAM_KEY, info);
		}
	}

	@Override
	public void onDestory(){
		
	}
	
	@Override
	public void onCameraStatusChangeEvent(long userid, int status) {
		// Events are matched on the camera handle, so status changes from other cameras are
		// ignored.
		if(camera != null && camera.getCamHandler() == userid && this.getIView() != null){
			this.getIView().cameraStatusChange(camera, status);
		}
	}
	
	@Override
	public void onSetParamsEvent(long userid, long paramId, int errCode) {
		if(camera != null && camera.getCamHandler() == userid && this.getIView() != null){
			this.getIView().onSetParamResult(errCode);
		}
	}
	
	@Override
	public void onGetParamsEvent(long userid, long paramId, String paramStr) {
		if(camera != null && camera.getCamHandler() == userid && this.getIView() != null){
			this.getIView().onGetParamResult(paramId, paramStr);
		}
	}
}

package com.camera.presenter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.camera.utils.ImageLoader;
import com.camera.view.ICameraListView;

import java.util.List;

/**
 * Backs the camera list screen: loads, refreshes, deletes and configures cameras from the shared
 * manager. Camera events arrive on other threads and most go through mHandler, which runs on the
 * thread that built the presenter. Each message carries one of the FRESH codes and, where needed,
 * the camera handle or camera object. A refresh triggers reconnects and snapshot requests and,
 * after a fixed delay, a refresh-complete signal. Snapshots are decoded and cached per device id,
 * with a per-camera flag that stops repeat requests.
 */
public class CameraListPresenter extends BasePresenter<ICameraListView>{
	/**
	 * Handler message codes; each maps to one view callback in handleMessage.
	 */
	private static final int FRESH_STATUS = 0;
	private static final int FRESH_SNAPSHOT = 1;
	private static final int FRESH_REFRESH = 2;
	private static final int FRESH_UPDATE = 3;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	public void freshConnectCamera() {
		// The refresh-complete signal is time-based: the view hears it 2 seconds later, whatever
		// the connections have done by then.
		mHandler.sendEmptyMessageDelayed(FRESH_REFRESH, 2000);//2S后返回刷新
		
		List<BCamera> list = cameraManager.getCameraList();
		for(BCamera camera : list){
			// 状态0的摄像头跳过，状态100的只取快照，其余重新连接
			if(camera.getStatus() != CameraContants.DeviceStatus.DEVICE_STATUS_CONNECTING){
				if(camera.getStatus() == CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE){
					// A camera already online only gets a snapshot request, and only if it has
					// none yet.
					if(!camera.isSnapshot())
						camera.getCameraParam(CameraContants.ParamKey.GET_SNAPSHOT_PARAM_KEY);
				}else{
					camera.connectCamera();
				}
			}
		}
	}
	
	public void connectCamera(BCamera camera){
		camera.connectCamera();
	}

	public void getSnapshot(BCamera camera){
		if (camera != null && !camera.isSnapshot()) {
			camera.getCameraParam(CameraContants.ParamKey.GET_SNAPSHOT_PARAM_KEY);
		}
	}
	
	public void loadCameraList(){
		getIView().loadCameraList(cameraManager.getCameraList());
	}
	
	public boolean deleteCamera(BCamera camera) {
		// Push unregistration only follows a successful delete, using the device IMEI as the push
		// device id.
		boolean deleted = cameraManager.deleteCamera(camera);
		if (deleted) {
			pushManager.deleteCameraPush(camera.getCameraBean().getDevID(), CameraContants.getIMEI(context));
		}
		return deleted;
	}

	public void setAlarm433Param(BCamera camera,String alarm433){
		if(camera != null){
			// The alarm433 string goes to the camera unchanged.
			camera.setCameraParam(CameraContants.ParamKey.SET_ALARM_CAM_PRESET_CTRL_PARAM_KEY, alarm433);
		}
	}
	
	public void reloadCameraList() {
		cameraManager.reloadCamList();
	}



	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {  
        @Override
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            // A null view means it was unbound; messages still queued are then dropped.
            if (getIView() != null) {
            	if (msg.what == FRESH_STATUS) {
            		int camstatus = msg.arg1;
            		// The long handle was boxed to a Long when it went into the message object.
            		long userID = (Long)msg.obj;
            		getIView().cameraStatusChange(userID, camstatus);
            	}
            	else if (msg.what == FRESH_SNAPSHOT) {
            		long userID = (Long)msg.obj;
            		getIView().cameraSnapShot(userID, true);
            	}
            	else if (msg.what == FRESH_REFRESH) {
            		getIView().freshComplete();
            	}
            	else if (msg.what == FRESH_UPDATE) {
            		BCamera camera = (BCamera)msg.obj;
            		getIView().onCameraUpdateComplete(camera);
            	}
            }
        }  
    }; 

    @Override
	public void onDestory(){
		mHandler = null;
	}
    
    @Override
    public void onCameraStatusChangeEvent(long userID, int nStatus){
    	// The status goes in both arg1 and arg2; only arg1 is read. After onDestory the handler is
    	// null and the event is dropped.
    	if (mHandler != null) {
    		Message msg = mHandler.obtainMessage(FRESH_STATUS, nStatus, nStatus, userID);  
    		mHandler.sendMessage(msg);
    	}
    }
    
    @Override
    public void onCameraSnapShotEvent(long userID, byte[] pixels, int length) {
		// Snapshots for a handle the manager no longer knows are dropped.
		BCamera camera = cameraManager.getCamera(userID);
		if (camera != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(pixels, 0, length);
			// Setting the flag before caching stops freshConnectCamera and getSnapshot from asking
			// for the same snapshot again.
			camera.setSnapshot(true);
			// Cached under the device id, while the view is told the camera handle.
			imageLoader.putImage(camera.getCameraBean().getDevID(), bitmap);
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage(FRESH_SNAPSHOT, userID);
				mHandler.sendMessage(msg);
			}
		}
	}
    
    @Override
    public void onCameraLoadFinishEvent(List<BCamera> list) {
    	// Runs straight on the event thread, with no hop through the handler.
    	if (this.getIView() != null) {
			this.getIView().loadCameraList(list);
		}
	}

	@Override
	public void onCameraAddEvent(BCamera camera) {
		// Called directly on the event thread; the view posts the change to the UI thread. Once the
		// view is unbound the event is dropped.
		if (this.getIView() != null) {
			this.getIView().onCameraAddComplete(camera);
		}
	}
	
	@Override
	public void onCameraUpdateEvent(BCamera camera) {
		// Goes through the handler so the view gets the updated camera on the handler's thread.
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(FRESH_UPDATE, camera);
			mHandler.sendMessage(msg);
		}
	}
}

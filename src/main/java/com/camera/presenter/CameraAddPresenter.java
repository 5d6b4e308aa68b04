package com.camera.presenter;

import android.os.Handler;
import android.os.Message;

import com.renretia.api.DeviceAPI;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.Camera;
import com.renretia.camManager.CameraBean;
import com.renretia.util.LogUtil;
import com.camera.bean.SearchBean;
import com.camera.view.ICameraAddView;

/**
 * Runs LAN discovery of cameras and adds chosen ones to the camera manager. Search results arrive
 * as onSerchEvent calls, are wrapped in a SearchBean that records whether the camera is already
 * known, and are passed through a Handler to the view. onDestory stops the search and drops the
 * handler, so later results go nowhere.
 */
public class CameraAddPresenter extends BasePresenter<ICameraAddView>{
	
	/**
	 * 初始化摄像头搜索
	 */
	public void initSerachCamera() {
		// Must precede searchCamera; onDestory calls the matching unInitSearchCamera.
		cameraManager.initSearchCamera();
	}
	
	/**
	 * 获取局域网搜索到的摄像头
	 */
	public void searchCamera(){
		LogUtil.printLog("+++++++++++++局域网搜索发送请求+++++++++++++++++++");
		DeviceAPI.searchCamera();
	}
	
	/**
	 * 添加摄像头
	 * @param camera
	 */
	public void addCamera(final BCamera camera) {
		poolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				cameraManager.addCamera(camera);
			}
		});
	}
	
	/**
	 * Created with no Looper argument, so it runs results on the thread that built the presenter.
	 */
	private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	// Only message code 0 is handled, which is the code onSerchEvent sends.
        	if(msg.what == 0){
				SearchBean searchBean = (SearchBean) msg.obj;
				if(searchBean != null && getIView() != null)
					getIView().onSearchCallback(searchBean);
			}
        };
    };
	
	@Override
	public void onSerchEvent(CameraBean baseCam) {
		BCamera camera = new Camera();
		camera.setCameraBean(baseCam);
		SearchBean bean = new SearchBean();
		bean.setCamera(camera);
		// The flag is true when the manager already holds a camera with this device id, letting
		// the view mark found cameras as added.
		bean.setAdd(cameraManager.isExistCam(baseCam.getDevID()));
		LogUtil.printLog("onSerchEvent  -->camID==" + baseCam.getDevID() + " , and add == " + bean.isAdd());
    	// After onDestory the handler is null and late search results are dropped.
    	if (mHandler != null) {  
    		Message msg = mHandler.obtainMessage(0, bean);  
    		mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onDestory(){
		cameraManager.unInitSearchCamera();
		mHandler = null;
	}
}

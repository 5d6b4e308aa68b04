/*
 * Base for presenters that link a view interface of type T to the camera layer. bindView stores
 * the view and context, fetches the shared push, camera and thread pool instances, and registers
 * the presenter as a camera event listener. unBindView drops the view, runs the subclass cleanup
 * and then unregisters, so events that arrive during cleanup can still find a null view.
 */
package com.camera.presenter;

import android.content.Context;

import com.renretia.camManager.CameraEvent;
import com.renretia.camManager.CameraManager;
import com.camera.http.PushManager;
import com.threadpool.ThreadPoolExecutor;

/**
 * Presenter基类.
 */
public abstract class BasePresenter<T> extends CameraEvent{
	protected PushManager pushManager;
	protected CameraManager cameraManager;
	protected ThreadPoolExecutor poolExecutor;
	protected Context context;
	
	/**
	 * 绑定的视图接口
	 */
	protected T iViewRef;
	
	/**
	 * Must run before any other presenter method: until then the manager, pool and push fields are
	 * null.
	 */
	public void bindView(T mView, Context context){
		this.iViewRef = mView;
		this.context = context;
		pushManager = PushManager.getPushManager();
		cameraManager = CameraManager.getDeviceManager(context);
		cameraManager.registerEventListener(this);
		
		//基础工具类和数据初始化
		poolExecutor = ThreadPoolExecutor.getThreadPool();
  	}
	
	/**
	 * 取消绑定接口
	 */
	public void unBindView(){
		if(iViewRef != null){
			//释放瞬时工具类和数据
			iViewRef = null;
		}
		//释放存在工具类和数据
		onDestory();
		// Unregistering comes after onDestory, so subclass callbacks must still handle a null
		// view.
		cameraManager.unRegisterEventListener(this);
	}
	
	public T getIView(){
		return iViewRef;
	}
	
	/**
	 * 子类实现定制功能
	 */
	public abstract void onDestory();
}

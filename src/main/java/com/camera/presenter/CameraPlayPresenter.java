/*
 * Presenter for a camera playback screen that shows either one camera full screen or a grid of
 * four slots, and handles audio, talk, snapshots, recording and image settings for the current
 * camera. The grid is fourCameraList: four maps, each holding at most one camera under CAM_KEY,
 * where an empty map is a free slot and positions are 1-based with 0 meaning "none". Streams start
 * through playStream, which binds a render and either reconnects an offline camera or reopens its
 * stream on poolExecutor. Camera status events are posted through freshHandler to reach the view
 * on the handler's thread. initCameraPlay must run first because it creates audioBuffer and
 * messageDao, and onDestory saves the grid's device IDs to preferences for the next initData.
 */
package com.camera.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.renretia.camManager.MessageBean;
import com.renretia.db.MessageDao;
import com.renretia.util.LogUtil;
import com.renretia.util.PreferencesUtil;
import com.renretia.util.StringUtil;
import com.camera.bean.Contants;
import com.camera.component.QJShareRender;
import com.camera.component.ShaderRender;
import com.camera.utils.AudioPlayer;
import com.camera.utils.CustomAudioRecorder;
import com.camera.utils.CustomBuffer;
import com.camera.utils.CustomBufferData;
import com.camera.utils.CustomBufferHead;
import com.camera.utils.FileHelper;
import com.camera.view.ICameraPlayView;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also registered as the recorder's result listener, so captured microphone data arrives in
 * AudioRecordData.
 */
public class CameraPlayPresenter extends BasePresenter<ICameraPlayView>
		implements CustomAudioRecorder.AudioRecordResult {
	/**
	 * Start code stamped on the header of every audio chunk queued in onAudioDataEvent.
	 */
	private static final int AUDIO_BUFFER_START_CODE = 0xff00ff;
	/**
	 * Preferences key under which onDestory stores a JSON array of grid device IDs, read back by
	 * initData.
	 */
	private static final String CACHE_CAM = "cache_cam";
	private BCamera camera;
	private MessageDao messageDao;
	private AudioPlayer audioPlayer; //播放
	private CustomBuffer audioBuffer;//声音播放缓冲区
	private CustomAudioRecorder audioRecorder = null;
	/**
	 * Every slot map uses this single key, so a slot is occupied exactly when get(CAM_KEY) is
	 * non-null.
	 */
	private static final Long CAM_KEY=1l;
	/**
	 * Quality passed to every playStream call in this class except changeResolution, which passes
	 * its own argument.
	 */
	private int resolution=CameraContants.Resolution.MID; //清晰度
	/**
	 * Selects the branch taken in onCameraStatusChangeEvent; showFourCamera sets it true and
	 * showFullCamera sets it false.
	 */
	private boolean isFourView=false; //是否是四个摄像头
	/**
	 * Null until initData finishes on the pool, and null again after onDestory; once built it
	 * always has four entries.
	 */
	private List<Map<Long, BCamera>> fourCameraList=null; //四个摄像头
	/**
	 * Binds the camera, reports the camera list, starts it full screen at position 0 (which also
	 * asks for its parameters), then builds the grid in the background. Grid methods called before
	 * that finishes find fourCameraList null.
	 */
	public void initCameraPlay(long userid,ShaderRender render) {
		camera = cameraManager.getCamera(userid);
		messageDao = MessageDao.getInstance(context);
		audioBuffer = new CustomBuffer();
		audioRecorder = new CustomAudioRecorder(this);
		if (getIView() != null) {
			getIView().cameraLoadComplete(cameraManager.getCameraList());
		}
		playStream(userid,render,resolution,0);
		poolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					initData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Panorama variant: the grid is never built and the view gets no camera list, so
	 * fourCameraList stays null on this path.
	 */
	public void initCameraPlay_QJ(long userid,QJShareRender render) {
		camera = cameraManager.getCamera(userid);
		messageDao = MessageDao.getInstance(context);
		audioBuffer = new CustomBuffer();
		audioRecorder = new CustomAudioRecorder(this);
		playStream_Qj(userid,render,resolution);
	}
	
	/**
	 * The cached IDs may name cameras that no longer exist. Those are skipped, and their slots end
	 * up as empty padding. Synchronized, as the methods that read the slots are, so that none of
	 * them sees the list half built.
	 */
	private synchronized void  initData() throws JSONException{
		fourCameraList = new ArrayList<Map<Long, BCamera>>();
		// An empty default means there is no cached grid, which leads to the branch that creates
		// four empty slots.
		String cacheCam=PreferencesUtil.getString(context,CACHE_CAM, "");
		if(!StringUtil.isEmpty(cacheCam)){
			JSONArray arr=new JSONArray(cacheCam);
			int arrLen=arr.length();
			// Only the first four cached IDs are read; a cache of six IDs loads four.
			if(arrLen>=4){
				arrLen=4;
			}
			for (int i=0;i<arrLen;i++) {
				String camID = arr.getString(i);
				LogUtil.printLog(" +++++++++load camID == " +camID);
				BCamera cam=cameraManager.getCamera(camID);
				if (cam != null) {
					// Adding i makes later cached IDs look newer to putCameraForPosition: IDs A
					// and B get t and t+1, so A is evicted first.
					cam.setSortTime(System.currentTimeMillis()+i);
					Map<Long, BCamera> camMap = new HashMap<Long, BCamera>();
					camMap.put(CAM_KEY, cam);
					if (fourCameraList!=null) 
						fourCameraList.add(camMap);
				}
				// The monitor stays held through these pauses, so synchronized slot methods can
				// wait roughly 400 ms.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (fourCameraList!=null) {
				int camLen=fourCameraList.size();
				// Pads to four slots: if three cached cameras are found, one empty map is
				// appended.
				int leftLen=4-camLen;
				for(int i=0;i<leftLen;i++){
					Map<Long, BCamera> camMap = new HashMap<Long, BCamera>();
					if (fourCameraList!=null) {
						fourCameraList.add(camMap);
					}
				}
			}
		}else{
			for(int i=0;i<4;i++){
				Map<Long, BCamera> camMap = new HashMap<Long, BCamera>();
				if (fourCameraList!=null) {
					fourCameraList.add(camMap);
				}
			}
		}
	}
	
	/**
	 * Runs on the pool and closes audio and stream before reconnecting; an unknown id does
	 * nothing.
	 */
	public void connectCamera(long userid){
		final BCamera cam=cameraManager.getCamera(userid);
		poolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (cam != null) {
					cam.closeAudio();
					cam.closeStream();
					cam.connectCamera();
				}
			}
		});
	}
	
	public synchronized void connectFourCamera(int position){
		// position is 1-based; 0 or a value above 4 throws IndexOutOfBoundsException.
		Map<Long,BCamera> camMap=fourCameraList.get(position-1);
		if(camMap!=null){
			BCamera camera=camMap.get(CAM_KEY);
			if(camera!=null)
				this.connectCamera(camera.getCamHandler());
		}
	}
	/**
	 * Returns the 1-based slot whose camera has the same handler, or 0 when absent; a camera in
	 * the third map gives 3.
	 */
	public synchronized int existCamera(long userid) {
		BCamera camera = cameraManager.getCamera(userid);
		int position = 0;
		int len = fourCameraList.size();
		for (int i = 0; i < len; i++) {
			Map<Long, BCamera> camMap = fourCameraList.get(i);
			BCamera cam = camMap.get(CAM_KEY);
			if (cam != null) {
				if (cam.getCamHandler() == camera.getCamHandler()) {
					position = i + 1;
					break;
				}
			}
		}
		return position;
	}

	
	/**
	 * Puts the camera in the first empty slot and stamps it as newest; returns that 1-based
	 * position, or 0 when all four are taken.
	 */
	private int putCamera(long userid){
		BCamera camera=cameraManager.getCamera(userid);
		int len = fourCameraList.size();
		int position = 0;
		for (int i = 0; i < len; i++) {
			Map<Long, BCamera> camMap = fourCameraList.get(i);
			BCamera cam = camMap.get(CAM_KEY);
			if (cam == null) {
				camera.setSortTime(System.currentTimeMillis());
				camMap.put(CAM_KEY, camera);
				position=i+1;
				break;
			}
		}
		return position;
	}
	
	/**
	 * Evicts the camera with the oldest sortTime and puts the new one into the same map. Sort
	 * times 10, 40, 20, 30 sort descending to 40, 30, 20, 10, so index 3 is the map holding 10,
	 * slot 1, and 1 is returned.
	 */
	private int  putCameraForPosition(long userid){
		BCamera cam = cameraManager.getCamera(userid);
		int position = 0;
		int len = fourCameraList.size();
		List<Map<Long, BCamera>> temList=new ArrayList<Map<Long,BCamera>>();
		// Sorting a copy leaves slot order in fourCameraList untouched, and that order is what
		// ties slots to renders.
		temList.addAll(fourCameraList);
		Collections.sort(temList,new Comparator<Map<Long,BCamera>>() {
			@Override
			public int compare(Map<Long, BCamera> o1, Map<Long, BCamera> o2) {
				Long time1=o1.get(CAM_KEY).getSortTime();
				Long time2=o2.get(CAM_KEY).getSortTime();
				return time2.compareTo(time1);
			}
		});
		for (Map<Long, BCamera> map : temList) {
			LogUtil.printLog(map.get(CAM_KEY).getCamHandler()+"--->Play putCameraForPosition time == "+map.get(CAM_KEY).getSortTime());
		}
		Map<Long, BCamera> temMap = temList.get(3);
		for (int i = 0; i < len; i++) {
			Map<Long, BCamera> camMap = fourCameraList.get(i);
			// Identity comparison works because the copy holds the very same map objects as the
			// grid.
			if (temMap == camMap) {
				BCamera temCam = camMap.get(CAM_KEY);
				temCam.closeStream();
				camMap.clear();
				cam.setSortTime(System.currentTimeMillis());
				camMap.put(CAM_KEY, cam);
				position=i+1;
				LogUtil.printLog("---> Play putCameraForPosition position == "+position);
				break;
			}
		}
		temList.clear();
		return position;
	}
	
	/**
	 * Switches to the grid and makes sure the current camera has a slot (already there, a free
	 * slot, or the oldest one evicted), then starts each occupied slot into its render with 500 ms
	 * between starts.
	 */
	public void showFourCamera(final ShaderRender render1,final ShaderRender render2,final ShaderRender render3,final ShaderRender render4){
		isFourView=true;
		poolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Full-screen audio is stopped before entering the grid.
				stopPlayAudio();
				int position = existCamera(camera.getCamHandler());
				LogUtil.printLog("Play exist = " + position);
				if (position == 0) {
					// 当前视图不存放
					int  isPut=putCamera(camera.getCamHandler());
					if(isPut==0){
						//全部占满,直接替换
						putCameraForPosition(camera.getCamHandler());
					}
				}
				int len = fourCameraList.size();
				for (int i = 0; i < len; i++) {
					Map<Long, BCamera> camMap;
					// The screen may close during the pauses below; onDestory then drops the list.
					synchronized (CameraPlayPresenter.this) {
						if (fourCameraList == null)
							return;
						camMap = fourCameraList.get(i);
					}
					if (camMap != null) {
						BCamera cam = camMap.get(CAM_KEY);
						if (cam != null) {
							// Slot index i feeds render i+1 and passes i+1 as position, so status
							// text lands on the matching tile.
							if (i == 0) {
								// 渲染第一个窗口
								playStream(cam.getCamHandler(), render1, resolution, i + 1);
							}
							if (i == 1) {
								playStream(cam.getCamHandler(), render2, resolution, i + 1);
							}
							if (i == 2) {
								playStream(cam.getCamHandler(), render3, resolution, i + 1);
							}
							if (i == 3) {
								playStream(cam.getCamHandler(), render4, resolution, i + 1);
							}
						}
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Handles a list pick in grid mode. A camera already in the grid is reconnected if offline; if
	 * online, the view is told its position. Any other camera is placed and played. Returns the
	 * slot used, or 0 when the camera was already shown or unknown.
	 */
	public int onItemFourCamera(long userid,ShaderRender render1,ShaderRender render2,ShaderRender render3,ShaderRender render4){
		int putPosition=0;
		BCamera itemcam = cameraManager.getCamera(userid);
		if (itemcam != null) {
			int position = existCamera(userid);
			if (position > 0) {
				// 存在
				if(itemcam.getStatus()!=CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE){
					this.connectCamera(itemcam.getCamHandler());
				}else{
					getIView().isExistCamera(position);
				}
			} else {
				putPosition = putCamera(userid);
				if (putPosition == 0) {
					// 全部占满
					putPosition = putCameraForPosition(userid);
				}
				if (putPosition == 1) {
					// 渲染第一个窗口
					playStream(itemcam.getCamHandler(), render1, resolution, putPosition);
				} else if (putPosition == 2) {
					playStream(itemcam.getCamHandler(), render2, resolution, putPosition);
				} else if (putPosition == 3) {
					playStream(itemcam.getCamHandler(), render3, resolution, putPosition);
				} else if (putPosition == 4) {
					playStream(itemcam.getCamHandler(), render4, resolution, putPosition);
				}
			}
		}
		return putPosition;
	}
	
	/**
	 * Returns false for an empty slot. Otherwise it makes that camera current, stops every grid
	 * stream including the chosen one, and replays it full screen. A non-zero position is passed,
	 * so no parameter request is made.
	 */
	public synchronized boolean showFullCamera(int position,ShaderRender render){
		Map<Long, BCamera> camMap = fourCameraList.get(position - 1);
		BCamera cam = camMap.get(CAM_KEY);
		if (cam == null) {
			return false;
		} else {
			camera=cam;
			isFourView=false;
			int len=fourCameraList.size();
			for(int i=0;i<len;i++){
				camMap=fourCameraList.get(i);
				BCamera camT = camMap.get(CAM_KEY);
				if(camT!=null){
					camT.setPlaying(false);
					camT.closeStream();
				}
			}
			playStream(camera.getCamHandler(), render, resolution,position);
			return true;
		}
	}

	/**
	 * In grid mode, replaces the camera at position by removing and reinserting at the same index,
	 * so the list keeps four entries. In full view, the old camera's callback is cleared so its
	 * frames stop reaching the render.
	 */
	public void playCamera(long userid,int position,ShaderRender render){
		if(isFourView){
			int index = existCamera(userid);
			if (index > 0) {
				// 存在
				getIView().isExistCamera(index);
			} else {
				// 不存在
				BCamera camera = cameraManager.getCamera(userid);
				if (camera != null) {
					Map<Long, BCamera> camMap = fourCameraList.remove(position - 1);
					if (camMap != null) {
						BCamera cam = camMap.get(CAM_KEY);
						if (cam != null) {
							// 有视频，关闭再播放
							cam.closeStream();
						}
					}
					Map<Long, BCamera> camMap1 = new HashMap<Long, BCamera>();
					camMap1.put(CAM_KEY, camera);
					fourCameraList.add(position-1, camMap1);
					playStream(userid,render,resolution,position);
				}
			}
		}else{
			if (camera != null) {
				camera.closeStream();
				camera.setStreamCallBack(null);
			}
			camera = cameraManager.getCamera(userid);
			stopPlayAudio();
			playStream(userid, render,resolution,0);
			
		}
	}
	
	/**
	 * Restarts the current camera at the given quality with position 0, so parameters are
	 * requested again. The resolution field is not updated, so later playStream calls go back to
	 * it.
	 */
	public void changeResolution(ShaderRender render,int resolution) {
		this.playStream(camera.getCamHandler(), render,resolution,0);
	}
	
	/**
	 * Binds the render as stream callback first, so frames reach it once a stream runs. An offline
	 * camera gets a status text at position and a reconnect; its later online event is reported
	 * through freshHandler. An online camera has its stream closed and reopened on the pool.
	 * Position 0 means full view and also requests camera parameters, answered in
	 * onGetParamsEvent.
	 */
	public synchronized  void playStream(final long userid,final ShaderRender render,final int resolution,final int position) {
		final BCamera camera = cameraManager.getCamera(userid);
		if (camera != null) {
			LogUtil.printLog("playStream camHandler ==" + userid + " ,and position == " + position);
			render.reset();
			camera.setStreamCallBack(render);
			if (camera.getStatus() != CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE) {
				//连接未成功
				String onLineMsg = Contants.getOnlineStatusString(camera.getStatus(), context);
				if (getIView() != null) {
					getIView().cameraOnLineStatusShow(onLineMsg, position);
				}
				this.connectCamera(userid);
			} else {
				if (getIView() != null) {
					getIView().cameraOnLineStatusShow(context.getResources().getString(R.string.camera_load_stream),position);
				}
				poolExecutor.execute(new Runnable() {
					@Override
					public void run() {
						camera.closeStream();
						camera.playStream(resolution);
						camera.setPlaying(true);
						if (position == 0) {
							camera.getCameraParam(CameraContants.ParamKey.GET_CAMERA_PARAM_KEY);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Same flow as playStream for a panorama render, always at position 0 and without a parameter
	 * request.
	 */
	public synchronized void playStream_Qj(final long userid,final QJShareRender render,final int resolution) {
		final BCamera camera = cameraManager.getCamera(userid);
		if (camera != null) {
			LogUtil.printLog("playStream camHandler ==" + userid);
			camera.setStreamCallBack(render);
			if (camera.getStatus() != CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE) {
				//连接未成功
				String onLineMsg = Contants.getOnlineStatusString(camera.getStatus(), context);
				if (getIView() != null) {
					getIView().cameraOnLineStatusShow(onLineMsg, 0);
				}
				this.connectCamera(userid);
			} else {
				if (getIView() != null) {
					getIView().cameraOnLineStatusShow(context.getResources().getString(R.string.camera_load_stream),0);
				}
				poolExecutor.execute(new Runnable() {
					@Override
					public void run() {
						camera.closeStream();
						camera.playStream(resolution);
						camera.setPlaying(true);
					}
				});
			}
		}
	}

	/**
	 * Works only for an online camera. Clearing the buffer drops stale chunks; opening camera
	 * audio last makes data start flowing into onAudioDataEvent.
	 */
	public void playAudio() {
		if (camera != null && camera.getStatus() == CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE) {
			audioBuffer.ClearAll();
			if (audioPlayer == null)
				audioPlayer = new AudioPlayer(audioBuffer);
			audioPlayer.AudioPlayStart();
			camera.openAudio();
		}
	}

	/**
	 * Can be called when nothing is playing: only the buffer is cleared then. Nulling the player
	 * makes the next playAudio build a new one.
	 */
	public void stopPlayAudio() {
		audioBuffer.ClearAll();
		if (audioPlayer != null) {
			if (camera != null)
				camera.closeAudio();
			audioPlayer.AudioPlayStop();
			audioPlayer = null;
		}
	}

	/**
	 * The camera's talk channel is opened before recording starts; recorded chunks then flow
	 * through AudioRecordData.
	 */
	public void openTalk() {
		LogUtil.printLog("openTalk 1+++++++++++");
		if (camera != null) {
			LogUtil.printLog("openTalk 2+++++++++++");
			camera.openTalk();
			if (audioRecorder != null) {
				LogUtil.printLog("openTalk 3+++++++++++");
				audioRecorder.startRecord();
			}
		}
	}

	public void closeTalk() {
		if (camera != null) {
			camera.closeTalk();
			if (audioRecorder != null) 
				audioRecorder.stopRecord();
		}
	}

	public void controlCamera(int cmd) {
		if (camera != null) 
			camera.controlCamera(cmd);
	}

	/**
	 * Only for an online camera. The name is timestamp, device ID and stored picture count plus
	 * one, so a count of 4 gives "..._5.jpg". The camera writes the file, a record is stored, and
	 * the media scanner is asked to index it.
	 */
	public void takePicture(){
		if(camera!=null){
			if (camera.getStatus()==CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE) {
				int index=messageDao.getPictureCount(camera.getCameraBean().getDevID());
				index++;
				SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd_HHmmss");
				String strDate = f.format(new Date());
				String fileName = strDate + "_"+ camera.getCameraBean().getDevID() + "_" + index + ".jpg";
				File imageDir = new File(FileHelper.IMAGE_PATH);
				if (!imageDir.exists())
					imageDir.mkdirs();
				String path = FileHelper.IMAGE_PATH + "/" + fileName;
				camera.takePicture(path);
				MessageBean model = new MessageBean();
				model.setMsgType(CameraContants.MsgType.IMAGE);
				model.setMessage(camera.getCameraBean().getDevName());
				model.setTime(System.currentTimeMillis());
				model.setLocalPath(path);
				model.setDeviceName(camera.getCameraBean().getDevName());
				model.setDid(camera.getCameraBean().getDevID());
				messageDao.insert(model);
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  // 启动扫描
		        File file = new File(path);  
		        Uri uri = Uri.fromFile(file);  
		        intent.setData(uri);  
		        context.sendBroadcast(intent);  
			}
		}
	}
	
	/**
	 * Converts a YUV420 frame to RGB565 at two bytes per pixel, so 640x480 needs 614400 bytes,
	 * then saves, records and indexes it under the same naming rule as takePicture.
	 */
	public void savePicture(byte[] buf,int width,int height){
		if(camera!=null){
			byte[] rgb=new byte[width*height*2];
			camera.YUV420ToRGB565(buf, rgb, width, height);
			ByteBuffer buffer=ByteBuffer.wrap(rgb);
			Bitmap bitmap=Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			bitmap.copyPixelsFromBuffer(buffer);
			int index=messageDao.getPictureCount(camera.getCameraBean().getDevID());
			index++;
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String strDate = f.format(new Date());
			String fileName=strDate+"_"+camera.getCameraBean().getDevID()+"_"+index+".jpg";
			String path= FileHelper.savePicturetoDisk(bitmap, fileName);
			MessageBean model=new MessageBean();
			model.setMsgType(CameraContants.MsgType.IMAGE);
			model.setMessage(camera.getCameraBean().getDevName());
			model.setTime(System.currentTimeMillis());
			model.setLocalPath(path);
			model.setDeviceName(camera.getCameraBean().getDevName());
			model.setDid(camera.getCameraBean().getDevID());
			messageDao.insert(model);
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  // 启动扫描
	        File file = new File(path);  
	        Uri uri = Uri.fromFile(file);  
	        intent.setData(uri);  
	        context.sendBroadcast(intent);  
		}
	}
	
	/**
	 * Returns the .mp4 path now being recorded, or an empty string when there is no camera or it
	 * is offline; the caller passes the returned name to stopRecord.
	 */
	public String startRecord(int width, int higth) {
		String fileName = "";
		if(camera==null){
			return fileName;
		}
		if(!(camera.getStatus()==CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE)){
			return fileName;
		}
		messageDao = MessageDao.getInstance(context);
		int index=messageDao.getVideoCount(camera.getCameraBean().getDevID());
		index++;
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String strDate = f.format(new Date());
		fileName =FileHelper.VIDEO_PATH + strDate + "_" + camera.getCameraBean().getDevID() + "_" + index + ".mp4";
		System.out.println("----------------fileName == "+fileName);
		camera.startRecordVideo(fileName, width, higth);
		return fileName;
	}
	
	/**
	 * Stops recording, stores a VIDEO record under fileName, and asks the media scanner to index
	 * that file.
	 */
	public void stopRecord(String fileName) {
		if (camera != null) {
			camera.stopRecordVideo();
			MessageBean model = new MessageBean();
			model.setMsgType(CameraContants.MsgType.VIDEO);
			model.setMessage(camera.getCameraBean().getDevName());
			model.setTime(System.currentTimeMillis());
			model.setLocalPath(fileName);
			model.setDeviceName(camera.getCameraBean().getDevName());
			model.setDid(camera.getCameraBean().getDevID());
			messageDao.insert(model);
			// 录完视频刷新相册
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); // 启动扫描
			File file = new File(fileName);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * Sends value under camera parameter key 14.
	 */
	public void setIRCut(int value){
		if(camera!=null)
			camera.setCameraParam(14, value);
	}
	
	/**
	 * Maps the two mirror flags to a value for parameter key 5: (true, true) gives 2, (true,
	 * false) 0, (false, true) 3, (false, false) 1.
	 */
	public void setUpDownFlip(boolean m_bUpDownMirror, boolean m_bLeftRightMirror){
		if(camera!=null){
			int value=0;
			if(m_bUpDownMirror){
				if(m_bLeftRightMirror)
					value=2;
				else
					value=0;
			}else{
				if(m_bLeftRightMirror)
					value=3;
				else
					value=1;
			}
			camera.setCameraParam(5, value);
		}
	}
	
	/**
	 * Same key 5 with a different mapping, keyed first on left-right: (lr true, ud true) gives 1,
	 * (true, false) 0, (false, true) 3, (false, false) 2.
	 */
	public void setLefgRightFlip(boolean m_bUpDownMirror, boolean m_bLeftRightMirror){
		if(camera!=null){
			int value=0;
			if(m_bLeftRightMirror){
				if(m_bUpDownMirror)
					value=1;
				else
					value=0;
			}else{
				if(m_bUpDownMirror)
					value=3;
				else
					value=2;
			}
			camera.setCameraParam(5, value);
		}
	}
	
	/**
	 * Stops audio and the current stream, then saves device IDs of occupied slots in slot order.
	 * Empty slots are skipped, so the next initData packs the saved cameras to the front.
	 */
	@Override
	public synchronized void onDestory() {
		if (camera != null) {
			stopPlayAudio();
			camera.closeStream();
			camera.setPlaying(false);
		}
		if(fourCameraList!=null){
			JSONArray camArr=new JSONArray();
			for(Map<Long, BCamera> camMap : fourCameraList){
				BCamera cam=camMap.get(CAM_KEY);
				if(cam!=null){
					cam.setPlaying(false);
					cam.closeStream();
					camArr.put(cam.getCameraBean().getDevID());
				}
			}
			PreferencesUtil.putString(context, CACHE_CAM, camArr.toString());
			fourCameraList.clear();
			fourCameraList=null;
		}
		// The handler is dropped at teardown. Status events that arrive afterwards find it null
		// and are dropped.
		freshHandler=null;
	}

	/**
	 * Queues a PCM chunk only when it comes from the current camera and the player is playing;
	 * every other chunk is dropped.
	 */
	@Override
	public void onAudioDataEvent(long nUserID, byte[] pcm, int size) {
		if(camera!=null){
			if(nUserID==camera.getCamHandler()){
				CustomBufferHead head = new CustomBufferHead();
				CustomBufferData data = new CustomBufferData();
				head.length = size;
				head.startcode = AUDIO_BUFFER_START_CODE;
				data.head = head;
				data.data = pcm;
				if(audioPlayer!=null){
					if(audioPlayer.isAudioPlaying())
						audioBuffer.addData(data);
				}
			}
		}
	}

	/**
	 * Reply to the request made by playStream at position 0. All four keys must be present; a
	 * missing one throws, and the view gets no flip or ircut values.
	 */
	@Override
	public void onGetParamsEvent(long userid, long nType, String params){
		if(camera!=null){
			if (userid == camera.getCamHandler()) {
				if (nType == CameraContants.ParamKey.GET_CAMERA_PARAM_KEY) {
					try {
						JSONObject obj = new JSONObject(params);
						int flip = obj.getInt("flip");
						obj.getInt("vbright");
						obj.getInt("vcontrast");
						int ircut = obj.getInt("ircut");
						if (getIView() != null)
							getIView().cameraIRcutComplete(ircut,flip);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * View updates are posted through freshHandler. Code 0 carries an offline text, code 2 an
	 * online camera with its position, and code 1, sent for every event, refreshes the list entry.
	 */
	@Override
	public void onCameraStatusChangeEvent(long camHandler,int status) {
		LogUtil.printLog("Play camHandler == "+camHandler+" , status == "+status+" isFourView == "+isFourView);
		if (freshHandler == null)
			return;
		if(isFourView){
			//四个屏幕播放
			int position=0;
			BCamera cam=null;
			if (fourCameraList != null) {
				int len = fourCameraList.size();
				for(int i=0;i<len;i++){
					// If no slot matches, the loop ends with cam set to the last slot's camera, or
					// null, and position set to 4; that camera is dropped below.
					position=i+1;
					cam=fourCameraList.get(i).get(CAM_KEY);
					if(cam!=null){
						if(cam.getCamHandler()==camHandler)
							break;
					}
				}
				if (cam != null && cam.getCamHandler() != camHandler)
					cam = null;
				LogUtil.printLog("Play position == "+position);
				if (cam != null) {
					cam.setStatus(status);
					if (status == CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE) {
						// arg2 carries the 1-based slot and obj the handle, which the handler uses
						// to start and reveal that tile.
						Message msg = freshHandler.obtainMessage(2, status, position,camHandler);
						freshHandler.sendMessage(msg);
					}else {
						String onLineMsg = Contants.getOnlineStatusString(status, context);
						LogUtil.printLog("Play onLineMsg == "+onLineMsg);
						Message msg = freshHandler.obtainMessage(0, status, position, onLineMsg);
						freshHandler.sendMessage(msg);
					}
				}
			}
		}else{
			//全屏播放
			if (camera != null) {
				if (camHandler == camera.getCamHandler()) {
					camera.setStatus(status);
					if(status==CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE){
						Message msg = freshHandler.obtainMessage(2, status, 0,camHandler);
						freshHandler.sendMessage(msg);
					}else{
						String onLineMsg = Contants.getOnlineStatusString(status, context);
						LogUtil.printLog("Play++++++++++++++++++++onLineMsg == "+onLineMsg);
						Message msg = freshHandler.obtainMessage(0, status, 0, onLineMsg);
						freshHandler.sendMessage(msg);
					}
				}
			}
		}
		//更新列表
		Message msg = freshHandler.obtainMessage(1, status, status,camHandler);
		freshHandler.sendMessage(msg);
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the presenter, so
	 * view calls run on that thread.
	 */
	private  Handler freshHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (getIView() != null) {
				if (msg.what == 0) {
					int position=msg.arg2;
					getIView().cameraOnLineStatusShow((String)msg.obj,position);
				} else if (msg.what == 1) {
					int status=msg.arg1;
					// obj holds the camHandler value boxed as a Long when the message was built.
					long userid=(Long)msg.obj;
					getIView().cameraStatusChange(userid, status);
				} else if (msg.what == 2) {
					long userid=(Long)msg.obj;
					int position=msg.arg2;
					getIView().cameraOnlinePlay(userid,position);
					getIView().hideOnlineStatusView(position);
				}
			}
		}
	};
	
	/**
	 * Forwards each recorded microphone chunk as talk data to whichever camera is current when the
	 * chunk arrives.
	 */
	@Override
	public void AudioRecordData(byte[] data, int len) {
		if (camera != null)
			camera.sendTalkData(data, len);
	}


	
}

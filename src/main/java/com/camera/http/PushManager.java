package com.camera.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理推送相关
 */
public class PushManager{
	/**
	 * Lazily created, one shared instance for the process; all push requests go through the same
	 * HttpUtil.
	 */
	private static PushManager instance;
	/** The push server; the system property push.baseUrl points it elsewhere. */
	private String baseUrl = System.getProperty("push.baseUrl", "http://192.168.1.49:8080/BlueCam/");
	private HttpUtil httpUtil;
	
	private PushManager(){
		httpUtil = HttpUtil.getInstance();
	}
	
	private static synchronized void initPushManager() {  
        if (instance == null) {  
            instance = new PushManager();
        }  
    }  
  
    /**
     * Unsynchronized first check, then the synchronized init re-checks, so concurrent first calls
     * still build only one instance.
     */
    public static PushManager getPushManager() {  
        if (instance == null) {  
        	initPushManager();  
        }  
        return instance;  
    }  
    
    /**
     * 注册推送
     * @param cam_arr //摄像头id
     * @param token //各自平台token
     * @param appKey //各自平台appKey
     * @param type // 各自平台 type
     * @param deviceid // 各自平台 deviceId
     */
    public void registerPush(String cam_arr, String token, String appKey, int type, String deviceid) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("camid", cam_arr);
			obj.put("token", token);
			obj.put("appkey", appKey);
			obj.put("type", type);
			obj.put("appname", "BlueCam");
			obj.put("deviceid", deviceid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = baseUrl + "push/appRegisterToken.do";
		// The JSON body is posted without reading any response; success or failure is not reported
		// to the caller.
		httpUtil.postJson(url, obj.toString());
	}
    
    /**
     * 删除推送摄像头
     * @param camID
     * @param deviceid // 各自平台 deviceId
     */
    public void deleteCameraPush(String camID, String deviceid) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("camid", camID);
			obj.put("appname", "BlueCam");//BlueCam
			obj.put("deviceid", deviceid);// 客户端标志deviceid
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = baseUrl + "push/deleteCamera.do";
		httpUtil.postJson(url, obj.toString());
	}
    
    /**
     * 触发推送消息
     * @param alarmMsg
     */
    public void sendPush(String alarmMsg){
    	String url = baseUrl + "push/pushMessage.do";
		// alarmMsg is posted as the raw request body, so the caller must supply the full JSON
		// text.
		httpUtil.postJson(url, alarmMsg);
    }
}

/*
 * Keeps the app's camera list in step with a database and a native device library, and turns the
 * library's callbacks into events for registered listeners. One shared instance comes from
 * getDeviceManager. initCameraManager or reloadCamList rebuilds the BCamera list from the database
 * and starts each session, and onDestory tears the sessions down. Native callbacks carry a long
 * handle, which is matched against each camera's handle. When a camera reports online, the manager
 * requests several parameters. Their replies arrive in onGetCameraParamCallBack, which stores
 * them, may push a corrected clock, and forwards each reply to listeners.
 */
package com.renretia.camManager;

import android.content.Context;

import com.renretia.api.DeviceAPI;
import com.renretia.camManager.listener.CamNativeCallbackListener;
import com.renretia.camManager.listener.CameraEventListener;
import com.renretia.db.CameraDao;
import com.renretia.db.MessageDao;
import com.renretia.util.LogUtil;
import com.renretia.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * Local Manager of any devices,represents the app for device operate interface layer
 * **/
public class CameraManager implements CamNativeCallbackListener {


    /**
     * Shared instance created lazily by getDeviceManager. It keeps the Context from the first
     * call, and contexts passed on later calls are ignored.
     */
    private static CameraManager instance=null;

    /**
     * Keeps the context for the MessageDao lookup in deleteCamera and the IMEI read in
     * XGPushSetParam, and gets the camera DAO from it.
     */
    public CameraManager(Context context){


        this.context=context;

        cameraDao=CameraDao.getInstance(context);

    }

    private Context context;

    /**
     * Cameras of the current load, searched linearly by handle or device ID. addCamera,
     * deleteCamera, onCameraStatusEvent and onP2PTypeCallBack lock on this list, while the loads,
     * getCamera and the parameter callback iterate it without that lock.
     */
    private List<BCamera> cameraList=new ArrayList<BCamera>();
    private List<BCamera> camListTemp=new ArrayList<BCamera>();
    /**
     * Receives every event. Most callbacks hold this Vector's monitor while dispatching, so a
     * registration from another thread waits until the current dispatch ends.
     */
    private Vector<CameraEventListener> eventListeners=new Vector<CameraEventListener>();

    private CameraDao cameraDao;
    /**
     * JSON array text of the device IDs from the last non-empty load, in database order, for
     * example ["A1","B2"] for two cameras.
     */
    private String camID_Json="";
    /**
     * Push token. While it is empty, cameras coming online skip XGPushSetParam. setGX_device_token
     * fills it.
     */
    private String GX_device_token="";

    /**
     * Checks for null again under the class lock, so two threads that both saw null in
     * getDeviceManager still build only one instance.
     */
    private synchronized static void initDeviceManager(Context context){
        if(instance==null){
            instance=new CameraManager(context);
        }
    }

    /**
     * Unlocked fast path, so only the first calls take the class lock.
     */
    public static CameraManager getDeviceManager(Context context){
        if(instance==null){
            initDeviceManager(context);
        }
        return instance;
    }

    /***
     * initialize manager
     * **/
    public void initCameraManager(){
        // Cameras are rebuilt from the database with status 0. The sessions of any previous load
        // are destroyed before the old list is cleared.
        List<CameraBean> camList=cameraDao.queryAll();
        // Destroys the sessions from an earlier load before clear() drops this manager's only
        // references to them.
        for(BCamera camera:cameraList){
            camera.destoryCamera();
        }
        cameraList.clear();
        if(camList.size()>0){
            JSONArray camID_arr=new JSONArray();
            for(CameraBean deviceBean:camList){
                BCamera camera = new Camera();
                camera.setCameraBean(deviceBean);
                camera.setStatus(CameraContants.DeviceStatus.DEVICE_STATUS_CONNECTING);

                cameraList.add(camera);
                camID_arr.put(camera.getCameraBean().getDevID());
            }
            camID_Json=camID_arr.toString();

        }
        // Runs after the list is filled but before any createCamera. The library is initialized
        // and this manager is registered as its callback before any session starts.
        initialize();
        for(BCamera camera:cameraList){
            camera.createCamera();
        }

        // Listeners receive the live list, not a copy, and this loop does not lock eventListeners.
        for(CameraEventListener listener:eventListeners){

            listener.onCameraLoadFinishEvent(cameraList);
        }
    }


    /**initialize native lib*/
    public void initialize(){

        // Order: library init, then callback registration, then the network check.
        DeviceAPI.initializeApiLib();
        DeviceAPI.registerCallBack(this);
        DeviceAPI.checkNet();
    }

    /**initialize search lib*/
    public void initSearchCamera(){
        // Search has its own init and callback, and unInitSearchCamera ends it. Results arrive
        // through onSearchCameraCallBack.
        DeviceAPI.initSearchCamera();
        DeviceAPI.registerSearchCallBack(this);
    }
    /**
     * Same rebuild as initCameraManager, but it does not call initialize(). The native library
     * must already be set up and this manager registered.
     */
    public void reloadCamList(){
        List<CameraBean> camList=cameraDao.queryAll();
        for(BCamera camera:cameraList){
            camera.destoryCamera();
        }
        cameraList.clear();
        if(camList.size()>0){
            JSONArray camID_arr=new JSONArray();
            for(CameraBean deviceBean:camList){
                BCamera camera = new Camera();
                camera.setCameraBean(deviceBean);
                camera.setStatus(CameraContants.DeviceStatus.DEVICE_STATUS_CONNECTING);

                cameraList.add(camera);
                camID_arr.put(camera.getCameraBean().getDevID());
            }
            camID_Json=camID_arr.toString();
        }
        for(BCamera camera:cameraList){
            camera.createCamera();
        }

        for(CameraEventListener listener:eventListeners){

            listener.onCameraLoadFinishEvent(cameraList);
        }
    }
    public void unInitSearchCamera(){
        DeviceAPI.destorySearchCamera();
    }
    /***
     *
     * destroy manager
     * **/
    public void onDestory(){
        // Sessions are destroyed before exitLib is called. The list is then emptied without
        // telling listeners.
        for(BCamera camera:cameraList){
            camera.destoryCamera();
        }
        DeviceAPI.exitLib();
        cameraList.clear();
    }


    /***
     * register device event listener
     * **/
    public void registerEventListener(CameraEventListener listener){

        // Same monitor the callbacks hold while dispatching.
        synchronized (eventListeners) {
            eventListeners.add(listener);
        }
    }

    /***
     *
     * unregister device event listener
     * **/
    public void unRegisterEventListener(CameraEventListener listener){

        synchronized (eventListeners){
            eventListeners.remove(listener);
        }
    }

    public boolean isExistCam(String camID){

        // Checks the database, not the loaded list.
        return cameraDao.isExist(camID);
    }

    /***
     * add a device
     * **/
    public void addCamera(BCamera camera){
        // A device ID already in the database returns early, with no insert and no event. A camera
        // that is already online is listed as it is. Any other status is set to not online before
        // createCamera starts the session. Listeners are notified inside the list lock, and
        // receive null if the argument is null.
        synchronized (cameraList) {
            if(camera!=null) {
                boolean isExist=cameraDao.isExist(camera.getCameraBean().getDevID());
                if(isExist){
                    return;
                }
                cameraDao.insert(camera.getCameraBean());
                if(camera.getStatus()!= CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE) {
                    camera.setStatus(CameraContants.DeviceStatus.DEVICE_STATUS_NOT_ON_LINE);
                    camera.createCamera();
                }
                cameraList.add(camera);

            }

            for(CameraEventListener listener:eventListeners){
                listener.onCameraAddEvent(camera);
            }
        }
    }

    /**
     * delete a device
     * **/
    public boolean deleteCamera(BCamera camera){
        synchronized (cameraList) {
            // The database row is deleted by its row id. Messages and the list entry are matched
            // by device ID instead.
            boolean tag=cameraDao.delete(camera.getCameraBean().getId());
            LogUtil.printLog("+++++++++++++++delete cam result == "+tag);
            // If the delete fails, the list, the messages and the session are left as they are,
            // and false is returned.
            if(tag) {
                MessageDao.getInstance(context).delete(camera.getCameraBean().getDevID());
                int size=cameraList.size();
                // Removes only the first entry with a matching device ID. The break also ends the
                // loop right after the removal, before the old size can be used.
                for(int i=0;i<size;i++){
                    BCamera cam=cameraList.get(i);
                    if(cam.getCameraBean().getDevID().equals(camera.getCameraBean().getDevID())){
                        cameraList.remove(cam);
                        break;
                    }
                }
                // The argument's session is destroyed whether or not a list entry matched.
                camera.destoryCamera();
                return tag;
            }

            return tag;
        }
    }

    /**
     * update a device
     */
    public void updateCamera(BCamera camera){
        // Saves to the database first, then notifies listeners without locking eventListeners. A
        // listener exception stops the remaining listeners and is only printed.
        cameraDao.update(camera.getCameraBean());
        try {
            for (CameraEventListener listener : eventListeners) {
                listener.onCameraUpdateEvent(camera);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Get currently loaded Manager instance corresponding to inside BCameras
     * @param camHandler
     * @return null or BCamera instance
     */
    public BCamera getCamera(long camHandler){

        // Linear scan that returns the first camera whose handle matches. It returns null for an
        // unknown handle.
        for(BCamera camera:cameraList){
            if(camera.getCamHandler()==camHandler) {

                return camera;
            }
        }

        return null;
    }

    /**
     *
     * @param camID
     * @return null or BCamera instance
     */
    public BCamera getCamera(String camID){

        for(BCamera camera:cameraList){
            if(camera.getCameraBean().getDevID().equals(camID)) {
                return camera;
            }
        }

        return null;
    }

    /**
     * Get currently loaded Manager instance corresponding to outside BCameras
     * @return List<BCamera>
     */
    public List<BCamera> getCameraList() {
        // Returns the internal list itself, so a caller's changes alter the manager's state.
        return cameraList;
    }
    /**
     * Builds the push registration JSON from the current token and the phone's IMEI and sends it
     * to the camera as SET_XG_PARAM_KEY. It is called on each online status while a token exists,
     * and for every online camera when the token is set.
     */
    public void XGPushSetParam(BCamera camera) throws JSONException {
        String phone_id = CameraContants.getIMEI(context);
        JSONObject gxObj = new JSONObject();
        gxObj.put("access_id","YOUR_ACCESS_ID");
        gxObj.put("secret_key","YOUR_SECRET_KEY");
        gxObj.put("device_token",GX_device_token);
        gxObj.put("phone_id",phone_id);
        gxObj.put("environment",1);
        gxObj.put("appdevicetype",0);
        gxObj.put("used",1);
        camera.setCameraParam(CameraContants.ParamKey.SET_XG_PARAM_KEY,gxObj.toString());
    }
    @Override
    public void onSnapImageCallBack(long camHandler, byte[] buff, int len) {
        // An exception from one listener stops dispatch to the rest and is printed.
        try{
            synchronized (eventListeners) {
                for (CameraEventListener listener : eventListeners) {
                    listener.onCameraSnapShotEvent(camHandler, buff, len);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onTFImageCallBack(long camHandler, byte[] buff, int len) {

        // Has no catch, so a listener exception goes back to whatever invoked this callback.
        synchronized (eventListeners) {
            for (CameraEventListener listener : eventListeners) {
                listener.onAlarmImageEvent(camHandler, buff, len);
            }
        }
    }

    @Override
    public void onGetCameraParamCallBack(long camHandler, long paramKey, String param) {
        // The outer catch covers parse errors in the date branch and listener failures. When it
        // fires, the onGetParamsEvent dispatch at the end is skipped.
        try {
            // 9985: device type and alias
            if (paramKey == CameraContants.ParamKey.GET_STATUS_PARAM_KEY) {

                int size = cameraList.size();
                for (int i = 0; i < size; i++) {
                    BCamera camera = cameraList.get(i);
                    if (camera.getCamHandler() == camHandler) {
                        // Type and alias are applied only while the request count is below 3.
                        // onCameraStatusEvent itself stops raising that count at 2, so replies to
                        // its own requests pass this check.
                        if (camera.getGetTypeCount() < 3) {
                            JSONObject obj = null;
                            try {
                                obj = new JSONObject(param);
                                int devicetype = obj.getInt("devicetype");
                                String camName = obj.getString("alias");
                                camera.getCameraBean().setDeviceType(devicetype);
                                camera.getCameraBean().setDevName(camName);
                                // Saved to the database, so the type and alias survive the next
                                // load.
                                cameraDao.update(camera.getCameraBean());
                                synchronized (eventListeners) {
                                    // Iterates over a copy. The monitor is reentrant, so a
                                    // listener that registers or unregisters on this thread would
                                    // otherwise make the Vector iterator throw
                                    // ConcurrentModificationException.
                                    Vector<CameraEventListener> listeners = new Vector<>();
                                    listeners.addAll(eventListeners);
                                    for (CameraEventListener listener : listeners) {
                                        listener.onCameraUpdateEvent(camera);
                                    }
                                    listeners.clear();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }
            }else if(paramKey==CameraContants.ParamKey.GET_USERPWD_PARAM_KEY){
                // 8195: users

                int size = cameraList.size();
                for(int i=0;i<size;i++){
                    BCamera camera=cameraList.get(i);
                    if(camera.getCamHandler()==camHandler) {
                        try {
                            JSONObject paramObj = new JSONObject(param);
                            // The reply's user3 value goes to the admin user and user2 to the
                            // operator user. Both are kept only on the BCamera and are not saved
                            // to the database.
                            camera.setAdminUser(paramObj.getString("user3"));
                            camera.setOptUser(paramObj.getString("user2"));
                            synchronized (eventListeners) {
                                Vector<CameraEventListener> listeners = new Vector<>();
                                listeners.addAll(eventListeners);
                                for (CameraEventListener listener : listeners) {
                                    listener.onCameraUpdateEvent(camera);
                                }
                                listeners.clear();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }else if(paramKey==CameraContants.ParamKey.GET_ALARM_CAM_LIST_PARAM_KEY){
                // 10003: zone arming
                int size=cameraList.size();
                for(int i=0;i<size;i++){
                    BCamera camera=cameraList.get(i);
                    if(camera.getCamHandler()==camHandler){
                        try {
                            JSONObject paramObj=new JSONObject(param);
                            // Kept in memory on the camera only, not saved to the database.
                            camera.setZone_arming(paramObj.getInt("zone_arming"));
                            synchronized (eventListeners) {
                                Vector<CameraEventListener> listeners = new Vector<>();
                                listeners.addAll(eventListeners);
                                for (CameraEventListener listener : listeners) {
                                    listener.onCameraUpdateEvent(camera);
                                }
                                listeners.clear();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                }
            }else if(paramKey==CameraContants.ParamKey.GET_DATETIME_PARAM_KEY){
                // 8214: system time; resync the device when its clock lags behind
                JSONObject obj=new JSONObject(param);
                // now is the device time in epoch seconds. ntp_enable and ntp_svr are read but not
                // kept. A reply missing any of these four keys throws into the outer catch.
                int now = obj.getInt("now");
                int timezone = obj.getInt("timezone");
                obj.getInt("ntp_enable");
                obj.getString("ntp_svr");
                // The zone only affects the calendar's field values. getTimeInMillis returns epoch
                // time whatever the zone is.
                Calendar calendar=Calendar.getInstance(TimeZone.getTimeZone(CameraContants.getTimeZone(timezone)));
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH)+1;
                int day = calendar.get(Calendar.DATE);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);
                String s=year+"-"+CameraContants.formatNum(month)+"-"+
                        CameraContants.formatNum(day)+" "+ CameraContants.formatNum(hour)+":"+
                        CameraContants.formatNum(minute)+":"+ CameraContants.formatNum(second);
                long tzTime = calendar.getTimeInMillis();
                // Kept as long, so a clock years behind still gives a large positive gap.
                long offsetTime = tzTime - new Long(now) * 1000;
                // Example: phone at 1,000,100 s and device now at 1,000,000 s gives 100,000 ms,
                // which is over the 60,000 ms limit, so the device is reset. A device that is
                // ahead gives a negative gap and is left alone.
                if(offsetTime > 60000){
                    // The reply object is sent back with only now replaced, so its timezone and
                    // NTP fields are echoed unchanged.
                    obj.put("now", (int)(calendar.getTimeInMillis() /1000));

                    int size=cameraList.size();
                    // No break, so every listed camera with this handle receives the new time.
                    for(int i=0;i<size;i++){
                        BCamera camera=cameraList.get(i);
                        if(camera.getCamHandler()==camHandler){

                            camera.setCameraParam(CameraContants.ParamKey.SET_DATETIME_PARAM_KEY,obj.toString());
                        }
                    }
                }

            }
            // Every reply, whichever branch handled it, is also forwarded raw to listeners.
            synchronized (eventListeners) {
                Vector<CameraEventListener> listeners = new Vector<>();
                listeners.addAll(eventListeners);
                for (CameraEventListener listener : listeners) {
                    listener.onGetParamsEvent(camHandler, paramKey, param);
                }
                listeners.clear();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSetCameraParamCallBack(long camHandler, long paramKey, int nResult) {

        try{
            synchronized (eventListeners) {
                for (CameraEventListener listener : eventListeners) {
                    listener.onSetParamsEvent(camHandler, paramKey, nResult);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCameraStatusEvent(long camHandler, long nType) {
        try{
        // The native status is narrowed to int. The code treats 100 as online and 9 as not online.
        int status = new Long(nType).intValue();
        synchronized (cameraList){
            int size=cameraList.size();
            for (int i = 0; i < size; i++) {
                BCamera camera = cameraList.get(i);
                // No break, so every camera sharing this handle gets the status.
                if (camera.getCamHandler() == camHandler) {
                    camera.setStatus(status);
                    // Device type and alias are requested on at most two online events per camera,
                    // counted by the get-type counter.
                    if(camera.getGetTypeCount()<2) {
                        if(status==CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE) {
                            camera.getCameraParam(CameraContants.ParamKey.GET_STATUS_PARAM_KEY);
                            camera.setGetTypeCount(camera.getGetTypeCount() + 1);
                        }
                    }


                    if (status==CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE) {
                        // On every online event this requests the user list and clock, sends push
                        // parameters when a token is set, and for alarm cameras also requests the
                        // zone list. Each reply comes back to onGetCameraParamCallBack.
                        camera.getCameraParam(CameraContants.ParamKey.GET_USERPWD_PARAM_KEY);
                        if(!StringUtil.isEmpty(GX_device_token)) {
                            XGPushSetParam(camera);
                        }
                        camera.getCameraParam(CameraContants.ParamKey.GET_DATETIME_PARAM_KEY);
                        if(camera.getCameraBean().getDeviceType()==CameraContants.CameraType.ALARM_CAMERA) {
                            camera.getCameraParam(CameraContants.ParamKey.GET_ALARM_CAM_LIST_PARAM_KEY);
                        }
                    }
                }
            }
        }

        // Listeners get the status even for a handle that matches no listed camera.
        synchronized (eventListeners) {
            for (CameraEventListener listener : eventListeners) {
                listener.onCameraStatusChangeEvent(camHandler, status);
            }
        }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAudioDataCallBack(long camHandler, byte[] pcm, int size) {
        try{
            synchronized (eventListeners) {
                for (CameraEventListener listener : eventListeners) {
                    listener.onAudioDataEvent(camHandler, pcm, size);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoDataCallBack(long camHandler, byte[] data, int type, int size) {

    }

    @Override
    public void onRecordFileListCallBack(long camHandler, int filecount, String fname, String strDate, int size) {
        try{
            synchronized (eventListeners) {
                for (CameraEventListener listener : eventListeners) {
                    listener.onRecordFileList(camHandler, filecount, fname, strDate, size);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onP2PTypeCallBack(long camHandler, int nType) {
        // Only the first camera with this handle gets the mode, and unknown handles are ignored.
        // The lock keeps a delete from shrinking the list during the loop.
        synchronized (cameraList) {
            int size=cameraList.size();
            for(int i=0;i<size;i++){
                BCamera camera=cameraList.get(i);
                if(camera.getCamHandler()==camHandler){
                    camera.setP2pMode(nType);
                    break;
                }
            }
        }
    }

    @Override
    public void onAlarmPushCallBack(long camHandler, int nType) {
        try{
            synchronized (eventListeners) {
                for (CameraEventListener listener : eventListeners) {
                    listener.onAlarmEvent(camHandler, nType);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAlarmPushCallBackV1(long camHandler, String alarmMsg) {
        try{
            synchronized (eventListeners) {
                for (CameraEventListener listener : eventListeners) {
                    listener.onAlarmEvent(camHandler, alarmMsg);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRecordPositionCallBack(long camHandler, int pos) {
        try{
            synchronized (eventListeners) {
                for (CameraEventListener listener : eventListeners) {
                    listener.onRecordPlayPos(camHandler, pos);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSearchCameraCallBack(String cameraInfo) {
        // Every search result must contain all seven keys. A missing key or a bad number throws,
        // and the whole result is dropped. The bean built here is not stored or added to
        // cameraList.
        if(!StringUtil.isEmpty(cameraInfo)) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(cameraInfo);
                String mac = obj.getString("Mac");
                String camName = obj.getString("DeviceName");
                String did = obj.getString("DeviceID");
                String ip = obj.getString("IP");
                int port = obj.getInt("Port");
                int type = obj.getInt("DeviceType");
                int smartConnect=obj.getInt("SmartConnect");
                CameraBean cameraBean=new CameraBean();
                cameraBean.setDeviceType(type);
                cameraBean.setDevMac(mac);
                cameraBean.setDevID(did);
                cameraBean.setDevName(camName);
                cameraBean.setDevIP(ip);
                cameraBean.setPort(port);
                cameraBean.setUsername("admin");
                cameraBean.setPassword("admin");

                cameraBean.setSmartConnect(smartConnect);
                synchronized (eventListeners) {
                    for (CameraEventListener listener : eventListeners) {
                        listener.onSerchEvent(cameraBean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAlarmLogListCallBack(long camHandler, int filecount, String picName, String recordName, String alarmDate, int recordSize, int alarmType) {
        // Has no catch, so a listener exception goes back to whatever invoked this callback.
        synchronized (eventListeners) {
            for (CameraEventListener listener : eventListeners) {
                listener.onAlarmLogList(camHandler, filecount, picName, recordName, alarmDate, recordSize, alarmType);
            }
        }
    }

    public String getCamID_Json(){

        // Stays empty until a load finds at least one camera.
        return camID_Json;
    }

    public void setGX_device_token(String GX_device_token) {
        // Stores the token, then sends push parameters to each camera that is already online.
        // Cameras that come online later get them from onCameraStatusEvent. Iterates without
        // locking cameraList.
        this.GX_device_token = GX_device_token;
        int camLen = cameraList.size();
        for (int i = 0; i < camLen; i++) {
            BCamera camera = cameraList.get(i);
            if(camera.getStatus()==CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE){
                try {
                    XGPushSetParam(camera);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

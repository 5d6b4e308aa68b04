/*
 * Runs as a background Android service that listens for camera events and push messages and turns
 * each alarm into a stored message, a notification with sound, an alert screen and, when possible,
 * a saved snapshot. Alarms enter alarmEvent either from the camera library listener or from a
 * parsed push payload; alarmEvent filters by camera state, writes the message row and asks the
 * camera for a snapshot. The snapshot comes back later through onCameraSnapShotEvent, and sanpMap
 * carries the message row id between those two steps so saveSnapShot can attach the picture path.
 * Two delayed Handler messages later clear the notification and the camera's alarm flag.
 */
package com.camera.camservice;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.fentevex.tencentpush.GXPushManager;
import com.fentevex.tencentpush.NotifyListener;
import com.renretia.R;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.renretia.camManager.CameraEvent;
import com.renretia.camManager.CameraManager;
import com.renretia.camManager.MessageBean;
import com.renretia.db.MessageDao;
import com.renretia.util.LogUtil;
import com.renretia.util.PreferencesUtil;
import com.camera.activity.AlarmNotifyActivity;
import com.camera.activity.CameraPlayActivity;
import com.camera.activity.DoorbellNotifyActivity;
import com.camera.bean.Contants;
import com.camera.event.EventManager;
import com.camera.utils.FileHelper;
import com.threadpool.ThreadPoolExecutor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CamService extends Service {

    public static boolean isBackground = false;
    private boolean isSnapShot = false;
    /**
     * Maps a camera handle to the message row still waiting for its snapshot; each camera holds
     * one entry, so a second alarm before the picture arrives replaces the first id and that
     * earlier row never gets a path.
     */
    private Map<Long, Integer> sanpMap = new HashMap<Long, Integer>();
    /**
     * Gives the HH:mm time shown in the notification and passed to the alert screen.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    /**
     * Forms the time part of saved snapshot file names.
     */
    private SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    private MessageDao messageDao;
    private NotificationManager mCustomMgr;
    private CameraManager cameraManager;
    private ThreadPoolExecutor poolExecutor;
    private EventManager eventManager;
    private GXPushManager gxPushManager;
    private MediaPlayer mediaPlayer;
    private AlarmManager mAlarmManager = null;
    private PendingIntent mPendingIntent = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        //通过AlarmManager定时启动定时任务Service
        Intent intent = new Intent(getApplicationContext(), CamService.class);
        // Schedules an inexact repeating RTC alarm that starts this service again roughly every 30
        // seconds; FLAG_CANCEL_CURRENT replaces any earlier pending intent, so repeated onCreate
        // calls leave a single schedule.
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        mPendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        mAlarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), 30 * 1000, mPendingIntent);
        super.onCreate();
        mCustomMgr = (NotificationManager) this.getSystemService(
                NOTIFICATION_SERVICE);
        messageDao = MessageDao.getInstance(this.getApplicationContext());
        cameraManager = CameraManager.getDeviceManager(this.getApplicationContext());
        poolExecutor = ThreadPoolExecutor.getThreadPool(10);
        eventManager = EventManager.getEventManager();
        //推送回调
        gxPushManager = GXPushManager.getGXPushManager(getApplicationContext());
        // Push callbacks arrive in notifyListener below, which either opens a player or runs the
        // same alarm path as camera events.
        gxPushManager.setNotifyListener(notifyListener);
        // Initialises the camera manager off the main thread, and registers the listener only
        // after that init in the same task, so no camera event reaches this service before the
        // manager is ready.
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                cameraManager.initCameraManager();
                cameraManager.registerEventListener(cameraEvent);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("-------onStartCommand启动后台服务-------");
        return Service.START_STICKY;
    }

    private NotifyListener notifyListener = new NotifyListener() {
        @Override
        public void notifyCam(String camID) {
            // Opens the live view only for a camera ID the manager knows; unknown IDs are ignored.
            BCamera camera = cameraManager.getCamera(camID);
            if (camera != null) {
                forwardCam(camera);//推送回调跳转到相应的观看界面。
            }

        }

        @Override
        public void notifyPushCam(String content) {
            //推送内容里封装了deviceid和报警类型，解析后直接走报警流程。
            LogUtil.printLog("++++++++++++++++content ===" + content);

            try {
                JSONObject obj = new JSONObject(content);
                // The payload must carry an int alarmtype and a string deviceid; a missing key
                // throws JSONException, which is only logged, so the alarm is dropped. An empty
                // message is passed so alarmEvent uses this type as it is instead of parsing
                // again.
                int alarmtype = obj.getInt("alarmtype");
                String deviceid = obj.getString("deviceid");
                BCamera camera = cameraManager.getCamera(deviceid);
                if (camera != null) {
                    alarmEvent(camera.getCamHandler(), "", alarmtype);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    //转发到camera
    private void forwardCam(BCamera camera) {
        // Only NET_CAMERA devices open the play screen; FLAG_ACTIVITY_NEW_TASK is needed because a
        // service starts activities outside any task of its own.
        if (camera.getCameraBean().getDeviceType() == CameraContants.CameraType.NET_CAMERA) {
            Intent intent = new Intent(this, CameraPlayActivity.class);
            intent.putExtra("camHandler", camera.getCamHandler());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Built on the thread that creates the service, so its delayed messages run there: what 0
     * removes notification 1000 after a doorbell ring, and what 1 clears the camera's alarm flag
     * so a later alarm can open an alert screen again.
     */
    private Handler pauseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                mCustomMgr.cancel(1000);
            } else if (msg.what == 1) {
                ((BCamera) msg.obj).setAlarm(false);
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the camera manager first, then ends the whole process, so state held by this
        // service and its singletons is discarded rather than kept for the next start.
        cameraManager.onDestory();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    private CameraEvent cameraEvent = new CameraEvent() {
        @Override
        public void onCameraSnapShotEvent(long camHandler, byte[] imgBuf, int len) {
            // Snapshots arrive here after alarmEvent has asked for one; each is matched to its
            // message row through sanpMap.
            saveSnapShot(camHandler, imgBuf, len);
        }

        @Override
        public void onAlarmEvent(long camHandler, String alarmMsg) {
            LogUtil.printLog("onAlarmEvent --->alarmMsg == " + alarmMsg);
            // Locks the listener object, not the service; alarmEvent then takes the service lock
            // itself.
            synchronized (this) {
                alarmEvent(camHandler, alarmMsg, 0);
            }
        }

        @Override
        public void onAlarmEvent(long camHandler, int nType) {
            alarmEvent(camHandler, "", nType);
        }
    };

    private void alarmEvent(long camHandler, String alarmMsg, int nType) {
        BCamera camera = null;
        int alarmType = 0;
        String name433 = "";
        // A JSON message overrides nType with its alarmtype; for a 433 MHz alarm, param holds a
        // nested JSON string whose alarm433type replaces nType again and whose name becomes the
        // text prefix. A parse error keeps whatever values were set before it, and devname is read
        // and discarded, so a message without it throws at that point.
        if (!TextUtils.isEmpty(alarmMsg)) {
            try {
                JSONObject msgObj = new JSONObject(alarmMsg);
                alarmType = msgObj.getInt("alarmtype");
                nType = alarmType;
                String param = msgObj.getString("param");
                msgObj.getString("devname");
                if (nType == CameraContants.AlarmType.NET_EVENT_ALARM_433MHZ) {
                    JSONObject obj433 = new JSONObject(param);
                    nType = obj433.getInt("alarm433type");
                    name433 = obj433.getString("name");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        camera = cameraManager.getCamera(camHandler);

        if (camera != null) {
            synchronized (this) {
                // Only a camera that is online and not in DEVICE_STATUS_USER_ERR gets past this
                // point; any other status drops the alarm without a trace.
                if (camera.getStatus() != CameraContants.DeviceStatus.DEVICE_STATUS_USER_ERR) {
                    if (camera.getStatus() == CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE) {
                        // For doorbells, an alarm during live viewing is dropped. If no call is
                        // marked yet, it waits 500 ms while still holding the service lock and
                        // checks again, so a call marked meanwhile wins; otherwise it marks the
                        // call itself.
                        if (camera.getCameraBean().getDeviceType() == CameraContants.CameraType.DOORBELL_CAMERA) {
                            LogUtil.printLog("isPlaying ==" + camera.isPlaying());
                            if (camera.isPlaying()) {
                                return;
                            }
                            LogUtil.printLog("isDoorbellCall ==" + camera.isDoorbellCall());
                            if (!camera.isDoorbellCall()) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (camera.isDoorbellCall()) {
                                return;
                            }
                            camera.setDoorbellCall(true);
                        }

                        // An empty text means the type has no label, and then nothing is stored,
                        // captured or shown. With name433 "Hall" and a door label the text becomes
                        // "Hall " plus the label; alarms that are not 433 MHz keep name433 empty,
                        // so their text starts with a space.
                        String msg = Contants.getAlarmMsgForType(this, nType);
                        if (!TextUtils.isEmpty(msg)) {
                            msg = name433 + " " + msg;
                            MessageBean model = new MessageBean();
                            model.setAlarmType(nType);
                            model.setDid(camera.getCameraBean().getDevID());
                            model.setMessage(msg);
                            model.setTime(System.currentTimeMillis());
                            model.setLocalPath("");
                            model.setRead(0);
                            model.setDeviceName(camera.getCameraBean().getDevName());
                            model.setMsgType(CameraContants.MsgType.ALARM);
                            // The row id goes into sanpMap before the snapshot request, so the
                            // snapshot callback, which may run on another thread, can find the
                            // row.
                            int id = messageDao.insert(model);
                            synchronized (sanpMap) {
                                sanpMap.put(camHandler, id);
                            }
                            isSnapShot = true;
                            camera.getCameraParam(CameraContants.ParamKey.GET_SNAPSHOT_PARAM_KEY);
                            // The alarm_toast preference defaults to true; turning it off keeps
                            // the stored message and snapshot but skips the notification and the
                            // alert screen.
                            boolean alarm_toast_tag = PreferencesUtil.getBoolean(this, "alarm_toast", true);
                            if (alarm_toast_tag) {
                                showNotification(camera, msg, nType);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the alert intent, posts notification 1000 with a custom layout and a sound picked by
     * device and alarm type, then either opens the alert screen or hands the event to
     * EventManager.
     */
    private void showNotification(BCamera camera, String msg, int type) {
        String strDate = format.format(new Date());
        Intent intent;
        if (camera.getCameraBean().getDeviceType() == CameraContants.CameraType.DOORBELL_CAMERA) {
            intent = new Intent(this, DoorbellNotifyActivity.class);
        } else {
            intent = new Intent(this, AlarmNotifyActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("camID", camera.getCameraBean().getDevID());
        intent.putExtra("time", strDate);
        intent.putExtra("message", msg);
        intent.putExtra("type", type);
        String title = getResources().getString(R.string.app_name);
        String ticketText = title + " " + msg;
        Notification notify = new Notification(com.fentevex.R.mipmap.app, ticketText,
                System.currentTimeMillis());
        // Sets ongoing, auto-cancel and green lights blinking one second on and one second off;
        // doorbellNotify later overwrites all these flags.
        notify.flags = Notification.FLAG_ONGOING_EVENT;
        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        notify.ledARGB = Color.GREEN;
        notify.ledOnMS = 1000;
        notify.ledOffMS = 1000;
        notify.flags |= Notification.FLAG_SHOW_LIGHTS;
        // The request code is the app icon id, so with FLAG_UPDATE_CURRENT a later alarm aimed at
        // the same activity replaces the extras of the earlier pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, com.fentevex.R.mipmap.app, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews views = new RemoteViews(this.getPackageName(),
                com.fentevex.R.layout.notification_layout);
        notify.contentIntent = pendingIntent;
        notify.contentView = views;
        notify.contentView.setTextViewText(com.fentevex.R.id.no_title, title);
        notify.contentView.setTextViewText(com.fentevex.R.id.no_content, msg);
        notify.contentView.setTextViewText(com.fentevex.R.id.no_time, strDate);
        notify.contentView.setImageViewResource(com.fentevex.R.id.no_img, com.fentevex.R.mipmap.app);
        // Sounds are package resources addressed by numeric id in android.resource URIs, so each
        // number must match the id built into the app. Doorbells use one sound for IR and the
        // ringing path for every other type, alarm cameras pick a sound by 433 MHz type, and other
        // devices use one default.
        if (camera.getCameraBean().getDeviceType() == CameraContants.CameraType.DOORBELL_CAMERA) {
            if (type == CameraContants.AlarmType.NET_EVENT_ALARM_IR) {
                notify.sound = Uri.parse("android.resource://" + getPackageName() + "/2131558400");
            } else {
                doorbellNotify(notify);
            }
        } else if (camera.getCameraBean().getDeviceType() == CameraContants.CameraType.ALARM_CAMERA) {
            if (type == CameraContants.Alarm433Type.ALARM433_DB) { //门铃
                notify.sound = Uri.parse("android.resource://" + getPackageName() + "/2131558401");
            } else if (type == CameraContants.Alarm433Type.ALARM433_CALL) {//呼叫
                notify.sound = Uri.parse("android.resource://" + getPackageName() + "/2131558410");
            } else if (type == CameraContants.Alarm433Type.ALARM433_DOOR_S) {//门磁
                notify.sound = Uri.parse("android.resource://" + getPackageName() + "/2131558402");
            } else if (type == CameraContants.Alarm433Type.ALARM433_DOOR_CLOSE) {//门磁
                notify.sound = Uri.parse("android.resource://" + getPackageName() + "/2131558402");
            } else if (type == CameraContants.Alarm433Type.ALARM433_DOOR_BAT_LOW) {//门磁
                notify.sound = Uri.parse("android.resource://" + getPackageName() + "/2131558402");
            } else if (type == CameraContants.Alarm433Type.ALARM433_PIR) {//PIR
                notify.sound = Uri.parse("android.resource://" + getPackageName() + "/2131558402");
            } else if (type == CameraContants.Alarm433Type.ALARM433_SMOKE_S) {//烟感
                notify.sound = Uri.parse("android.resource://" + getPackageName() + "/2131558409");
            } else if (type == CameraContants.Alarm433Type.ALARM433_AIR_S) {//气感
                notify.sound = Uri.parse("android.resource://" + getPackageName() + "/2131558409");
            } else {// 其他类型
                notify.sound = Uri.parse("android.resource://" + getPackageName() + "/2131558400");
            }
        } else {
            notify.sound = Uri.parse("android.resource://" + getPackageName() + "/2131558400");
        }
        // Wakes the screen before posting; reusing id 1000 means each alarm replaces the previous
        // notification.
        acquire();
        mCustomMgr.notify(1000, notify);

        // Opens the alert screen for doorbells, for cameras not being viewed, or when there is no
        // EventManager; the alarm flag lets only one screen open per camera until the handler
        // clears it 8 seconds later. A camera that is being viewed gets the event through
        // EventManager instead.
        if (camera.getCameraBean().getDeviceType() == CameraContants.CameraType.DOORBELL_CAMERA
                || !camera.isPlaying()
                || eventManager == null) {
            if (!camera.isAlarm()) {
                camera.setAlarm(true);
                startActivity(intent);
                Message msg1 = pauseHandler.obtainMessage(1, camera);
                pauseHandler.sendMessageDelayed(msg1, 8 * 1000);
            }

        } else {
            eventManager.alarmEvent(camera, msg, type);
        }
    }

    /**
     * 唤醒屏幕
     */
    public void acquire() {

        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken; the lock is released
        // at once, and ON_AFTER_RELEASE keeps the screen on for the usual timeout afterwards.
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        PowerManager.WakeLock wakeLock = powerManager
                .newWakeLock(PowerManager.FULL_WAKE_LOCK |
                                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                                PowerManager.ON_AFTER_RELEASE,
                        "BridgeService");
        wakeLock.acquire();
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    // 门铃呼叫：持续响铃，20秒后取消通知
    private void doorbellNotify(Notification notify) {
        // Replaces every earlier flag with FLAG_INSISTENT, so the sound repeats until the
        // notification is cancelled, which the handler does after 20 seconds.
        notify.flags = Notification.FLAG_INSISTENT;
        pauseHandler.sendEmptyMessageDelayed(0, 20 * 1000);
        notify.sound = Uri.parse("android.resource://" + getPackageName() + "/2131558414");
    }

    /**
     * Runs under the sanpMap lock, so decoding and saving do not overlap with alarmEvent adding a
     * new entry. Images over 99 KB (101376 bytes) decode at inSampleSize 2, half width and half
     * height: a 120000-byte JPEG is downsampled, an 80000-byte one is not. A failed decode or an
     * empty map drops the snapshot.
     */
    private void saveSnapShot(long camHandler, final byte[] imgBuf, final int len) {
        synchronized (sanpMap) {
            Bitmap bitmap = null;
            if (len > 99 * 1024) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                opts.inSampleSize = 2;
                bitmap = BitmapFactory.decodeByteArray(imgBuf, 0, len, opts);
            } else {
                bitmap = BitmapFactory.decodeByteArray(imgBuf, 0, len);
            }

            if (bitmap != null) {
                if (!sanpMap.isEmpty()) {
                    saveSnapShot(bitmap, camHandler);
                }
            }

        }
    }

    /**
     * Called with the sanpMap lock held. The file name joins the time, the device ID and the next
     * picture number, so with 4 pictures stored for the device it ends in _alarm_5.jpg. The row is
     * updated, the entry removed and a media scan broadcast so the gallery lists the file only
     * when a non-empty path comes back; if the save fails the entry stays for a later snapshot.
     */
    private void saveSnapShot(Bitmap bitmap, long camHandler) {
        // With no picture to attach, the pending message row is deleted.
        if (bitmap == null) {
            Integer id = sanpMap.get(camHandler);
            if (id != null) {
                messageDao.delete(id.intValue());
            }
        } else {
            if (sanpMap != null) {
                BCamera camera = cameraManager.getCamera(camHandler);

                if (camera != null) {
                    Integer id = sanpMap.get(camHandler);
                    if (id != null) {
                        int index = messageDao.getPictureCount(camera.getCameraBean().getDevID()) + 1;
                        String strDate = fileDateFormat.format(new Date());
                        String fileName = strDate + "_" + camera.getCameraBean().getDevID() + "_alarm" + "_" + index + ".jpg";
                        String path = FileHelper.savePicturetoDisk(bitmap, fileName);
                        if (!TextUtils.isEmpty(path)) {
                            messageDao.setPicturePaht(id, path);
                            sanpMap.remove(camHandler);
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            File file = new File(path);
                            Uri uri = Uri.fromFile(file);
                            intent.setData(uri);
                            sendBroadcast(intent);
                        }
                    }
                }
            }
        }
    }

}

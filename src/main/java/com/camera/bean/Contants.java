/*
 * Maps camera-library codes to user-facing resources: device status and alarm type codes become
 * localized strings, and camera and 433 MHz accessory types become icon ids, through plain
 * if-chains and switches over CameraContants constants. Every method is static and reads only its
 * arguments and the app resources, so callers such as the alarm service use them without any
 * instance state.
 */
package com.camera.bean;

import android.content.Context;

import com.fentevex.R;
import com.renretia.camManager.CameraContants;

public class Contants {
    public static final String APP_NAME = "BlueCam";
    public static final String GX_APP_KEY = "YOUR_GX_APP_KEY";//公信推送App key.
    /**
     * Each known status picks its own string, and any other value falls through to the same
     * connecting text used for DEVICE_STATUS_CONNECTING, so an unrecognised status never yields an
     * empty label. mContext must be non-null because every branch, the fallback included, reads
     * its resources.
     */
    public static String getOnlineStatusString(int status, Context mContext) {
        String onLineMsg = "";
        if (status == CameraContants.DeviceStatus.DEVICE_STATUS_CONNECTING) {// 连接中
            onLineMsg = mContext.getResources().getString(R.string.camera_status_connecting);
        } else if (status == CameraContants.DeviceStatus.DEVICE_STATUS_NOT_ON_LINE) {// 不在线
            onLineMsg = mContext.getResources().getString(R.string.camera_status_offline);
        } else if (status == CameraContants.DeviceStatus.DEVICE_STATUS_CONNECT_TIMEOUT) {// 连接超时
            onLineMsg = mContext.getResources().getString(R.string.camera_status_connect_timeout);
        } else if (status == CameraContants.DeviceStatus.DEVICE_STATUS_DISCONNECT) {
            onLineMsg = mContext.getResources().getString(R.string.camera_status_disconnect);
        } else if (status == CameraContants.DeviceStatus.DEVICE_STATUS_CONNECT_ERRER) {
            onLineMsg = mContext.getResources().getString(R.string.camera_status_connect_failed);
        } else if (status == CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE) {
            onLineMsg = mContext.getResources().getString(R.string.camera_status_online);
        } else if (status == CameraContants.DeviceStatus.DEVICE_STATUS_INVALID_ID) {//未设置ID
            onLineMsg = mContext.getResources().getString(R.string.camera_status_invalid_id);
        } else if (status == CameraContants.DeviceStatus.DEVICE_STATUS_USER_ERR) {//用户名密码错误
            onLineMsg = mContext.getResources().getString(R.string.camera_status_user_pwd_err);
        } else {
            onLineMsg = mContext.getResources().getString(R.string.camera_status_connecting);
        }
        return onLineMsg;
    }

    /**
     * Checks the general alarm types first and the 433 MHz accessory types after them, so if a
     * value appears in both families the general label wins. Any unmatched type returns the empty
     * string, and CamService.alarmEvent treats that empty result as a signal to store and show
     * nothing.
     */
    public static String getAlarmMsgForType(Context context, int nType) {
        String msg = "";
        if (nType == CameraContants.AlarmType.NET_EVENT_ALARM_MOTION_START) { // 动测
            msg = context.getResources().getString(R.string.alarm_move_lable);
        } else if (nType == CameraContants.AlarmType.NET_EVENT_ALARM_GPIO_START) { // 红外
            msg = context.getResources().getString(R.string.alerm_gpio_lable);
        } else if (nType == CameraContants.AlarmType.NET_EVENT_ALARM_AUDIO_START) {// 声音
            msg = context.getResources().getString(R.string.alarm_audio_lable);
        } else if (nType == CameraContants.AlarmType.NET_EVENT_ALARM_IR) {
            msg = context.getResources().getString(R.string.alerm_pir_lable);
        } else if (nType == CameraContants.AlarmType.NET_EVENT_ALARM_DOORBELL) {//doorbell_call
            msg = context.getResources().getString(R.string.doorbell_pressed_call);
        } else if (nType == CameraContants.Alarm433Type.ALARM433_BF) { //报警灯BF系列
            msg = context.getResources().getString(R.string.alarm433_control_bf_alarm);
        } else if (nType == CameraContants.Alarm433Type.ALARM433_CF) { //插座CF
            msg = context.getResources().getString(R.string.alarm433_control_cf_alarm);
        } else if (nType == CameraContants.Alarm433Type.ALARM433_DB) { //门铃
            msg = context.getResources().getString(R.string.alarm433_control_db_alarm);
        } else if (nType == CameraContants.Alarm433Type.ALARM433_CALL) { //紧急呼救
            msg = context.getResources().getString(R.string.alarm433_control_call_alarm);
        } else if (nType == CameraContants.Alarm433Type.ALARM433_PIR) { //PIR
            msg = context.getResources().getString(R.string.alarm433_pir_alarm);
        } else if (nType == CameraContants.Alarm433Type.ALARM433_SMOKE_S) { //烟感
            msg = context.getResources().getString(R.string.alarm433_smoke_s_alarm);
        } else if (nType == CameraContants.Alarm433Type.ALARM433_DOOR_S) { //门磁 开门
            msg = context.getResources().getString(R.string.alarm433_door_s_alarm);
        } else if (nType == CameraContants.Alarm433Type.ALARM433_AIR_S) { //气感
            msg = context.getResources().getString(R.string.alarm433_air_s_alarm);
        } else if (nType == CameraContants.Alarm433Type.ALARM433_DOOR_CLOSE) { //门磁 关门
            msg = context.getResources().getString(R.string.alarm433_door_close_alarm);
        } else if (nType == CameraContants.Alarm433Type.ALARM433_DOOR_BAT_LOW) { //门磁 低电
            msg = context.getResources().getString(R.string.alarm433_door_low_alarm);
        }
        return msg;
    }


    /**
     * Starts from the IPC camera icon, so any type outside the four cases still gets a valid
     * drawable id.
     */
    public static int getCameraType(int cameraType) {
        int id = R.mipmap.type_ipc_camera;
        switch (cameraType) {
            case CameraContants.CameraType.NET_CAMERA:
                id = R.mipmap.type_ipc_camera;
                break;
            case CameraContants.CameraType.ALARM_CAMERA:
                id = R.mipmap.type_alarm_camera_icon;
                break;
            case CameraContants.CameraType.DOORBELL_CAMERA:
                id = R.mipmap.type_doorbell_camera;
                break;
            case CameraContants.CameraType.QJ_CAMERA:
                id = R.mipmap.type_qj_camera;
                break;
        }
        return id;
    }

    /**
     * Returns 0 for types not listed, including the door-close and low-battery codes; 0 is never a
     * valid resource id, so callers need to check for it before setting an image.
     */
    public static int getAlarm433Type(int alarm433Type) {
        int drID = 0;
        switch (alarm433Type) {
            case CameraContants.Alarm433Type.ALARM433_BF:
                drID = R.mipmap.alarm433_type_bf;
                break;
            case CameraContants.Alarm433Type.ALARM433_CF:
                drID = R.mipmap.alarm433_type_cf;
                break;
            case CameraContants.Alarm433Type.ALARM433_DB:
                drID = R.mipmap.alarm433_type_db;
                break;
            case CameraContants.Alarm433Type.ALARM433_CALL:
                drID = R.mipmap.alarm433_type_jjhj;
                break;
            case CameraContants.Alarm433Type.ALARM433_PIR:
                drID = R.mipmap.alarm433_type_pir;
                break;
            case CameraContants.Alarm433Type.ALARM433_SMOKE_S:
                drID = R.mipmap.alarm433_type_yg;
                break;
            case CameraContants.Alarm433Type.ALARM433_DOOR_S:
                drID = R.mipmap.alarm433_type_mc;
                break;
            case CameraContants.Alarm433Type.ALARM433_AIR_S:
                drID = R.mipmap.alarm433_type_qg;
                break;
        }
        return drID;
    }

    /**
     * Covers the same eight cases as getAlarm433Type and returns an empty label for any other
     * type; the switch needs compile-time constant values in CameraContants.Alarm433Type.
     */
    public static String getAlarm433TypeLable(Context context, int alarm433Type) {
        String label = "";
        switch (alarm433Type) {
            case CameraContants.Alarm433Type.ALARM433_BF:
                label = context.getResources().getString(R.string.alarm433_control_bf);
                break;
            case CameraContants.Alarm433Type.ALARM433_CF:
                label = context.getResources().getString(R.string.alarm433_control_cf);
                break;
            case CameraContants.Alarm433Type.ALARM433_DB:
                label = context.getResources().getString(R.string.alarm433_control_db);
                break;
            case CameraContants.Alarm433Type.ALARM433_CALL:
                label = context.getResources().getString(R.string.alarm433_control_call);
                break;
            case CameraContants.Alarm433Type.ALARM433_PIR:
                label = context.getResources().getString(R.string.alarm433_pir);
                break;
            case CameraContants.Alarm433Type.ALARM433_SMOKE_S:
                label = context.getResources().getString(R.string.alarm433_smoke_s);
                break;
            case CameraContants.Alarm433Type.ALARM433_DOOR_S:
                label = context.getResources().getString(R.string.alarm433_door_s);
                break;
            case CameraContants.Alarm433Type.ALARM433_AIR_S:
                label = context.getResources().getString(R.string.alarm433_ari_s);
                break;
        }
        return label;
    }

    /**
     * Inner non-static class holding push platform ids; its static constant is still read as
     * Contants.PushPlatform.GX_PUSH without any instance.
     */
    public class PushPlatform {
        public static final int GX_PUSH = 1;//公信推送平台。
    }
}

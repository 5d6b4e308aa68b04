/*
 * Defines the integer code tables for cameras: connection states, picture quality levels, alarm
 * and message kinds, parameter keys, camera kinds, 433M sensor events and commands, and
 * pan/tilt/zoom commands. Each table is a nested final class of static int constants, and the
 * outer class also offers static helpers. Nothing holds state. getTimeZone and formatNum depend
 * only on their argument; getIMEI and getIMSI query the system TelephonyManager through the
 * Context they are given.
 */
package com.renretia.camManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * All members are static or nested groups, so callers reach them through the class name. The
 * nested classes are inner (non-static) classes, but their int fields are compile-time constants,
 * which Java allows there and copies into each caller at compile time, so changing a value means
 * recompiling every class that uses it.
 */
public final class CameraContants {
    
    /**
     * Codes are sparse and unordered, so compare them with equality, not ranges. For example
     * CONNECTING is 0, USER_ERR is 1 and ON_LINE is 100.
     */
    public final class DeviceStatus {
        /**
         * The only negative code, so a value below 0 can only mean this state.
         */
        public static final int DEVICE_STATUS_UNKNOWN = -1;		//未知
        public static final int DEVICE_STATUS_USER_ERR = 1;	    //连接中用户名密码错误
        public static final int DEVICE_STATUS_CONNECTING = 0;	    //连接中
        public static final int DEVICE_STATUS_INVALID_ID = 5;		//网络camera:无效ID号;
        public static final int DEVICE_STATUS_NOT_ON_LINE = 9;	//网络camera:不在线
        public static final int DEVICE_STATUS_CONNECT_TIMEOUT = 10;//连接超时
        public static final int DEVICE_STATUS_DISCONNECT = 11;	    //断线
        public static final int DEVICE_STATUS_CHECK_ACCOUNT = 12;	//硬盘录像机:权限不足
        public static final int DEVICE_STATUS_CREATE_ERR = 20;	    //连接创建失败
        public static final int DEVICE_STATUS_OPEN_ERR = 21;	    //连接打开失败
        public static final int DEVICE_STATUS_ON_LINE = 100;       //在线
        public static final int DEVICE_STATUS_CONNECT_ERRER = 101;	//连接失败
    }

    /**
     * A smaller value means a sharper picture: HIGH is 0, MID is 1 and LOW is 2.
     */
    public final class Resolution {
        public static final int HIGH = 0;		//高清晰
        public static final int MID = 1;		//中清晰
        public static final int LOW = 2;		//低清晰
    }

    /**
     * These codes do not match the MsgType codes for the same alarm kind. Motion is 2 here but 5
     * in MsgType, audio is 4 against 7, IO is 5 against 6, and IR is 6 against 8. Only 433M (9)
     * and doorbell (10) coincide, so convert between the two tables with an explicit mapping.
     */
    public final class AlarmType {
        public static final int NET_EVENT_ALARM_MOTION_START = 2;	//运动报警
        public static final int NET_EVENT_ALARM_AUDIO_START = 4;	//声音报警
        public static final int NET_EVENT_ALARM_GPIO_START = 5;	//IO报警
        public static final int NET_EVENT_ALARM_IR = 6;	//人体红外
        public static final int NET_EVENT_ALARM_433MHZ = 9;//433M报警
        public static final int NET_EVENT_ALARM_DOORBELL = 10;//门铃报警
    }

    /**
     * Values run from 1 to 11 with no gaps.
     */
    public final class MsgType {
        public static final int IMAGE = 1;	//图像
        public static final int VIDEO = 2;		//视频
        public static final int ALARM = 3;		//报警
        public static final int TFVIDEO = 4;	//MicroSD卡中录像文件
        public static final int ALARM_MOTION = 5;	//运动报警
        public static final int ALARM_IO = 6;		//IO报警
        public static final int ALARM_AUDIO = 7;	//声音报警
        public static final int ALARM_IR = 8;		//人体红外
        public static final int ALARM_433MHZ = 9;	//433M报警
        public static final int ALARM_DOORBELL = 10;	//门铃按钮
        public static final int TFALARMLOG = 11;	//MicroSD报警录像日志
    }

    /**
     * No fixed offset links a GET key to its SET key. Network, user, mail, alarm, wifi, datetime,
     * doorbell voice, alarm time and XG use GET = SET + 1 (8193/8192). Record schedule, camera and
     * record time use SET = GET + 1 (8225/8226). Buzzer has GET = SET - 1 (10046/10047). Look each
     * key up by name rather than deriving it.
     */
    public final class ParamKey {
        //IPC配置（ipc）
        public static final int GET_NETWORK_PARAM_KEY = 8193;	    //获取DHCP/静态IP配置信息
        public static final int SET_NETWORK_PARAM_KEY = 8192;	    //设置DHCP/静态IP配置信息

        //IPC用户登录密码设置（ipc）
        public static final int GET_USERPWD_PARAM_KEY = 8195;	    //获取用户名密码
        public static final int SET_USERPWD_PARAM_KEY = 8194;	    //设置用户名密码

        //IPC邮件发配置（ipc）
        public static final int GET_MAIL_PARAM_KEY = 8201;	    //获取邮件发送信息
        public static final int SET_MAIL_PARAM_KEY = 8200;	    //设置邮件发送信息

        //IPC传感器报警配置（ipc）
        public static final int GET_ALARM_PARAM_KEY = 8216;	    //获取报警信息
        public static final int SET_ALARM_PARAM_KEY = 8215;	    //设置报警信息



        //IPC无线参数配置（ipc）
        public static final int GET_WIFI_PARAM_KEY = 8211;	    //根据SSID 获取WIFI接入信息
        public static final int SET_WIFI_PARAM_KEY = 8210;	    //设置WIFI接入信息

        //IPC设置远程摄像头时间（ipc）
        public static final int GET_DATETIME_PARAM_KEY = 8214;	//获取远程摄像头时间
        public static final int SET_DATETIME_PARAM_KEY = 8213;	//设置远程摄像头时间

        //IPC录像计划配置（ipc）
        public static final int GET_RECORDSCH_PARAM_KEY = 8225;	//获取录像计划配置信息
        public static final int SET_RECORDSCH_PARAM_KEY = 8226;	//设置录像计划配置信息

        //IPC摄像头配置（ipc）
        public static final int GET_CAMERA_PARAM_KEY   = 8229;	//根据指定摄像头参数 获取摄像头配置信息
        public static final int SET_CAMERA_PARAM_KEY   = 8230;	//设置摄像头配置信息
        /**
         * A set-only key with no GET partner.
         */
        public static final int SET_SDFORMAT_PARAM_KEY = 8228;	//格式化SD卡

        //IPC无线列表（ipc）
        public static final int GET_WIFI_LIST_PARAM_KEY = 8212;	//获取WIFI列表

        //设置摄像头名称（ipc）
        public static final int SET_CAMERA_NAME_PARAM_KEY = 9986; //设置摄像头名称

        //性能参数（ipc）
        public static final int GET_SNAPSHOT_PARAM_KEY  = 9998;	 //获取抓拍配置信息
        /**
         * A get-only key with no SET partner, like the snapshot and wifi list keys.
         */
        public static final int GET_STATUS_PARAM_KEY	= 9985;	 //获取状态参数

        //定时4G信道GPS闹钟(ipc)
        public static final int GET_ALARM_CAM_LIST_PARAM_KEY  = 10003;		//获取指定4G门铃上的周边摄像头
        public static final int SET_ALARM_CAM_PRESET_CTRL_PARAM_KEY  = 10004;//控制指定4G门铃上的zigbee摄像头转动
        public static final int SET_ALARM_CAM_CODE_PARAM_KEY   = 10005;	//设置闹钟摄像头配对码

        public static final int GET_DOOR_BELL_VOICE_LANGUAGE_PARAM_KEY   = 10012;//获取设备支持门铃语言
        public static final int SET_DOOR_BELL_VOICE_LANGUAGE_PARAM_KEY   = 10011;	//设置门铃语言
        public static final int GET_ALARM_TIME_PARAM_KEY   = 10049;//获取布撤防cron时间
        public static final int SET_ALARM_TIME_PARAM_KEY   = 10048;//设置布撤防cron时间
        public static final int SET_BUZZER_PARAM_KEY   = 10047;//设置蜂鸣器开关
        public static final int GET_BUZZER_PARAM_KEY   = 10046;//获取蜂鸣器开关

        //获取小白配置XG(ipc)
        public static final int GET_XG_PARAM_KEY        = 10041;
        //设置小白配置XG(ipc)
        public static final int SET_XG_PARAM_KEY        = 10040;

        //获取录像时间配置(ipc)
        public static final int GET_RECORD_TIME_PARAM_KEY      = 32769;
        //设置录像时间配置(ipc)
        public static final int SET_RECORD_TIME_PARAM_KEY      = 32770;
        //获取运行时间配置(ipc)
        public static final int GET_IPC_RUN_TIME_PARAM_KEY       = 32768;
        //获取报警日志
        public static final int GET_PARAM_ALARM_LOG_KEY = 32772;
        //只有门铃需要用这个参数
        public static final int SET_DOORBELL_CONTROL_PARAM_KEY          = 32771;	//设置主输出，主猫，从猫，识别开关
        //TFCard，存放TF卡图片
        public static final int GET_PARAM_TF_PICTURE_KEY                = 24839;	//图片API


    }

    /**
     * NET_CAMERA is 0, so an int field left at its Java default reads as a network camera.
     */
    public final class CameraType {
        public static final int NET_CAMERA = 0;
        public static final int ALARM_CAMERA = 1;
        public static final int DOORBELL_CAMERA = 2;
        public static final int QJ_CAMERA = 3;
    }

    /**
     * Runs without gaps from 81 to 90, so none of these values collides with AlarmType or MsgType
     * codes, which stay at 11 or below.
     */
    public final class Alarm433Type {
        public static final int ALARM433_BF      = 81;
        public static final int ALARM433_CF      = 82;
        public static final int ALARM433_DB      = 83;
        public static final int ALARM433_CALL    = 84;
        public static final int ALARM433_PIR     = 85;
        public static final int ALARM433_SMOKE_S = 86;
        public static final int ALARM433_DOOR_S  = 87;
        public static final int ALARM433_AIR_S   = 88;
        public static final int ALARM433_DOOR_CLOSE   = 89;
        public static final int ALARM433_DOOR_BAT_LOW = 90;
    }

    /**
     * Each basic direction pairs a move code with a stop code one higher, from UP 0 and UP_STOP 1
     * through RIGHT 6 and RIGHT_STOP 7. The linked left/right pair follows the same pattern at
     * 28/29. UP_DOWN (26) is declared after its stop code (27), and the zoom and QJ stop codes sit
     * apart at 252 to 254.
     */
    public final class Control {
        public static final int CMD_PTZ_UP_DOWN_STOP= 27;
        public static final int CMD_PTZ_UP_DOWN     = 26;	//上下联动
        public static final int CMD_PTZ_UP 			= 0;		//上
        public static final int CMD_PTZ_UP_STOP 	= 1;	//上停
        public static final int CMD_PTZ_DOWN 		= 2;		//下
        public static final int CMD_PTZ_DOWN_STOP 	= 3;	//下停
        public static final int CMD_PTZ_LEFT 		= 4;	//左
        public static final int CMD_PTZ_LEFT_STOP 	= 5;	//左停
        public static final int CMD_PTZ_RIGHT 		= 6;	//右
        public static final int CMD_PTZ_RIGHT_STOP 	= 7;	//右停

        public static final int CMD_PTZ_LEFT_RIGHT         = 28;	//左右联动
        public static final int CMD_PTZ_LEFT_RIGHT_STOP   = 29;	//左右联动停止

        public static final int CMD_PTZ_PLUS        = 252;	//放大
        public static final int CMD_PTZ_MINUS       = 253;	//缩小

        public static final int CMD_PTZ_QJ_STOP     = 254;	//带鉴停止
    }

    /**
     * Codes 0 to 5 overlap the Control PTZ codes numerically, so a bare value does not show which
     * table it belongs to.
     */
    public final class Alarm433Cmd{
        public static final int ALARM433_BF_CMD = 0;
        public static final int ALARM433_CF_CMD = 1;
        public static final int ALARM433_AUDIO_CMD   = 2;
        public static final int ALARM433_PRESET_CMD  = 3;
        public static final int ALARM433_DELETE_CMD  = 4;
        public static final int ALARM433_RECORD_CMD  = 5;
    }

    // Get IMEI
    @SuppressLint("HardwareIds")
    public static String getIMEI(Context mContext) {
        // getSystemService can return null when the service is absent, so the check below turns
        // that case into a null result instead of a NullPointerException.
        TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        if(mTelephonyMgr != null) {
            // Needs the READ_PHONE_STATE permission and throws SecurityException without it. It
            // may also return null when the device reports no ID. @SuppressLint only silences the
            // lint warning about hardware identifiers.
            return mTelephonyMgr.getDeviceId();
        }
        return null;
    }

    // Get IMSI
    @SuppressLint("HardwareIds")
    public static String getIMSI(Context mContext) {
        // Same lookup and null handling as getIMEI.
        TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        if(mTelephonyMgr != null) {
            // getSubscriberId needs the same READ_PHONE_STATE permission and returns null when no
            // subscriber ID is available.
            return mTelephonyMgr.getSubscriberId();
        }
        return null;
    }

    /**
     * These are compile-time String constants, so, like the int tables, their values are copied
     * into any class that reads them.
     */
    public static final String XG_ACCESS_ID = "YOUR_XG_ACCESS_ID";
    public static final String XG_ACCESS_KEY = "YOUR_XG_ACCESS_KEY";
    public static final String XG_SECRET_KEY = "YOUR_XG_SECRET_KEY";

    /**
     * The input is an offset in seconds whose sign is the opposite of the label. For example
     * -28800 (8 × 3600) gives "GMT+08:00" and 12600 (3.5 × 3600) gives "GMT-03:30".
     */
    public static String getTimeZone(int timezone) {
        // Stays the result when no case matches, so any offset outside the listed ones returns an
        // empty string. That includes 45000 and half-hour offsets that are not listed, such as
        // -30600.
        String time_cur = "";

        switch (timezone) {
            case -43200:
                time_cur = "GMT+12:00";
                break;
            case -39600:
                time_cur = "GMT+11:00";
                break;
            case -36000:
                time_cur = "GMT+10:00";
                break;
            case -34200:
                time_cur = "GMT+09:30";
                break;
            case -32400:
                time_cur = "GMT+09:00";
                break;
            case -28800:
                time_cur = "GMT+08:00";
                break;
            case -25200:
                time_cur = "GMT+07:00";
                break;
            case -21600:
                time_cur = "GMT+06:00";
                break;
            case -19800:
                time_cur = "GMT+05:30";
                break;
            case -18000:
                time_cur = "GMT+05:00";
                break;
            case -16200:
                time_cur = "GMT+04:30";
                break;
            case -14400:
                time_cur = "GMT+04:00";
                break;
            case -12600:
                time_cur = "GMT+03:30";
                break;
            case -10800:
                time_cur = "GMT+03:00";
                break;
            case -7200:
                time_cur = "GMT+02:00";
                break;
            case -3600:
                time_cur = "GMT+01:00";
                break;
            // Zero maps to plain "GMT" with no ":00" suffix, unlike every other label.
            case 0:
                time_cur = "GMT";
                break;
            case 3600:
                time_cur = "GMT-01:00";
                break;
            case 7200:
                time_cur = "GMT-02:00";
                break;
            case 10800:
                time_cur = "GMT-03:00";
                break;
            case 12600:
                time_cur = "GMT-03:30";
                break;
            case 14400:
                time_cur = "GMT-04:00";
                break;
            case 18000:
                time_cur = "GMT-05:00";
                break;
            case 21600:
                time_cur = "GMT-06:00";
                break;
            case 25200:
                time_cur = "GMT-07:00";
                break;
            case 28800:
                time_cur = "GMT-08:00";
                break;
            case 32400:
                time_cur = "GMT-09:00";
                break;
            case 36000:
                time_cur = "GMT-10:00";
                break;
            case 39600:
                time_cur = "GMT-11:00";
                break;
        }

        return time_cur;
    }

    /**
     * Adds a leading zero only when num is 9 or less. So 7 gives "07", 0 gives "00" and 12 stays
     * "12", while values of 100 or more come back with three or more digits.
     */
    public static String formatNum(int num) {
        return (num > 9 ? "" + num : "0" + num);
    }

}

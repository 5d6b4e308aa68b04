/*
 * Receives Tencent push callbacks for shown notifications, unregistering, tag changes, text
 * messages, clicks and registration. Most handlers return early on a null Context or result and
 * then build a status text. Only the shown-notification and unregister handlers print that text,
 * and the unregister handler also logs it. Text messages go on to the app through the
 * GXPushManager singleton, so a NotifyListener set there receives the content. A notification
 * click sets GXPushManager.isXGPush, which other code can read.
 */
package com.fentevex.tencentpush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class MessageReceiver extends XGPushBaseReceiver {
    public static final String LogTag = "TPushReceiver";
	/**
	 * Built once per receiver instance with a fixed action string.
	 */
	private Intent intent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
    /**
     * Only prints to standard output; it shows nothing on screen.
     */
    private void show(Context context, String text) {
    	System.out.println("context=="+context+"  and ,text == "+text);
    }
    // 通知展示
    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult notifiShowedRlt) {
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        // The SDK's toString of the result is appended to a fixed message.
        String notifactionShowedRltString = "您有1条新消息, " + "通知被展示 ， " + notifiShowedRlt.toString();
        show(context, notifactionShowedRltString);
        Log.d("LC","+++++++++++++++++++++++++++++展示通知的回调");
    }
    
    // 反注册的回调
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // An error code of 0 means success; any other code is added to the failure text.
        if (errorCode == 0) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);
    }

    // 设置tag的回调
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        // The tag name is wrapped in quotes in both the success text and the failure text.
        if (errorCode == 0) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
    }

    // 删除tag的回调
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
    }

    // 收到消息的回调
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // 获取消息内容
		final String msg = "收到消息:" + message.toString();
		// Only the raw content is forwarded, not the msg string above. GXPushManager drops it when
		// no NotifyListener is set.
		GXPushManager.getGXPushManager(context).nofifyPushCam(message.getContent());
    }

    // 通知点击回调 actionType=2为该消息被清除，actionType=0为该消息被点击
    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Action types other than 0 and 2 leave the text empty.
        if (message.getActionType() == 0L) {
            // 通知在通知栏被点击
            // The flag is raised only for a click, not for a cleared notification.
            GXPushManager.isXGPush = true;
            text = "通知被打开 :" + message;
        } else if (message.getActionType() == 2L) {
            // 通知被清除
            text = "通知被清除 :" + message;
        }
    }

    // 注册回调
    @Override
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // The token is read here but not stored. GXPushManager.getToken obtains it from its own
        // callback or from the SDK config.
        if (errorCode == 0) {
            text = message + "注册成功";
            // 在这里拿token
            String token = message.getToken();
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
    }
}

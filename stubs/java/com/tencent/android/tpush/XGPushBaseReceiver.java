// Stand-in for the Tencent XG push SDK's com.tencent.android.tpush.XGPushBaseReceiver (not served by
// any registry): the app's receiver of XG broadcasts, declared in the manifest with the actions
// com.tencent.android.tpush.action.PUSH_MESSAGE and com.tencent.android.tpush.action.FEEDBACK.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    static final int FEEDBACK_REGISTER = 1;

    /** Turns an XG broadcast into the matching callback. */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only messages and register results are dispatched here; XG also reports unregister, tag
        // and notification events.
        String action = intent.getAction();
        if (ACTION_PUSH_MESSAGE.equals(action)) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"), intent.getStringExtra("content")));
        } else if (ACTION_FEEDBACK.equals(action)) {
            if (intent.getIntExtra("feedback_type", 0) == FEEDBACK_REGISTER) {
                onRegisterResult(context, intent.getIntExtra("error_code", 0), new XGPushRegisterResult(intent.getStringExtra("token")));
            }
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}

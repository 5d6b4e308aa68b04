// Stand-in for the Tencent XG push SDK's com.tencent.android.tpush.XGPushClickedResult (not served
// by any registry): a notification the user opened (action 0) or cleared (action 2).
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final long actionType;
    private final String content;

    XGPushClickedResult(long actionType, String content) {
        this.actionType = actionType;
        this.content = content;
    }

    public long getActionType() {
        return actionType;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [actionType=" + actionType + ", content=" + content + "]";
    }
}

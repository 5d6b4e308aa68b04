// Stand-in for the Tencent XG push SDK's com.tencent.android.tpush.XGPushShowedResult (not served by
// any registry): a notification the SDK showed.
package com.tencent.android.tpush;

/**
 * Has no getters here, unlike the SDK's class.
 */
public class XGPushShowedResult {
    private final String title;
    private final String content;

    XGPushShowedResult(String title, String content) {
        this.title = title;
        this.content = content;
    }

    @Override
    public String toString() {
        return "XGPushShowedResult [title=" + title + ", content=" + content + "]";
    }
}

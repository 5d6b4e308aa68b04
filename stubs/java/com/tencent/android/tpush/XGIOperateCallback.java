// Stand-in for the Tencent XG push SDK's com.tencent.android.tpush.XGIOperateCallback (not served by
// any registry): result of an asynchronous XG call.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}

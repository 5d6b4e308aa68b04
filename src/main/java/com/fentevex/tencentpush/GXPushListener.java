/*
 * Callback for the result of registering with Tencent push.
 */
package com.fentevex.tencentpush;

public interface GXPushListener{
    void onSuccess(String token);
    void onFail(Object data, int errCode, String msg);
}

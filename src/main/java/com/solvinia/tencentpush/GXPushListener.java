/*
 * Receives the outcome of push registration: the token or the failure details.
 */
package com.solvinia.tencentpush;

public interface GXPushListener {
    void onSuccess(String token);
    void onFail(Object data, int errCode, String msg);
}

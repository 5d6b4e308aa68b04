/*
 * Receives a camera id or a pushed message's content from GXPushManager.
 */
package com.solvinia.tencentpush;

public interface NotifyListener {
    void notifyCam(String camId);
    void notifyPushCam(String content);
}

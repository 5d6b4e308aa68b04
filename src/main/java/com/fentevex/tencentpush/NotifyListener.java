/*
 * Receives camera IDs and pushed message content forwarded by GXPushManager.
 */
package com.fentevex.tencentpush;

public interface NotifyListener {
	void notifyCam(String camID);
	void notifyPushCam(String content);
}

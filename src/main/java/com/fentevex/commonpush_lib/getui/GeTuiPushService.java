package com.fentevex.commonpush_lib.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the Getui SDK is started with (GeTuiPushManager.initGetuiPushManager); the SDK runs
 * its push connection in it, so nothing binds to it.
 */
public class GeTuiPushService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// Null refuses binding, so the SDK can only use it as a started service.
		return null;
	}
}

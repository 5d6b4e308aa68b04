// Stand-in for the Aliyun mobile push SDK's com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
// (not served by any registry): set-up and access point of the cloud push service.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {
    private static CloudPushService service;

    public static synchronized void init(Context context) {
        if (service == null) {
            service = new Service();
        }
    }

    /** The service set up by init, or null before init. */
    public static CloudPushService getCloudPushService() {
        return service;
    }

    private static class Service implements CloudPushService {
        @Override
        public void register(Context context, final CommonCallback callback) {
            SharedPreferences sp = context.getSharedPreferences("alicloud_push", Context.MODE_PRIVATE);
            String id = sp.getString("deviceId", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("deviceId", id).apply();
            }
            final String deviceId = id;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(deviceId);
                }
            });
        }
    }
}

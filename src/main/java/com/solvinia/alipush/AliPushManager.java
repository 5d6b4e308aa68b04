/*
 * Lazily creates one shared manager around the first Context it is given and, on request,
 * registers the app with the cloud push service, only logging whether registration succeeded.
 * Callers get the instance from getAliPushManager and then call initCloudChannel, which
 * initialises the factory before fetching its push service, since the service is obtained from the
 * initialised factory.
 */
package com.solvinia.alipush;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public class AliPushManager {
    private static AliPushManager instance;
    private Context context;
    /**
     * The synchronized recheck means two threads racing on the first call still create only one
     * instance.
     */
    private static synchronized void initAliPushManager(Context context){
        if(instance==null){
            instance=new AliPushManager(context);
        }
    }
    /**
     * The unsynchronized outer check skips locking once an instance exists; the context matters
     * only on the first call, and later arguments are ignored.
     */
    public static AliPushManager getAliPushManager(Context context){
        if(instance==null){
            initAliPushManager(context);
        }
        return instance;
    }
    public AliPushManager(Context context) {
        this.context = context;
    }

    public  void initCloudChannel() {
        PushServiceFactory.init(context.getApplicationContext());
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(context.getApplicationContext(), new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("ContentValues", "init cloudchannel success");
                System.out.println("init cloudchannel success == " + response);
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d("ContentValues", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
                System.out.println("init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }
}

// Stand-in for the Getui push SDK's com.igexin.sdk.PushManager (not served by any registry):
// starts the app's push service and hands the client id to the app's GTIntentService.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;

import java.util.UUID;

public class PushManager {
    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /** Starts the app's push service, as the SDK does on initialisation. */
    public <T extends Service> void initialize(Context context, Class<T> userServiceName) {
        context.startService(new Intent(context, userServiceName));
    }

    /** Registers the service that gets the SDK's events and sends it the service pid and the client id. */
    public <T extends GTIntentService> void registerPushIntentService(Context context, Class<T> userIntentService) {
        SharedPreferences sp = context.getSharedPreferences("getui_sdk", Context.MODE_PRIVATE);
        String clientid = sp.getString("clientid", null);
        if (clientid == null) {
            // A random id made on the device here; the SDK gets the cid from its server.
            clientid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("clientid", clientid).apply();
        }
        Intent intent = new Intent(context, userIntentService);
        intent.putExtra(GTIntentService.EXTRA_PID, Process.myPid());
        intent.putExtra(GTIntentService.EXTRA_CLIENT_ID, clientid);
        context.startService(intent);
    }
}

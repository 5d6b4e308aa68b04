// Stand-in for the Getui push SDK's com.igexin.sdk.GTIntentService (not served by any registry):
// the base of the app's intent service that receives the SDK's events.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GTIntentService extends IntentService {
    static final String EXTRA_PID = "gt_pid";
    static final String EXTRA_CLIENT_ID = "gt_clientid";

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.hasExtra(EXTRA_PID)) {
            onReceiveServicePid(this, intent.getIntExtra(EXTRA_PID, 0));
        }
        if (intent.hasExtra(EXTRA_CLIENT_ID)) {
            onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
        }
    }

    /** Process id of the push service. */
    public abstract void onReceiveServicePid(Context context, int pid);

    /** The client id (cid) this device got from the push service. */
    public abstract void onReceiveClientId(Context context, String clientid);
}

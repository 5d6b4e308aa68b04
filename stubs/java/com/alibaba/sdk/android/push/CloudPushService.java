// Stand-in for the Aliyun mobile push SDK's com.alibaba.sdk.android.push.CloudPushService (not
// served by any registry): the push channel of this device.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    /** Registers the device with the push channel; the callback gets the device id on success. */
    void register(Context context, CommonCallback callback);
}

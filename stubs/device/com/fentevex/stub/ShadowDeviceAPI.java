// Camera device stand-in (test sources): DeviceAPI without its static initializer, which loads the
// native voice library; every other method runs as written.
package com.fentevex.stub;

import com.renretia.api.DeviceAPI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DeviceAPI.class, isInAndroidSdk = false)
public class ShadowDeviceAPI {

    @Implementation
    protected static void __staticInitializer__() {
    }
}

/*
 * Builds the main tabbed screen. It applies the language, starts the camera service, sets up four
 * tab pages and shows the camera list first. The camera list and add pages get a reference back to
 * this activity through setMainActivity, both when newTabFragment creates them and again after
 * initTabs. Camera and storage permissions are requested before push setup, which hands the XG
 * token to the cameras and to the push server.
 */
package com.camera.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fentevex.R;
import com.fentevex.alipush.AliPushManager;
import com.fentevex.commonpush_lib.getui.GeTuiPushManager;
import com.fentevex.tencentpush.GXPushListener;
import com.fentevex.tencentpush.GXPushManager;
import com.renretia.camManager.CameraContants;
import com.renretia.camManager.CameraManager;
import com.camera.activity.BaseActivity;
import com.camera.bean.Contants;
import com.camera.camservice.CamService;
import com.camera.http.PushManager;
import com.camera.permission.PermissionUtils;

/**
 * Launcher: tabs 0 camera list, 1 add, 2 about, 3 shop. Starts CamService, which loads and
 * connects the cameras, and registers for push.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved app language is applied before any text is inflated.
        setLan(lanIndex);
        setContentView(R.layout.main_activity_screen);
        startService(new Intent(this, CamService.class));

        initTabs("main_tab", R.id.main_content, (TextView) findViewById(R.id.main_tab_camera),
                (TextView) findViewById(R.id.main_tab_add),
                (TextView) findViewById(R.id.main_tab_about),
                (TextView) findViewById(R.id.main_tab_shop));
        // Passes this activity to every fragment held in tabFragments; setMainActivity leaves any
        // fragment that is not a camera list or add page untouched, so the loop has no effect on
        // the other tabs.
        for (Fragment fragment : tabFragments) {
            setMainActivity(fragment);
        }
        // The cast below needs tabFragments[0] to be a CameraListFragment, which is what
        // newTabFragment(0) builds.
        setTabSelection(0);
        ((CameraListFragment) tabFragments[0]).reloadCamList();

        PermissionUtils.requestCameraAndSdCardPermission(this, this);
        initPush();
    }

    public void setTabSelection(int index) {
        showTab(index);
    }

    @Override
    protected Fragment newTabFragment(int index) {
        // Index 0 to 2 pick the list, add and about pages; every other index, 3 included, falls to
        // the shop page.
        switch (index) {
            case 0:
                return setMainActivity(new CameraListFragment());
            case 1:
                return setMainActivity(new AddFragment());
            case 2:
                return new AboutFragment();
            default:
                return new About_ShopFragment();
        }
    }

    private Fragment setMainActivity(Fragment fragment) {
        if (fragment instanceof CameraListFragment) {
            ((CameraListFragment) fragment).setMainActivity(this);
        } else if (fragment instanceof AddFragment) {
            ((AddFragment) fragment).setMainActivity(this);
        }
        // Returns its argument so creation and wiring fit in one expression in newTabFragment.
        return fragment;
    }

    /**
     * The push token goes to the cameras (param 10040) and to the push server with the camera IDs;
     * Aliyun and Getui push start beside XG.
     */
    private void initPush() {
        GXPushManager gxPushManager = GXPushManager.getGXPushManager(getApplicationContext());
        // The listener is set before initGXPush so that it receives the token that start reports.
        gxPushManager.setGxPushListener(new GXPushListener() {
            @Override
            public void onSuccess(String token) {
                CameraManager cameraManager = CameraManager.getDeviceManager(getApplicationContext());
                // The token is stored on the camera manager first, then sent with the JSON of
                // camera IDs and the device IMEI.
                cameraManager.setGX_device_token(token);
                PushManager.getPushManager().registerPush(cameraManager.getCamID_Json(), token,
                        Contants.GX_APP_KEY, Contants.PushPlatform.GX_PUSH, CameraContants.getIMEI(getApplicationContext()));
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
            }
        });
        gxPushManager.initGXPush();
        AliPushManager.getAliPushManager(getApplicationContext()).initCloudChannel();
        GeTuiPushManager.getGeTuiPushManager(getApplicationContext()).initGetuiPushManager();
    }
}

package com.camera.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAB_TAG = "main_tab";

    private TextView[] tabViews;
    private Fragment[] fragments = new Fragment[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved app language is applied before any text is inflated.
        setLan(lanIndex);
        setContentView(R.layout.main_activity_screen);
        startService(new Intent(this, CamService.class));

        tabViews = new TextView[]{(TextView) findViewById(R.id.main_tab_camera),
                (TextView) findViewById(R.id.main_tab_add),
                (TextView) findViewById(R.id.main_tab_about),
                (TextView) findViewById(R.id.main_tab_shop)};
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setOnClickListener(this);
            // Fragments the system restored after a recreate are taken over, not added again.
            fragments[i] = getFragmentManager().findFragmentByTag(TAB_TAG + i);
            setMainActivity(fragments[i]);
        }
        setTabSelection(0);
        ((CameraListFragment) fragments[0]).reloadCamList();

        PermissionUtils.requestCameraAndSdCardPermission(this, this);
        initPush();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i] == v) {
                setTabSelection(i);
            }
        }
    }

    /**
     * Shows the tab at index and hides the others, which keep their state.
     */
    public void setTabSelection(int index) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            tabViews[i].setSelected(i == index);
            tabViews[i].setTextColor(getResources().getColor(i == index ? R.color.tab_selected : R.color.color_black));
            if (i == index) {
                if (fragments[i] == null) {
                    fragments[i] = newTabFragment(i);
                    setMainActivity(fragments[i]);
                    transaction.add(R.id.main_content, fragments[i], TAB_TAG + i);
                } else {
                    transaction.show(fragments[i]);
                }
            } else if (fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        // Also called from results and background callbacks, which may come after the state was saved.
        transaction.commitAllowingStateLoss();
    }

    private Fragment newTabFragment(int index) {
        switch (index) {
            case 0:
                return new CameraListFragment();
            case 1:
                return new AddFragment();
            case 2:
                return new AboutFragment();
            default:
                return new About_ShopFragment();
        }
    }

    private void setMainActivity(Fragment fragment) {
        if (fragment instanceof CameraListFragment) {
            ((CameraListFragment) fragment).setMainActivity(this);
        } else if (fragment instanceof AddFragment) {
            ((AddFragment) fragment).setMainActivity(this);
        }
    }

    /**
     * The push token goes to the cameras (param 10040) and to the push server with the camera IDs;
     * Aliyun and Getui push start beside XG.
     */
    private void initPush() {
        GXPushManager gxPushManager = GXPushManager.getGXPushManager(getApplicationContext());
        gxPushManager.setGxPushListener(new GXPushListener() {
            @Override
            public void onSuccess(String token) {
                CameraManager cameraManager = CameraManager.getDeviceManager(getApplicationContext());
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

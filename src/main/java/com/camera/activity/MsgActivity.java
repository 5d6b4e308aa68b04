/*
 * Hosts one camera's message tabs through BaseActivity's tab helpers. The camID comes from the
 * ACTIVITY_PARAM extra, the first tab is shown at start, and each tab's fragment is created on
 * first show with the camID in its arguments. Back is intercepted both for the shared delete mode
 * and while an SD-card download runs.
 */
package com.camera.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fentevex.R;
import com.camera.fragment.BaseFragment;
import com.camera.fragment.Msg_AlarmFragment;
import com.camera.fragment.Msg_LocalFragment;
import com.camera.fragment.Msg_PictureFragment;
import com.camera.fragment.Msg_TfVideoFragment;
import com.camera.fragment.MvpBaseFragment;

/**
 * Messages of one camera in four tabs: alarms, pictures, local videos and SD-card videos. Each
 * tab fragment gets the camID as its "fragment_param".
 */
public class MsgActivity extends BaseActivity {

    private String camID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_activity_screen);
        camID = getIntent().getStringExtra(BaseFragment.ACTIVITY_PARAM);
        // The tag "msg_tab" plus the index lets initTabs find fragments the system restored, so
        // newTabFragment is not called again for them after a recreate.
        initTabs("msg_tab", R.id.msg_content, (TextView) findViewById(R.id.msg_tab_alarm),
                (TextView) findViewById(R.id.msg_tab_picture),
                (TextView) findViewById(R.id.msg_tab_local),
                (TextView) findViewById(R.id.msg_tab_tf));
        showTab(0);
    }

    @Override
    protected Fragment newTabFragment(int index) {
        Fragment fragment;
        // Index 3 and any higher index fall to default and get the SD-card video fragment.
        // onKeyDown casts tabs 0 to 2 by this order, so any reordering here must match there.
        switch (index) {
            case 0:
                fragment = new Msg_AlarmFragment();
                break;
            case 1:
                fragment = new Msg_PictureFragment();
                break;
            case 2:
                fragment = new Msg_LocalFragment();
                break;
            default:
                fragment = new Msg_TfVideoFragment();
                break;
        }
        Bundle args = new Bundle();
        // camID is null when the extra is missing, and each fragment then gets a null param.
        args.putString(BaseFragment.FRAGMENT_PARAM, camID);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Back first leaves delete mode (the fragments' onKeyDown is not a framework callback, and
     * they leave isDelete to the host); it does not close the screen while a download runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // isDelete is one static flag for all fragments, so one back press leaves delete mode
            // in every list tab created so far and clears the flag here; the SD-card tab is not
            // called.
            if (MvpBaseFragment.isDelete) {
                if (tabFragments[0] != null) {
                    ((Msg_AlarmFragment) tabFragments[0]).onKeyDown(keyCode, event);
                }
                if (tabFragments[1] != null) {
                    ((Msg_PictureFragment) tabFragments[1]).onKeyDown(keyCode, event);
                }
                if (tabFragments[2] != null) {
                    ((Msg_LocalFragment) tabFragments[2]).onKeyDown(keyCode, event);
                }
                MvpBaseFragment.isDelete = false;
                return true;
            }
            // While the download flag is set, back shows a toast and is consumed; other keys fall
            // through to the default handling.
            if (Msg_TfVideoFragment.isDownLoading) {
                showToast(getTextString(R.string.common_download_end_toast));
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}

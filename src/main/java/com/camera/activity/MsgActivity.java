package com.camera.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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
public class MsgActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAB_TAG = "msg_tab";

    private String camID;
    private TextView[] tabViews;
    private Fragment[] fragments = new Fragment[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_activity_screen);
        camID = getIntent().getStringExtra(BaseFragment.ACTIVITY_PARAM);
        tabViews = new TextView[]{(TextView) findViewById(R.id.msg_tab_alarm),
                (TextView) findViewById(R.id.msg_tab_picture),
                (TextView) findViewById(R.id.msg_tab_local),
                (TextView) findViewById(R.id.msg_tab_tf)};
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setOnClickListener(this);
            // Fragments the system restored after a recreate are taken over, not added again.
            fragments[i] = getFragmentManager().findFragmentByTag(TAB_TAG + i);
        }
        setTabSelection(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i] == v) {
                setTabSelection(i);
            }
        }
    }

    private void setTabSelection(int index) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            tabViews[i].setSelected(i == index);
            tabViews[i].setTextColor(getResources().getColor(i == index ? R.color.tab_selected : R.color.color_black));
            if (i == index) {
                if (fragments[i] == null) {
                    fragments[i] = newTabFragment(i);
                    transaction.add(R.id.msg_content, fragments[i], TAB_TAG + i);
                } else {
                    transaction.show(fragments[i]);
                }
            } else if (fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    private Fragment newTabFragment(int index) {
        Fragment fragment;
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
            if (MvpBaseFragment.isDelete) {
                if (fragments[0] != null) {
                    ((Msg_AlarmFragment) fragments[0]).onKeyDown(keyCode, event);
                }
                if (fragments[1] != null) {
                    ((Msg_PictureFragment) fragments[1]).onKeyDown(keyCode, event);
                }
                if (fragments[2] != null) {
                    ((Msg_LocalFragment) fragments[2]).onKeyDown(keyCode, event);
                }
                MvpBaseFragment.isDelete = false;
                return true;
            }
            if (Msg_TfVideoFragment.isDownLoading) {
                showToast(getTextString(R.string.common_download_end_toast));
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}

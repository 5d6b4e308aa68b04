/*
 * Lists the camera's settings sections and opens the one that is tapped. onCreate reads the camera
 * ID from the arguments and builds eight labels. initView hands those labels to a RecyclerView
 * adapter with this fragment as the click listener. onItemClick maps the tapped position to a
 * fragment class name and opens that fragment in CommonActivity, passing the same camera ID on.
 */
package com.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentevex.R;
import com.renretia.util.LogUtil;
import com.camera.activity.CommonActivity;
import com.camera.adapter.CameraSettingListAdapter;
import com.camera.component.HeaderBar;

import java.util.ArrayList;
import java.util.List;

public class Setting_MainFragment extends BaseFragment implements HeaderBar.OnHeaderBarClickListener, CameraSettingListAdapter.OnSettingItemClickListener {


    private String camID;

    private RecyclerView setting_list_view;
    private CameraSettingListAdapter settingListAdapter;
    /**
     * Index i here must match branch i in onItemClick. Adding, removing or moving a label needs
     * the same change there.
     */
    private List<String> listData = new ArrayList<>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        camID = getArguments().getString(FRAGMENT_PARAM);
        LogUtil.printLog("Setting_MainFragment camID::" + camID);
        // The labels are filled in onCreate, before onCreateView builds the adapter, so the list
        // is complete when it is first shown.
        listData.add(getTextString(R.string.setting_cam_info));
        listData.add(getTextString(R.string.setting_user_set));
        listData.add(getTextString(R.string.setting_wifi_set));
        listData.add(getTextString(R.string.setting_alarm_set));
        listData.add(getTextString(R.string.setting_sdcard_set));
        listData.add(getTextString(R.string.setting_time_set));
        listData.add(getTextString(R.string.setting_mail_set));
        listData.add(getTextString(R.string.setting_other_lable));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_main_screen, container, false);
        initView(view);


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View view) {
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.setting_title_lable));
        header_bar.setClickListener(this);

        setting_list_view = (RecyclerView) view.findViewById(R.id.setting_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        setting_list_view.setLayoutManager(layoutManager);
        // The orientation is set after the manager is attached; VERTICAL is also
        // LinearLayoutManager's default.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        settingListAdapter = new CameraSettingListAdapter(context, listData, this);
        setting_list_view.setAdapter(settingListAdapter);

    }


    @Override
    public void back() {
        ((Activity) context).finish();
    }

    @Override
    public void onItemClick(int position) {

        // Positions outside 0 to 7 open nothing. Example: position 2, the Wi-Fi label, opens
        // Setting_WiFiFragment with camID.
        if (position == 0) {
            openActicity(camID, CommonActivity.class, "com.camera.fragment.Setting_CameraInfoFragment");

        } else if (position == 1) {
            openActicity(camID, CommonActivity.class, "com.camera.fragment.Setting_UserFragment");

        } else if (position == 2) {
            openActicity(camID, CommonActivity.class, "com.camera.fragment.Setting_WiFiFragment");

        } else if (position == 3) {
            openActicity(camID, CommonActivity.class, "com.camera.fragment.Setting_AlarmFragment");

        } else if (position == 4) {
            openActicity(camID, CommonActivity.class, "com.camera.fragment.Setting_SdCardFragment");

        } else if (position == 5) {
            openActicity(camID, CommonActivity.class, "com.camera.fragment.Setting_TimeFragment");

        } else if (position == 6) {
            openActicity(camID, CommonActivity.class, "com.camera.fragment.Setting_MailFragment");

        } else if (position == 7) {
            openActicity(camID, CommonActivity.class, "com.camera.fragment.Setting_OtherFragment");

        }
    }

}

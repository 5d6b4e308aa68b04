/*
 * Lists the Alarm433 entries paired with one camera and lets the user add, delete, toggle audio or
 * the alarm switch, and open preset settings for each entry. The camera ID comes from the fragment
 * argument. onResume, swipe-to-refresh and each successful set result ask the presenter for the
 * list. onGetParamResult splits the reply into listData (entries with code 2, which the adapter
 * shows) and disListData (every other entry, used as free slots when adding). View updates from
 * that parse go through freshHandler, which runs on the thread that created the fragment. Commands
 * go out as JSON strings through the presenter, and list replies are ignored while isMatchCode is
 * true.
 */
package com.camera.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.renretia.camManager.CameraManager;
import com.renretia.util.LogUtil;
import com.camera.activity.CommonActivity;
import com.camera.adapter.Alarm433DeviceListAdapter;
import com.camera.bean.Alarm433Model;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.view.ICameraSettingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alarm433_DeviceListFragment extends MvpBaseFragment<ICameraSettingView, CameraSettingPresenter>
        implements HeaderBar.OnHeaderBarClickListener, ICameraSettingView, View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, Alarm433DeviceListAdapter.Alarm433ClickListener {
    private TextView title_txt;
    private ImageView back_iv, add_iv;

    private SwipeRefreshLayout refresh_view;
    private LinearLayout main_camera_add_view;
    private ImageView add_btn;

    private ListView device_list_view;
    private Alarm433DeviceListAdapter alarm433DeviceListAdapter;

    /**
     * Read from the fragment argument in onCreate, then passed to the presenter and to the screens
     * opened from here.
     */
    private String camID;
    /**
     * Looked up once in onCreate; if it is null or not online, every row action returns early.
     */
    private BCamera camera;
    /**
     * The adapter renders this same list instance, so it is cleared and refilled in place and
     * never reassigned; onGetParamResult locks it while replacing its contents.
     */
    private List<Alarm433Model> listData = new ArrayList<>();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camID = getArguments().getString(FRAGMENT_PARAM);
        LogUtil.printLog("Setting_CameraInfoFragment camID::" + camID);
        // An empty ID finishes the host activity, but onCreate keeps running and still looks up a
        // camera with that ID.
        if (TextUtils.isEmpty(camID)) {
            back();
        }
        camera = CameraManager.getDeviceManager(context).getCamera(camID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alarm433_device_list_screen, container, false);
        initView(view);
        // The presenter gets the camera ID here, before onResume asks it for the Alarm433 list.
        mPresenter.initPresenter(camID);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected CameraSettingPresenter createPresenter() {
        return new CameraSettingPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared so that list replies are handled again after returning from the select-type
        // screen, which sets the flag before it opens.
        isMatchCode = false;
        mPresenter.getAlarm433List();
    }

    /**
     * 初始化控件
     */
    private void initView(View view) {
        //头
        back_iv = (ImageView) view.findViewById(R.id.back_iv);
        title_txt = (TextView) view.findViewById(R.id.title_txt);
        add_iv = (ImageView) view.findViewById(R.id.add_iv);
        title_txt.setText(getTextString(R.string.alarm433_list_title));
        main_camera_add_view = (LinearLayout) view.findViewById(R.id.main_camera_add_view);
        add_btn = (ImageView) view.findViewById(R.id.add_btn);

        refresh_view = (SwipeRefreshLayout) view.findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        refresh_view.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));

        device_list_view = (ListView) view.findViewById(R.id.device_list_view);
        alarm433DeviceListAdapter = new Alarm433DeviceListAdapter(context, listData, this);
        device_list_view.setAdapter(alarm433DeviceListAdapter);

        // The dialog stays up until freshHandler gets a non-zero message or a set result arrives.
        showProgressDialog(getTextString(R.string.setting_load_data));

        back_iv.setOnClickListener(this);
        add_iv.setOnClickListener(this);
        add_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                back();
                break;

            case R.id.add_btn:
            case R.id.add_iv:
                // Adding goes ahead only when the last reply held at least one entry whose code
                // was not 2; otherwise the tap does nothing.
                if (disListData.size() != 0) {
                    isMatchCode = true;
                    openActicity(camID, CommonActivity.class, "com.camera.fragment.Alarm433_SelectTypeFragment");
                }
                break;
        }
    }

    private void showAddView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.alarm433_fun_window, null);
        // The window is 400 pixels wide and wraps its content in height.
        final PopupWindow editWindow = new PopupWindow(contentView, 400 , ViewGroup.LayoutParams.WRAP_CONTENT);
        editWindow.setFocusable(true);
        editWindow.setOutsideTouchable(true);
        // A background drawable, transparent here, is needed so that outside touches can dismiss
        // the window on older Android versions.
        editWindow.setBackgroundDrawable(new ColorDrawable(0));

        editWindow.showAsDropDown(add_iv);

        TextView add_tv = (TextView) contentView.findViewById(R.id.add_tv);
        TextView open_audio_tv = (TextView) contentView.findViewById(R.id.open_audio_tv);
        TextView close_audio_tv = (TextView) contentView.findViewById(R.id.close_audio_tv);
        TextView clear_all_tv = (TextView) contentView.findViewById(R.id.clear_all_tv);
        add_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editWindow.dismiss();
                if (disListData.size() !=0) {
                    // Takes the first free slot out of disListData, so repeated adds use the next
                    // free slot each time until a list reply refills the pool.
                    Alarm433Model model = disListData.remove(0);
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("camID", camID);
                        obj.put("zone", model.getZone());
                        obj.put("sit", model.getSit());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Unlike the header add button, which passes only the camera ID, this passes
                    // the camera ID, zone and sit as one JSON string.
                    openActicity(obj.toString(), CommonActivity.class, "com.camera.fragment.Alarm433_SelectTypeFragment");
                }
            }
        });
        open_audio_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editWindow.dismiss();
                showProgressDialog(getTextString(R.string.alarm433_fun_set_toast));
            }
        });
        close_audio_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editWindow.dismiss();
                showProgressDialog(getTextString(R.string.alarm433_fun_set_toast));
            }
        });
        clear_all_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editWindow.dismiss();
                showProgressDialog(getTextString(R.string.alarm433_fun_set_toast));
                JSONObject obj = new JSONObject();
                try {
                    // The request carries clearAll 1 with zone, sit and type 0. The local list and
                    // the rows are emptied at once, without waiting for the device reply.
                    obj.put("zone", 0);
                    obj.put("sit", 0);
                    obj.put("clearAll", 1);
                    obj.put("alarm433type", 0);
                    LogUtil.printLog("set param == " + obj.toString());
                    mPresenter.setAlarm433MatchCode(obj.toString());
                    listData.clear();
                    alarm433DeviceListAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the audio command for one entry identified by zone and sit; onAudioClick supplies
     * enable as 0 or 1.
     */
    private void setAudio(int enable, int zone, int sit) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("command", CameraContants.Alarm433Cmd.ALARM433_AUDIO_CMD);
            obj.put("audio_enable", enable);
            obj.put("zone", zone);
            obj.put("sit", sit);
            mPresenter.setAlarm433Param(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void back() {
        ((Activity) context).finish();
    }

    private Handler freshHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 only redraws the rows. Any other value, such as the 1 from
            // onGetParamResult, also ends loading and switches between the empty add view and the
            // list.
            if (msg.what == 0) {
                alarm433DeviceListAdapter.notifyDataSetChanged();
            } else {
                hideProgressDialog();
                // With no shown entries, the add view replaces the list so the user can start
                // pairing.
                if (listData.size() ==0){
                    main_camera_add_view.setVisibility(View.VISIBLE);
                    refresh_view.setVisibility(View.GONE);
                }else {
                    main_camera_add_view.setVisibility(View.GONE);
                    // The list is hidden while the adapter is notified and then shown again.
                    refresh_view.setVisibility(View.GONE);

                    alarm433DeviceListAdapter.notifyDataSetChanged();
                    refresh_view.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    @Override
    public void onGetParamResult(long paramKey, String param) {
        // While the add flow is open, list replies are dropped, so listData and disListData keep
        // the contents from the last accepted reply.
        if (isMatchCode) {
            return;
        }
            // Results for any other param key are ignored.
            if (paramKey == CameraContants.ParamKey.GET_ALARM_CAM_LIST_PARAM_KEY) {
                synchronized (listData){
                    LogUtil.printLog("param == "+param);
                    List<Alarm433Model> ableList = new ArrayList<Alarm433Model>();
                    List<Alarm433Model> disAbleList = new ArrayList<Alarm433Model>();


                    try {
                        // The expected reply is an object with a zone array, where each zone holds
                        // a sit array of objects. The zone and sit array indexes become the
                        // model's zone and sit, so the third sit in the second zone becomes zone
                        // 1, sit 2.
                        JSONObject obj = new JSONObject(param);
                        JSONArray zoneArr = obj.getJSONArray("zone");
                        for (int i=0; i<zoneArr.length(); i++) {
                            JSONObject zoneObj = zoneArr.getJSONObject(i);
                            JSONArray sitArr = zoneObj.getJSONArray("sit");
                            for (int j=0; j<sitArr.length(); j++) {
                                JSONObject sitObj = sitArr.getJSONObject(j);
                                int alarm433type = sitObj.getInt("alarm433type");
                                int code = sitObj.getInt("code");
                                int ptz = sitObj.getInt("ptz");
                                String key = sitObj.getString("key");
                                int alarm_audio = sitObj.getInt("alarm_audio");
                                int alarmswitch = sitObj.getInt("alarmswitch");
                                String alarm433name = sitObj.getString("alarm433name");

                                Alarm433Model model = new Alarm433Model(i, j, alarm433type, alarm_audio, code, key, ptz, alarmswitch, alarm433name);
                                // Code 2 marks an entry that is shown. Any other code puts the
                                // entry into disListData, the pool that the add actions draw from.
                                if (code == 2) {
                                    ableList.add(model);
                                } else {
                                    disAbleList.add(model);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // On a parse error, the entries read before it are kept, and both lists
                        // are still replaced with that partial result.
                        e.printStackTrace();
                    }
                    listData.clear();
                    listData.addAll(ableList);
                    disListData.clear();
                    disListData.addAll(disAbleList);
                    // Message 1 makes freshHandler hide the progress dialog and choose between the
                    // empty view and the list.
                    freshHandler.sendEmptyMessage(1);
                }
            }
    }

    @Override
    public void onSetParamResult(long paramKey, final int result) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                hideProgressDialog();
                // Result 1 fetches the list again so the rows show the device's new state; result
                // 0 or any other value only hides the dialog.
                if (result==1){
                    mPresenter.getAlarm433List();
                }else if (result == 0){
                }
            }
        });
    }

    @Override
    public void onShowEditCamInfo(BCamera camera) {

    }

    @Override
    public void onRefresh() {
        mPresenter.getAlarm433List();
        // The spinner stops 2.5 seconds later whether or not a reply has arrived.
        onRefreshHandler.sendEmptyMessageDelayed(0, 2500);
    }

    /**
     * Only stops the swipe spinner; it handles every message the same way.
     */
    private Handler onRefreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refresh_view.setRefreshing(false);
        }
    };

    @Override
    public void onPresetClick(Alarm433Model model) {
        // Same guard as the other row actions: there is no camera, or the camera is offline and
        // the user gets a toast.
        if (camera == null) {
            return;
        }
        if (camera.getStatus() != CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE) {
            showToast(getTextString(R.string.camera_used_toast));
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("camID", camID);
            obj.put("zone", model.getZone());
            obj.put("sit", model.getSit());
            obj.put("type", model.getAlarm433Type());
            // Tells the preset screen that this list opened it, with from set to 0, and sends the
            // entry's zone, sit and type.
            obj.put("from", 0);
            openActicity(obj.toString(), CommonActivity.class, "com.camera.fragment.Alarm433_PresetFragment");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAudioClick(Alarm433Model model) {
        if (camera == null) {
            return;
        }
        if (camera.getStatus() != CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE) {
            showToast(getTextString(R.string.camera_used_toast));
            return;
        }
        // Toggles the value: 0 becomes 1, and any other value, such as 2, becomes 0. The model and
        // the row change before the device answers.
        int enable, isEnable = model.getAlarm_audio();
        if (isEnable == 0) {
            enable = 1;
        } else {
            enable = 0;
        }
        model.setAlarm_audio(enable);
        setAudio(enable, model.getZone(), model.getSit());
        alarm433DeviceListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDelClick(Alarm433Model model) {
        if (camera == null) {
            return;
        }
        if (camera.getStatus() != CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE) {
            showToast(getTextString(R.string.camera_used_toast));
            return;
        }
        // Asks for confirmation first; when the user confirms, onDialogOK receives this model with
        // tag 0.
        showDialog(getTextString(R.string.common_delete_confom), model, 0);

    }

    @Override
    public void onAlarmSwitchClick(Alarm433Model model) {
        if (camera == null) {
            return;
        }
        if (camera.getStatus() != CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE) {
            showToast(getTextString(R.string.camera_used_toast));
            return;
        }
        // Same toggle as audio: 0 becomes 1 and any other value becomes 0.
        int alarmswitch;
        if(model.getAlarmswitch() ==0){
            alarmswitch = 1;
        }else {
            alarmswitch = 0;
        }

        try {
            JSONObject obj = new JSONObject();
            // Command 5 carries the new switch value in the audio_enable field; the model is
            // updated locally right after the send, without waiting for a result.
            obj.put("command", 5);
            obj.put("audio_enable", alarmswitch);
            obj.put("zone", model.getZone());
            obj.put("sit", model.getSit());
            LogUtil.printLog("onDelClick obj = " + obj.toString());
            mPresenter.setAlarm433Param(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        model.setAlarmswitch(alarmswitch);
        alarm433DeviceListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDialogOK(Object obj, int optTag) {
        // Reached after the delete confirmation, so obj is the model given to showDialog. The row
        // disappears only when a successful set result triggers a new list fetch.
        Alarm433Model model = (Alarm433Model) obj;

        try {
            JSONObject obj1 = new JSONObject();
            // The delete command names the entry by zone and sit alone, with audio_enable sent as
            // 0.
            obj1.put("command", CameraContants.Alarm433Cmd.ALARM433_DELETE_CMD);
            obj1.put("audio_enable", 0);
            obj1.put("zone", model.getZone());
            obj1.put("sit", model.getSit());
            LogUtil.printLog("onDelClick obj = " + obj1.toString());
            mPresenter.setAlarm433Param(obj1.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows the user's cameras in a pull-to-refresh list and turns each row action into a screen, a
 * dialog or a presenter call. The presenter reports back through the ICameraListView callbacks,
 * which change listData in place and then notify the adapter that was built on that same list. Two
 * Handlers act as timers on the thread that creates the fragment: one retries loading while the
 * list is empty, the other polls alarm cameras and idles while isAlarm433View is set. Refresh and
 * connect work run on a pool thread, and loadCameraList and onCameraAddComplete hop back to the UI
 * thread with runOnUiThread.
 */
package com.camera.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.renretia.camManager.CameraManager;
import com.renretia.util.LogUtil;
import com.renretia.util.PreferencesUtil;
import com.camera.activity.Camera360PlayActivtity;
import com.camera.activity.CameraDoorBellPlayActivity;
import com.camera.activity.CameraPlayActivity;
import com.camera.activity.CommonActivity;
import com.camera.activity.MsgActivity;
import com.camera.adapter.CameraListAdapter;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraListPresenter;
import com.camera.utils.CommonUtils;
import com.camera.utils.NetworkUtils;
import com.camera.view.ICameraListView;
import com.threadpool.ThreadPoolExecutor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the presenter's view, the pull-to-refresh listener and the row-click listener, so each
 * adapter button lands in one of the on...Click methods below.
 */
public class CameraListFragment extends MvpBaseFragment<ICameraListView, CameraListPresenter>
        implements ICameraListView, SwipeRefreshLayout.OnRefreshListener, CameraListAdapter.OnItemClickListener {

    private RecyclerView device_list_view;
    private ImageView add_btn;
    private SwipeRefreshLayout refresh_view;
    private CameraListAdapter deviceListAdapter;
    /**
     * The instance handed to the adapter in initView; it is only ever changed through clear,
     * addAll, add and remove, each followed by an adapter notify.
     */
    private List<BCamera> listData = new ArrayList<>();
    private LinearLayout main_camera_add_view;
    /**
     * Stays null until setMainActivity is called; until then the add button does nothing.
     */
    private MainActivity mainActivity;
    /**
     * True while the fragment is paused or the alarm 433 screen has been opened; the poll loop
     * skips its camera work while it is set, and onResume clears it.
     */
    private boolean isAlarm433View = false;

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View deviceView = inflater.inflate(R.layout.main_camera_list_screen, container, false);
        initView(deviceView);
        // Starts the 433 poll loop 8 s after the view is created. The loop always reschedules
        // itself, so once started it runs until onDestroyView removes it.
        alarm433Handler.sendEmptyMessageDelayed(0, 8000);
        return deviceView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        alarm433Handler.removeMessages(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        setLan(lanIndex);
        // Clearing the flag lets the next poll tick query alarm cameras again.
        isAlarm433View = false;
        LogUtil.printLog("onResume isAlarm433View == " + isAlarm433View);
    }

    /**
     * Runs 2 s after reloadCamList and asks CameraManager to reload only if the list is still null
     * or empty, so a list that arrived during the delay cancels the retry; the context check skips
     * the reload when the fragment has no context.
     */
    private Handler reloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.printLog("+++++++++++reloadCamList listData");
            if (listData == null) {
                LogUtil.printLog("+++++++++++reloadCamList listData == null");
                if (context != null) {
                    CameraManager.getDeviceManager(context.getApplicationContext()).reloadCamList();
                }
            } else {
                if (listData.size() == 0) {
                    LogUtil.printLog("+++++++++++reloadCamList listData size== " + listData.size());
                    if (context != null) {
                        CameraManager.getDeviceManager(context.getApplicationContext()).reloadCamList();
                    }
                }
            }

        }
    };
    /**
     * Each call queues its own message, so three calls within 2 s run the empty-list check three
     * times, and each check reloads only if the list is still empty.
     */
    public void reloadCamList() {
        reloadHandler.sendEmptyMessageDelayed(0, 2000);
    }

    /**
     * Polling interval: 7000 ms while paused or with no cameras, 4000 ms after a round of
     * requests; for example, two alarm cameras and one net camera give two GET_ALARM_CAM_LIST
     * requests per tick, with the next tick 4 s later.
     */
    private Handler alarm433Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // While paused the loop keeps rescheduling itself but touches no camera.
            if (isAlarm433View) {
                alarm433Handler.sendEmptyMessageDelayed(0, 7000);
            } else {
                if (listData.size() == 0) {
                    alarm433Handler.sendEmptyMessageDelayed(0, 7000);
                } else {
                    for (BCamera camera : listData) {
                        if (camera.getCameraBean().getDeviceType() == CameraContants.CameraType.ALARM_CAMERA) {
                            camera.getCameraParam(CameraContants.ParamKey.GET_ALARM_CAM_LIST_PARAM_KEY);
                        }
                    }
                    alarm433Handler.sendEmptyMessageDelayed(0, 4000);
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        isAlarm433View = true;
    }

    /**
     * The adapter is attached before mPresenter.loadCameraList, so results arriving through
     * loadCameraList already find an adapter to notify; each new view starts a fresh load.
     */
    private void initView(View view) {
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.main_camera_title));
        header_bar.hideBack();
        main_camera_add_view = (LinearLayout) view.findViewById(R.id.main_camera_add_view);
        add_btn = (ImageView) view.findViewById(R.id.add_btn);
        refresh_view = (SwipeRefreshLayout) view.findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        refresh_view.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));
        device_list_view = (RecyclerView) view.findViewById(R.id.device_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        device_list_view.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        deviceListAdapter = new CameraListAdapter(context, listData, this);
        device_list_view.setAdapter(deviceListAdapter);
        mPresenter.loadCameraList();
        // Switches the host activity to tab 1.
        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainActivity != null) {
                    mainActivity.setTabSelection(1);
                }
            }
        });
    }

    /**
     * The spinner keeps turning until the presenter calls freshComplete.
     */
    @Override
    public void onRefresh() {
        ThreadPoolExecutor.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                mPresenter.freshConnectCamera();
            }
        });
    }

    /**
     * Finds the camera whose handle equals userid, updates its status and stops at the first
     * match; no thread switch is made here.
     */
    @Override
    public void cameraStatusChange(long userid, int status) {
        for (BCamera camera : listData) {
            if (camera.getCamHandler() == userid) {
                camera.setStatus(status);
                int position = listData.indexOf(camera);
                deviceListAdapter.notifyItemChanged(position);
                deviceListAdapter.notifyDataSetChanged();
                break;
            }
        }

    }

    /**
     * Unlike cameraStatusChange this does not stop at the first match, so every camera with that
     * handle gets the snapshot flag and a row redraw.
     */
    @Override
    public void cameraSnapShot(long userid, boolean snapshot) {
        for (BCamera camera : listData) {
            if (camera.getCamHandler() == userid) {
                camera.setSnapshot(snapshot);
                int position = listData.indexOf(camera);
                deviceListAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Snapshot requests are issued on the calling thread before the UI work is posted; an empty
     * list only swaps the visibility of the two panels and leaves listData as it was.
     */
    @Override
    public void loadCameraList(final List<BCamera> cameraList) {
        if (cameraList.size() > 0) {
            for (BCamera camera : cameraList) {
                camera.getCameraParam(CameraContants.ParamKey.GET_SNAPSHOT_PARAM_KEY);
            }
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cameraList.size() == 0) {
                    main_camera_add_view.setVisibility(View.VISIBLE);
                    refresh_view.setVisibility(View.GONE);
                } else {
                    main_camera_add_view.setVisibility(View.GONE);
                    refresh_view.setVisibility(View.VISIBLE);
                    // Clearing and refilling the same list keeps the adapter bound to it while its
                    // whole content is replaced.
                    listData.clear();
                    deviceListAdapter.notifyDataSetChanged();
                    listData.addAll(cameraList);
                    deviceListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void freshComplete() {
        refresh_view.setRefreshing(false);
    }

    @Override
    public void onCameraAddComplete(final BCamera camera) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (camera != null) {
                    main_camera_add_view.setVisibility(View.GONE);
                    refresh_view.setVisibility(View.VISIBLE);
                    listData.add(camera);
                    deviceListAdapter.notifyDataSetChanged();
                    device_list_view.scrollToPosition(listData.size() - 1);
                }
            }
        });
    }

    /**
     * Matches by device ID with equals and replaces only the first match's bean; the adapter is
     * redrawn even when no camera matched.
     */
    @Override
    public void onCameraUpdateComplete(BCamera camera) {
        if (camera != null) {
            for (BCamera cam : listData) {
                if (cam.getCameraBean().getDevID().equals(camera.getCameraBean().getDevID())) {
                    cam.setCameraBean(camera.getCameraBean());
                    break;
                }
            }
            deviceListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected CameraListPresenter createPresenter() {
        return new CameraListPresenter();
    }

    @Override
    public void onItemClick(final BCamera camera, int position) {
        if (camera.getStatus() != CameraContants.DeviceStatus.DEVICE_STATUS_CONNECTING) {
            if (camera.getStatus() == CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE) {
                if (TextUtils.isEmpty(camera.getCameraBean().getPassword())) {
                    showDialog(getTextString(R.string.set_username_pwd_lable), camera, 2);
                } else if (camera.getCameraBean().getPassword().equals("admin")) {
                    showDialog(getTextString(R.string.set_username_pwd_lable), camera, 2);
                } else {
                    boolean is4G = NetworkUtils.is4G(context);
                    // On a 4G link, while the "4g_toast" preference is true (its default), a
                    // confirmation dialog (tag 3) appears and playback waits for onDialogOK.
                    if (is4G) {
                        boolean four_g_tag = PreferencesUtil.getBoolean(context, "4g_toast", true);
                        if (four_g_tag) {
                            showDialog(getTextString(R.string.main_camera_4g_look_toast), camera, 3);
                            return;
                        }
                    }
                    // Doorbell cameras open the doorbell player, QJ cameras the 360 player, and
                    // every other type, known or not, the standard player; onDialogOK tag 3
                    // repeats this mapping.
                    if (camera.getCameraBean().getDeviceType() == CameraContants.CameraType.NET_CAMERA) {
                        openActicity(camera.getCamHandler(), CameraPlayActivity.class);
                    } else if (camera.getCameraBean().getDeviceType() == CameraContants.CameraType.DOORBELL_CAMERA) {
                        openActicity(camera.getCamHandler(), CameraDoorBellPlayActivity.class);
                    } else if (camera.getCameraBean().getDeviceType() == CameraContants.CameraType.ALARM_CAMERA) {
                        openActicity(camera.getCamHandler(), CameraPlayActivity.class);
                    } else if (camera.getCameraBean().getDeviceType() == CameraContants.CameraType.QJ_CAMERA) {
                        openActicity(camera.getCamHandler(), Camera360PlayActivtity.class);
                    } else {
                        openActicity(camera.getCamHandler(), CameraPlayActivity.class);
                    }
                }
            } else {
                ThreadPoolExecutor.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.connectCamera(camera);
                    }
                });
            }
        }
    }

    @Override
    public void onPasswdClick(BCamera camera) {
        // Opens the named settings fragment inside CommonActivity, keyed by the device ID.
        openActicity(camera.getCameraBean().getDevID(), CommonActivity.class, "com.camera.fragment.Setting_UserFragment");
    }

    @Override
    public void onBfClick(BCamera camera) {
        if (camera.getStatus() == CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE) {
            if (TextUtils.isEmpty(camera.getCameraBean().getPassword())) {
                showDialog(getTextString(R.string.set_username_pwd_lable), camera, 2);
            } else {
                if (camera.getCameraBean().getPassword().equals("admin")) {
                    showDialog(getTextString(R.string.set_username_pwd_lable), camera, 2);
                } else {
                    int arming = 0;
                    int sit = 0;
                    // The command sent equals the old state: with zone_arming 0 it sends command 0
                    // and sit 0 and stores 1; with 1 it sends command 1 and sit 1 and stores 0.
                    if (camera.getZone_arming() == 0) {
                        arming = 0;
                        camera.setZone_arming(1);
                        sit = 0;
                    } else {
                        arming = 1;
                        camera.setZone_arming(0);
                        sit = 1;
                    }
                    // The local state is flipped and redrawn before setAlarm433Param runs,
                    // whatever that call's outcome.
                    deviceListAdapter.notifyDataSetChanged();
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("command", arming);
                        obj.put("audio_enable", 0);
                        obj.put("zone", 0);
                        obj.put("sit", sit);
                        mPresenter.setAlarm433Param(camera, obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            showToast(getTextString(R.string.camera_used_toast));
        }
    }

    @Override
    public void onAlarm433Click(BCamera camera) {
        if (camera.getStatus() == CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE) {
            if (TextUtils.isEmpty(camera.getCameraBean().getPassword())) {
                showDialog(getTextString(R.string.set_username_pwd_lable), camera, 2);
            } else {
                if (camera.getCameraBean().getPassword().equals("admin")) {
                    showDialog(getTextString(R.string.set_username_pwd_lable), camera, 2);
                } else {
                    // Set before opening the alarm 433 screen so the poll loop idles until
                    // onResume clears the flag.
                    isAlarm433View = true;
                    openActicity(camera.getCameraBean().getDevID(), CommonActivity.class, "com.camera.fragment.Alarm433_DeviceListFragment");
                }
            }
        } else {
            showToast(getTextString(R.string.camera_used_toast));
        }
    }

    @Override
    public void onMsgClick(BCamera camera) {
        if (TextUtils.isEmpty(camera.getCameraBean().getPassword())) {
            showDialog(getTextString(R.string.set_username_pwd_lable), camera, 2);
        } else {
            if (camera.getCameraBean().getPassword().equals("admin")) {
                showDialog(getTextString(R.string.set_username_pwd_lable), camera, 2);
            } else {
                openActicity(MsgActivity.class, camera.getCameraBean().getDevID());
            }
        }
    }

    @Override
    public void onSettingClick(BCamera camera) {
        if (camera.getStatus() == CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE) {
            if (TextUtils.isEmpty(camera.getCameraBean().getPassword())) {
                showDialog(getTextString(R.string.set_username_pwd_lable), camera, 2);
            } else {
                if (camera.getCameraBean().getPassword().equals("admin")) {
                    showDialog(getTextString(R.string.set_username_pwd_lable), camera, 2);
                } else {
                    openActicity(camera.getCameraBean().getDevID(), CommonActivity.class, "com.camera.fragment.Setting_MainFragment");
                }
            }
        } else {
            showToast(getTextString(R.string.camera_used_toast));
        }
    }

    @Override
    public void onDeleteClick(BCamera camera) {
        // Deletion waits for confirmation through onDialogOK with tag 1.
        showDialog(getTextString(R.string.camera_delete_toast), camera, 1);
    }

    @Override
    public void onErrUserPwdClick(BCamera camera) {
        openActicity(camera.getCameraBean().getDevID(), CommonActivity.class, "com.camera.fragment.Setting_EditFragment");
    }

    @Override
    public void onShareQrCode(BCamera camera) {
        // On a JSON failure nothing is shown and the error is only logged.
        try {
            showQrCode(camera);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes camID, username and password as one JSON string in a 400x400 QR bitmap, shown in a
     * dialog that closes on back, an outside touch or the done button.
     */
    private void showQrCode(final BCamera camera) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("camID", camera.getCameraBean().getDevID());
        obj.put("username", camera.getCameraBean().getUsername());
        obj.put("password", camera.getCameraBean().getPassword());
        View v = LayoutInflater.from(context).inflate(R.layout.share_qrcode_dialog, null);
        final ImageView qrcode_iv = (ImageView) v.findViewById(R.id.qrcode_iv);
        Button done_btn = (Button) v.findViewById(R.id.done_btn);
        Bitmap bitmap = CommonUtils.generateBitmap(obj.toString(), 400, 400);
        qrcode_iv.setImageBitmap(bitmap);
        final Dialog dialog = new Dialog(context, R.style.dialog_sty);
        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(true);
        dialog.addContentView(v, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        dialog.show();
        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDialogOK(BCamera camera, int optTag) {
        if (optTag == 1) {
            // The list changes only when the presenter reports a successful delete.
            if (mPresenter.deleteCamera(camera)) {
                //更新数据适配器
                int position = listData.indexOf(camera);
                listData.remove(camera);
                deviceListAdapter.notifyItemRemoved(position);
                // Once the last camera is gone, the add-camera panel replaces the list.
                if (listData.size() == 0) {
                    main_camera_add_view.setVisibility(View.VISIBLE);
                    refresh_view.setVisibility(View.GONE);
                }
            }
        } else if (optTag == 2) {
            openActicity(camera.getCameraBean().getDevID(), CommonActivity.class, "com.camera.fragment.Setting_UserFragment");
        } else if (optTag == 3) {
            // Starts playback for a confirmed 4G choice, skipping the 4G check; the preference is
            // left unchanged here.
            if (camera.getCameraBean().getDeviceType() == CameraContants.CameraType.NET_CAMERA) {
                openActicity(camera.getCamHandler(), CameraPlayActivity.class);
            } else if (camera.getCameraBean().getDeviceType() == CameraContants.CameraType.DOORBELL_CAMERA) {
                openActicity(camera.getCamHandler(), CameraDoorBellPlayActivity.class);
            } else if (camera.getCameraBean().getDeviceType() == CameraContants.CameraType.ALARM_CAMERA) {
                openActicity(camera.getCamHandler(), CameraPlayActivity.class);
            } else if (camera.getCameraBean().getDeviceType() == CameraContants.CameraType.QJ_CAMERA) {
                openActicity(camera.getCamHandler(), Camera360PlayActivtity.class);
            } else {
                openActicity(camera.getCamHandler(), CameraPlayActivity.class);
            }
        }
    }

}

/*
 * Shows the camera's language choices as a selectable list and, once the camera reports it, a
 * switch bound to the "buzzer" field, and saves both back on Done. onCreateView builds the
 * widgets, fills the list from a string array and asks the presenter for the language and buzzer
 * values. The replies arrive in onGetParamResult, are kept as JSON objects and are drawn on the UI
 * thread. Row and switch clicks change those objects in place, and done sends whichever objects
 * have arrived. The three colour buttons send commands at once, and the language save result
 * closes the screen.
 */
package com.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;

import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.renretia.util.LogUtil;
import com.camera.adapter.SettingLanListAdapter;
import com.camera.bean.LanBean;
import com.camera.component.HeaderBar;
import com.camera.component.MyListView;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.view.ICameraSettingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting_OtherFragment extends MvpBaseFragment<ICameraSettingView, CameraSettingPresenter> implements
        HeaderBar.OnHeaderBarClickListener, ICameraSettingView, AdapterView.OnItemClickListener {
    private String camID;
    private BCamera camera;
    /**
     * One LanBean per entry of lan, in array order, so row i stands for the language value i that
     * the camera reports.
     */
    private List<LanBean> lanList = new ArrayList<>();
    private SettingLanListAdapter lanListAdapter;
    /**
     * Loaded in onCreate so that initData, run from onCreateView, already has it.
     */
    private String[] lan = null;
    private MyListView lan_view;
    private View led_view;
    /**
     * Whole language reply, edited in place, so done sends back every other field of the reply
     * unchanged.
     */
    private JSONObject lanObj;
    /**
     * Whole buzzer reply, kept the same way as lanObj; null until that reply arrives.
     */
    private JSONObject ledObj;
    /**
     * Selected row index, 0 until a reply sets it; onItemClick reads it to clear the previous row.
     */
    private int language = 0;
    private CheckBox led_switch_cb;
    private Button close_btn;
    private Button blue_btn;
    private Button orange_btn;
    private Button done_btn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camID = getArguments().getString(FRAGMENT_PARAM);
        LogUtil.printLog("Setting_CameraInfoFragment camID::" + camID);
        // back finishes the host activity, but the string array below is still loaded.
        if (TextUtils.isEmpty(camID)) {
            back();
        }
        lan = context.getResources().getStringArray(R.array.lan_arr);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: initView creates the adapter that initData notifies, and initListener
        // needs the buttons found by initView. The presenter gets camID before the two requests
        // are made.
        View view = inflater.inflate(R.layout.setting_other_screen, container, false);
        initView(view);
        initData();
        initListener();

        mPresenter.initPresenter(camID);
        // Both replies come to onGetParamResult, which posts its UI work with runOnUiThread.
        mPresenter.getLanParam();
        mPresenter.getLedParam();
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
    }

    /**
     * 功能描述：初始化控件
     */
    private void initView(View view) {
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.setting_other_lable));
        header_bar.setClickListener(this);
        lan_view = (MyListView) view.findViewById(R.id.lan_view);
        // lanList is still empty here; initData fills it and then notifies the adapter.
        lanListAdapter = new SettingLanListAdapter(context, lanList);
        lan_view.setAdapter(lanListAdapter);
        lan_view.setOnItemClickListener(this);
        led_view = view.findViewById(R.id.led_view);
        // Kept hidden until a buzzer reply is drawn in onGetParamResult.
        led_view.setVisibility(View.GONE);
        led_switch_cb = (CheckBox) view.findViewById(R.id.led_switch_cb);
        close_btn = (Button) view.findViewById(R.id.close_btn);
        blue_btn = (Button) view.findViewById(R.id.blue_btn);
        orange_btn = (Button) view.findViewById(R.id.orange_btn);
        done_btn = (Button) view.findViewById(R.id.done_btn);
        // Only the language reply hides this dialog; the buzzer reply leaves it up.
        showProgressDialog(getTextString(R.string.setting_load_data));
    }

    private void initListener() {
        led_switch_cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before a buzzer reply there is nothing to edit, so the switch is put back to
                // unchecked.
                if (ledObj == null) {
                    led_switch_cb.setChecked(false);
                } else {
                    // The checkbox has already toggled when onClick runs. Checked writes 1 and
                    // unchecked writes 0, and nothing is sent until Done.
                    if (led_switch_cb.isChecked()) {
                        try {
                            ledObj.put("buzzer", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            ledObj.put("buzzer", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These three buttons send their command at once through the presenter, not on
                // Done.
                mPresenter.controlCamera(250);
            }
        });
        blue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.controlCamera(251);
            }
        });
        orange_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.controlCamera(252);
            }
        });
    }

    /**
     * Each object is sent only if its reply has arrived. The language save answer comes back
     * through onSetParamResult.
     */
    private void done() {
        if (lanObj != null) {
            mPresenter.setLanParam(lanObj.toString());
        }

        if (ledObj != null) {
            mPresenter.setLedParam(ledObj.toString());
        }
    }


    private void initData() {
        for (int i = 0; i < lan.length; i++) {
            LanBean bean = new LanBean(lan[i]);
            lanList.add(bean);
        }
        lanListAdapter.notifyDataSetChanged();
    }

    @Override
    public void back() {
        ((Activity) context).finish();
    }


    /**
     * Keys other than the two read keys are ignored.
     */
    @Override
    public void onGetParamResult(long paramKey, String param) {
        if (paramKey == CameraContants.ParamKey.GET_DOOR_BELL_VOICE_LANGUAGE_PARAM_KEY) {
            LogUtil.printLog("language param== " + param);
            try {
                lanObj = new JSONObject(param);
                // For example, {"language":2} marks the third row. A value below 0 or not less
                // than the list size marks no row.
                language = lanObj.getInt("language");
                int len = lanList.size();
                for (int i = 0; i < len; i++) {
                    if (language == i) {
                        lanList.get(i).setSelected(true);
                    }
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        lanListAdapter.notifyDataSetChanged();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (paramKey == CameraContants.ParamKey.GET_BUZZER_PARAM_KEY) {
            LogUtil.printLog("led param== " + param);
            try {
                // ledObj is set before the field is read, so a reply without "buzzer" still leaves
                // ledObj set while the LED section stays hidden.
                ledObj = new JSONObject(param);
                final int ledState = ledObj.getInt("buzzer");
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        led_view.setVisibility(View.VISIBLE);
                        // Only 0 shows unchecked; any other value shows checked.
                        if (ledState == 0) {
                            led_switch_cb.setChecked(false);
                        } else {
                            led_switch_cb.setChecked(true);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSetParamResult(long paramKey, final int result) {
        // Only the language save result is handled. Result 1 gives the success toast, 0 the
        // failure toast and any other value no toast, and the screen closes in every case.
        if (paramKey == CameraContants.ParamKey.SET_DOOR_BELL_VOICE_LANGUAGE_PARAM_KEY) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    if (result == 1) {
                        showToast(getTextString(R.string.setting_set_suc));
                    } else if (result == 0) {
                        showToast(getTextString(R.string.setting_set_fail));
                    }
                    back();
                }
            });

        }
    }

    @Override
    public void onShowEditCamInfo(BCamera camera) {
        this.camera = camera;
        // A later buzzer reply makes led_view visible again.
        if (camera.getCameraBean().getDeviceType() == CameraContants.CameraType.DOORBELL_CAMERA) {
            if (led_view != null) {
                led_view.setVisibility(View.GONE);
            }
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no 10012 reply yet there is nothing to edit, as with the LED switch.
        if (lanObj == null) {
            return;
        }
        // A camera value outside the list range marks no row, so there is none to clear.
        LanBean preBean = language >= 0 && language < lanList.size() ? lanList.get(language) : null;
        if (preBean != null) {
            preBean.setSelected(false);
        }
        LanBean bean = (LanBean) parent.getItemAtPosition(position);
        // The row position becomes the stored language value, and done sends it.
        language = position;
        bean.setSelected(true);
        lanListAdapter.notifyDataSetChanged();
        try {
            lanObj.put("language", language);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

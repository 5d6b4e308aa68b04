/*
 * Keeps the parsed mail reply in paramObj and the edit boxes in fieldMap by key, and both are set
 * together on the UI thread. Because of that, the done button does anything only once a reply has
 * been shown. On done, the edits are written into that same JSON object before it is sent. The set
 * reply shows a toast and closes the screen.
 */
package com.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.renretia.util.LogUtil;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.view.ICameraSettingView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the camera's mail settings (key 8201) as one edit box per text or number field of the
 * reply, and sends the edited object back (key 8200).
 */
public class Setting_MailFragment extends MvpBaseFragment<ICameraSettingView, CameraSettingPresenter> implements
        HeaderBar.OnHeaderBarClickListener, ICameraSettingView, View.OnClickListener {
    private String camID;
    private LinearLayout mail_field_view;
    private Button done_btn;
    /**
     * Null until the first get reply arrives; it also keeps the fields that have no edit box, so
     * they are sent back unchanged.
     */
    private JSONObject paramObj;
    /**
     * Insertion order matches the order in which the boxes were added to the layout.
     */
    private Map<String, EditText> fieldMap = new LinkedHashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camID = getArguments().getString(FRAGMENT_PARAM);
        LogUtil.printLog("Setting_MailFragment camID::" + camID);
        if (TextUtils.isEmpty(camID)) {
            back();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_mail_screen, container, false);
        initView(view);
        mPresenter.initPresenter(camID);
        mPresenter.getCameraMail();
        return view;
    }

    @Override
    protected CameraSettingPresenter createPresenter() {
        return new CameraSettingPresenter();
    }

    private void initView(View view) {
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.setting_mail_set));
        header_bar.setClickListener(this);
        mail_field_view = (LinearLayout) view.findViewById(R.id.mail_field_view);
        done_btn = (Button) view.findViewById(R.id.done_btn);
        done_btn.setOnClickListener(this);
        showProgressDialog(getTextString(R.string.setting_load_data));
    }

    /**
     * Adds a label and an edit box for every string or int field, in the reply's order.
     */
    private void showFields() {
        // Cleared first so a second reply replaces the form instead of adding rows below it.
        mail_field_view.removeAllViews();
        fieldMap.clear();
        Iterator<String> keys = paramObj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = paramObj.opt(key);
            // Booleans, nested objects, arrays and other number types get no box; for example
            // {"server":"a","port":25,"ssl":true} gives rows for server and port, while ssl stays
            // in paramObj as it was.
            if (!(value instanceof String) && !(value instanceof Integer)) {
                continue;
            }
            TextView key_tv = new TextView(context);
            key_tv.setText(key);
            EditText value_et = new EditText(context);
            value_et.setSingleLine(true);
            if (value instanceof Integer) {
                // Integer fields get the number keyboard; text fields keep the default input type.
                value_et.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            value_et.setText(String.valueOf(value));
            mail_field_view.addView(key_tv);
            mail_field_view.addView(value_et);
            fieldMap.put(key, value_et);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.done_btn && paramObj != null) {
            try {
                for (Map.Entry<String, EditText> entry : fieldMap.entrySet()) {
                    String text = entry.getValue().getText().toString().trim();
                    // The type is read from paramObj, which still holds an Integer after an
                    // earlier put, so each field keeps its JSON type.
                    if (paramObj.opt(entry.getKey()) instanceof Integer) {
                        // An empty number box keeps the camera's value.
                        if (!TextUtils.isEmpty(text)) {
                            paramObj.put(entry.getKey(), Integer.parseInt(text));
                        }
                    } else {
                        // Text fields are sent trimmed, and an empty box becomes an empty string.
                        paramObj.put(entry.getKey(), text);
                    }
                }
                showProgressDialog(getTextString(R.string.setting_mail_setparams));
                mPresenter.setCameraMail(paramObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void back() {
        ((Activity) context).finish();
    }

    @Override
    public void onGetParamResult(long paramKey, String param) {
        if (paramKey == CameraContants.ParamKey.GET_MAIL_PARAM_KEY) {
            LogUtil.printLog("mail param== " + param);
            try {
                // Parsing happens on the reply thread; a reply that is not a JSON object is logged
                // and leaves the form empty.
                final JSONObject obj = new JSONObject(param);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        // Assigned on the UI thread together with showFields, so a click never
                        // sees paramObj without its boxes.
                        paramObj = obj;
                        showFields();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSetParamResult(long paramKey, final int result) {
        if (paramKey == CameraContants.ParamKey.SET_MAIL_PARAM_KEY) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    // Only 1 and 0 show a toast; the screen closes on any result.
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

    }
}

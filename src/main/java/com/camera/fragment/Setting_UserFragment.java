/*
 * Edits a camera's administrator and operator account names and passwords. onCreate reads the
 * camera id from the arguments. onCreateView builds the form and asks the presenter to initialise
 * with that id and fetch the user and time parameters. Results come back through onGetParamResult
 * and onShowEditCamInfo, which fill paramObj, timeParamObj and camera. done validates the form and
 * then either saves at once or shows a confirmation dialog whose OK handler, onDialogOK, performs
 * the same save; the set-result callback then closes the screen.
 */
package com.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.renretia.util.LogUtil;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.utils.CommonUtils;
import com.camera.view.ICameraSettingView;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting_UserFragment extends MvpBaseFragment<ICameraSettingView, CameraSettingPresenter> implements HeaderBar.OnHeaderBarClickListener, ICameraSettingView {
    private EditText admin_username_et, admin_passswd_et, optusername_et, opt_passswd_et;
    private ImageView admin_see_iv, opt_see_iv;
    private Button done_btn;
    /**
     * true means the field is currently masked; both start masked, and each tap on the eye icon
     * flips the flag and the transformation together.
     */
    private boolean isShowAdminPwd = true, isShowOptPwd = true;
    /**
     * paramObj is the user-parameter JSON as fetched from the camera and is reused as the save
     * body, so keys this screen never edits are sent back unchanged; it stays null until the fetch
     * succeeds.
     */
    private JSONObject paramObj, timeParamObj;
    /**
     * Set only by onShowEditCamInfo; until then it is null and the time sync in a save is skipped.
     */
    private BCamera camera;

    private String camID;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must return a bundle here, otherwise this line throws a
        // NullPointerException.
        camID = getArguments().getString(FRAGMENT_PARAM);
        LogUtil.printLog("Setting_CameraInfoFragment camID::" + camID);
        if (TextUtils.isEmpty(camID)) {
            back();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_user_screen, container, false);
        // Views must exist before the presenter is asked for data, because the result callbacks
        // write straight into these EditTexts.
        initView(view);
        // The presenter is bound to the camera id first, so that the following get calls address
        // the right camera.
        mPresenter.initPresenter(camID);
        mPresenter.getUserInfo();
        mPresenter.getCameraTime();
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

    private void initView(View view) {
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.setting_user_set));
        header_bar.setClickListener(this);
        admin_username_et = (EditText) view.findViewById(R.id.admin_username_et);
        admin_passswd_et = (EditText) view.findViewById(R.id.admin_passswd_et);
        optusername_et = (EditText) view.findViewById(R.id.optusername_et);
        opt_passswd_et = (EditText) view.findViewById(R.id.opt_passswd_et);
        admin_see_iv = (ImageView) view.findViewById(R.id.admin_see_iv);
        opt_see_iv = (ImageView) view.findViewById(R.id.opt_see_iv);
        done_btn = (Button) view.findViewById(R.id.done_btn);
        admin_see_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdminPwd();
            }
        });
        opt_see_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptPwd();
            }
        });
        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        // This dialog is dismissed only in onShowUserResult, so it stays up until non-empty user
        // parameters arrive.
        showProgressDialog(getTextString(R.string.setting_load_data));
    }

    private void showAdminPwd() {
        if (isShowAdminPwd) {
            isShowAdminPwd = false;
            admin_passswd_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            admin_see_iv.setImageResource(R.mipmap.setting_see_passwd);
        } else {
            isShowAdminPwd = true;
            admin_passswd_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
            admin_see_iv.setImageResource(R.mipmap.setting_nosee_passwd);
        }
        CommonUtils.toTextEnd(admin_passswd_et);
    }

    private void showOptPwd() {
        if (isShowOptPwd) {
            isShowOptPwd = false;
            opt_passswd_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            opt_see_iv.setImageResource(R.mipmap.setting_see_passwd);
        } else {
            isShowOptPwd = true;
            opt_passswd_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
            opt_see_iv.setImageResource(R.mipmap.setting_nosee_passwd);
        }
        CommonUtils.toTextEnd(opt_passswd_et);
    }

    /**
     * Checks run in a fixed order: admin name present, admin password present, no punctuation in
     * either name, names differ, operator is not "admin", and parameters loaded. Each failure
     * shows one toast and stops. The operator name and password may be empty.
     */
    public void done() {
        String adminName = admin_username_et.getText().toString();
        String adminPwd = admin_passswd_et.getText().toString();
        String optName = optusername_et.getText().toString();
        String optPwd = opt_passswd_et.getText().toString();
        if (TextUtils.isEmpty(adminName)) {
            showToast(getTextString(R.string.setting_admin_username_toast));
        } else if (TextUtils.isEmpty(adminPwd)) {
            showToast(getTextString(R.string.setting_admin_passwd_toast));
        } else {

            // The class lists ASCII and full-width punctuation; find() rejects a name that
            // contains any single one of these characters anywhere, e.g. "cam.1" fails on the dot.
            String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(adminName);
            Matcher m1 = p.matcher(optName);
            if (m.find() || m1.find()) {
                showToast(getTextString(R.string.setting_user_name_char_toast));
            } else {
                // The comparison is case-sensitive, so "Admin" and "admin" count as different
                // names here.
                if (adminName.equals(optName)) {
                    showToast(getResources().getString(R.string.setting_user_optera_namesame_toast));
                } else if (optName.toLowerCase().equals("admin")) {
                    showToast(getResources().getString(R.string.setting_user_optera_admin_toast));
                } else if (paramObj == null) {
                    showToast(getResources().getString(R.string.setting_system_err_toast));
                } else {
                    boolean isAdmin = false;
                    boolean isWeekPwd = false;
                    // An admin name of "admin" in any case, or a password for which either
                    // CommonUtils check returns true, counts as a risky choice that needs
                    // confirmation.
                    if (adminName.toLowerCase().equals("admin")) {
                        isAdmin = true;
                    }
                    if (CommonUtils.isNumeric(adminPwd) || CommonUtils.isChar(adminPwd)) {
                        isWeekPwd = true;
                    }
                    // Tag 0 means both warnings, 1 a default admin name, 2 a weak password; the
                    // message joins the matching warning strings before the shared closing text.
                    if (isAdmin && isWeekPwd) {
                        String msg = getTextString(R.string.setting_admin_user_toast1) + "、" + getTextString(R.string.setting_admin_passwd_toast1) + getTextString(R.string.setting_admin_passwd_toast2);
                        showDialog(msg, camera,0);
                    } else if (isAdmin) {
                        String msg = getTextString(R.string.setting_admin_user_toast1) + getTextString(R.string.setting_admin_passwd_toast2);
                        showDialog(msg, camera,1);
                    } else if (isWeekPwd) {
                        String msg = getTextString(R.string.setting_admin_passwd_toast1) + getTextString(R.string.setting_admin_passwd_toast2);
                        showDialog(msg, camera,2);
                    } else {
                        // Neither warning applies, so the save runs without a dialog, using the
                        // same steps as onDialogOK.
                        try {
                            // user3/pwd3: administrator, user2/pwd2: operator
                            paramObj.put("user3", adminName);
                            paramObj.put("pwd3", adminPwd);
                            paramObj.put("user2", optName);
                            paramObj.put("pwd2", optPwd);
                            if (camera != null) {
                                LogUtil.printLog("username == " + camera.getCameraBean().getUsername());
                                // The phone's clock is pushed to the camera only when the stored
                                // login is admin/admin, ignoring case. It goes out before the user
                                // save, while those credentials are still current.
                                if (camera.getCameraBean().getUsername().toLowerCase().equals("admin")
                                        && camera.getCameraBean().getPassword().toLowerCase().equals("admin")) {
                                    setTime();
                                }
                            } else {
                                LogUtil.printLog("+++++++++++++++null++++++++++++++++");
                            }
                            // The new admin credentials go to the presenter alongside the full
                            // JSON; the progress dialog stays until onSetParamResult.
                            mPresenter.setUserInfo(adminName, adminPwd, paramObj.toString());
                            showProgressDialog(getTextString(R.string.setting_user_setparams));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private void setTime() {
        if (timeParamObj != null) {
            try {
                TimeZone timeZone = TimeZone.getDefault();
                // The raw offset is in milliseconds and excludes daylight saving; the sign is
                // inverted, so for UTC+8 it is 28,800,000 ms and tz becomes -28800.
                int tz = -timeZone.getRawOffset() / 1000;
                Calendar calendar = Calendar.getInstance();
                // Epoch seconds narrowed to int, which fits the current time.
                int now = (int) (calendar.getTimeInMillis() / 1000);
                timeParamObj.put("now", now);
                timeParamObj.put("timezone", tz);
                LogUtil.printLog("timeParamObj == " + timeParamObj.toString());
                // Only "now" and "timezone" are overwritten; the other fetched date/time keys are
                // sent back unchanged.
                mPresenter.setCameraTime(timeParamObj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            LogUtil.printLog("null++++++++++++++++++++++++++++++++++");
        }
    }

    @Override
    protected void onDialogOK(BCamera camera,int optTag) {
        String adminName = admin_username_et.getText().toString();
        String adminPwd = admin_passswd_et.getText().toString();
        String optName = optusername_et.getText().toString();
        String optPwd = opt_passswd_et.getText().toString();
        try {
            paramObj.put("user3", adminName);
            paramObj.put("pwd3", adminPwd);
            paramObj.put("user2", optName);
            paramObj.put("pwd2", optPwd);
            if (camera != null) {
                LogUtil.printLog("username == " + camera.getCameraBean().getUsername());
                if (camera.getCameraBean().getUsername().toLowerCase().equals("admin")
                        && camera.getCameraBean().getPassword().toLowerCase().equals("admin")) {
                    setTime();
                }
            }
            mPresenter.setUserInfo(adminName, adminPwd, paramObj.toString());
            showProgressDialog(getTextString(R.string.setting_user_setparams));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void back() {
        ((Activity) context).finish();
    }

    /**
     * Parsing happens on the calling thread; filling the fields is posted to the UI thread because
     * EditTexts must be touched there. An empty param leaves the progress dialog showing.
     */
    public void onShowUserResult(String param) {
        if (!TextUtils.isEmpty(param)) {
            try {
                paramObj = new JSONObject(param);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        try {
                            // getString throws if a key is missing, so fields after the first
                            // missing key keep their previous text, while the dialog is already
                            // hidden.
                            admin_username_et.setText(paramObj.getString("user3"));
                            admin_passswd_et.setText(paramObj.getString("pwd3"));
                            optusername_et.setText(paramObj.getString("user2"));
                            opt_passswd_et.setText(paramObj.getString("pwd2"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onGetParamResult(long paramKey, String param) {
        // 8195: user parameters, 8214: date/time parameters
        if (paramKey == CameraContants.ParamKey.GET_USERPWD_PARAM_KEY) {
            onShowUserResult(param);
        } else if (paramKey == CameraContants.ParamKey.GET_DATETIME_PARAM_KEY) {
            LogUtil.printLog("UserFragment GET_DATETIME_PARAM_KEY == " + param);
            try {
                // Kept for setTime; if parsing fails, timeParamObj keeps its earlier value and is
                // not sent if it was never set.
                timeParamObj = new JSONObject(param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSetParamResult(long paramKey, int result) {
        // 8194: user parameters saved
        if (paramKey == CameraContants.ParamKey.SET_USERPWD_PARAM_KEY) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    // 1 shows success and 0 shows failure; any other code shows no toast, but the
                    // screen still closes.
                    if (result == 1) {
                        showToast(getTextString(R.string.setting_set_suc));
                    } else if (result == 0) {
                        showToast(getTextString(R.string.setting_set_fail));
                    }
                    // The screen closes after every user save result, so a failed save has to be
                    // retried by reopening it.
                    back();
                }
            });
        }
    }

    @Override
    public void onShowEditCamInfo(BCamera camera) {
        // Stored for the admin/admin check in done; the logging call below dereferences camera, so
        // it must not be null here.
        this.camera = camera;
        LogUtil.printLog("username == " + camera.getCameraBean().getUsername());
    }
}

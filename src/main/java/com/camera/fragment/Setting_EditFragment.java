/*
 * Edits a saved camera's name, type, device ID, user name and password. onCreate reads the camera
 * ID from the arguments, and onCreateView builds the form and binds the presenter to that ID.
 * onShowEditCamInfo receives the camera, keeps it and fills the form. The type row opens a picker
 * activity, and its result sets pos, which showType and done both read. done validates the input,
 * writes it into the kept camera's bean and hands the camera to the presenter with a flag for
 * changed connection fields. It then finishes the activity.
 */
package com.camera.fragment;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraBean;
import com.renretia.util.LogUtil;
import com.camera.activity.CommonActivity;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.utils.CommonUtils;
import com.camera.view.ICameraSettingView;

public class Setting_EditFragment extends MvpBaseFragment<ICameraSettingView,CameraSettingPresenter> implements View.OnClickListener,HeaderBar.OnHeaderBarClickListener,ICameraSettingView{

    private EditText name_item;
    private FrameLayout type_item;
    private EditText username_item;
    private EditText passwd_item;
    private TextView type_txt_item;
    private EditText did_item;
    private Button done_btn ;
    /**
     * Holds the selected type as a list position from 1 to 4. It starts at 1, so the first type
     * label shows before any data arrives.
     */
    private int pos = 1;
    private BCamera camera;
    private String camID ;
    private View cam_name_view;
    /**
     * Starts false and is flipped by showAdminPwd on each tap of the eye icon.
     */
    private boolean isSeePwd = false;
    private ImageView pwd_see_iv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        camID = getArguments().getString(FRAGMENT_PARAM);
        LogUtil.printLog("Setting_EditFragment camID::"+camID);



        // A null or empty ID closes the host activity through back().
        if(TextUtils.isEmpty(camID)){
            back();
            return;
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_input_screen, container, false);
        initView(view);

        // Only binds the presenter and sends no request here. The form keeps its defaults until
        // onShowEditCamInfo fills it.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the type picker opened in onClick, which returns its choice under
        // the key "postion". data is read without a null check, so an OK result must carry an
        // Intent. If the extra is missing, pos becomes 0 and showType leaves the old label.
        if(resultCode==Activity.RESULT_OK && requestCode==1){
            pos = data.getIntExtra("postion",0);
            LogUtil.printLog("pos == "+pos);

            showType();
        }
    }

    /**
     * Maps pos 1 to 4 onto the add_type_* labels in that order. Any other value leaves the text as
     * it was.
     */
    private void showType(){
        if(pos==1){
            type_txt_item.setText(getTextString(R.string.add_type_ipc_camera));
        }else if(pos==2){
            type_txt_item.setText(getTextString(R.string.add_type_alarm_camera));
        }else if(pos==3){
            type_txt_item.setText(getTextString(R.string.add_type_card_camera));
        }else if(pos==4){
            type_txt_item.setText(getTextString(R.string.add_type_qj_camera));
        }
    }

    private void initView(View view){
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.main_edit_input));
        header_bar.setClickListener(this);

        cam_name_view = view.findViewById(R.id.cam_name_view);
        cam_name_view.setVisibility(View.VISIBLE);
        name_item = (EditText) view.findViewById(R.id.name_item);
        type_item = (FrameLayout) view.findViewById(R.id.type_item);

        did_item = (EditText) view.findViewById(R.id.did_item);
        type_txt_item = (TextView) view.findViewById(R.id.type_txt_item);
        passwd_item = (EditText) view.findViewById(R.id.passwd_item);
        username_item = (EditText) view.findViewById(R.id.username_item);
        pwd_see_iv = (ImageView) view.findViewById(R.id.pwd_see_iv);
        done_btn = (Button) view.findViewById(R.id.done_btn);

        showType();

        CommonUtils.toTextEnd(name_item);
        type_item.setOnClickListener(this);
        done_btn.setOnClickListener(this);
        pwd_see_iv.setOnClickListener(this);
    }

    /**
     * Example: a stored device type of 2 gives pos 3, which shows the card-camera label. An empty
     * stored name shows "IPCAM" instead.
     */
    private void initData(CameraBean bean){
        // The list position (1 to 4) is one above the stored device type (0 to 3).
        pos = bean.getDeviceType() + 1;
        showType();

        if(TextUtils.isEmpty(bean.getDevName())){
            name_item.setText("IPCAM");
        }else{
            name_item.setText(bean.getDevName());
        }
        did_item.setText(bean.getDevID());
        username_item.setText(bean.getUsername());
        passwd_item.setText(bean.getPassword());
    }

    /**
     * The checks run in order and stop at the first failure, each with its own toast: empty name,
     * empty ID, empty user name, an ID shorter than 11 characters, and then the dash positions. An
     * empty password passes.
     */
    private void done(){
        String camName = name_item.getText().toString();
        String camID = did_item.getText().toString();
        String userName = username_item.getText().toString();
        String passwd = passwd_item.getText().toString();

        if(TextUtils.isEmpty(camName)){
            showToast(getTextString(R.string.add_input_camname_toast));
            return;
        }

        if(TextUtils.isEmpty(camID)){
            showToast(getTextString(R.string.add_input_camid_toast));
            return;
        }

        if(TextUtils.isEmpty(userName)){
            showToast(getTextString(R.string.add_input_username_toast));
            return;
        }

        // Eleven characters is the least length for which substring(10, 11) below cannot throw.
        if(camID.length() < 11){
            showToast(getTextString(R.string.add_input_camid_err));
            return;
        }

        // the device ID must have a '-' at positions 3 and 10
        String dashStart = camID.substring(3, 4);
        String dashEnd = camID.substring(10, 11);
        if(TextUtils.isEmpty(dashStart) || TextUtils.isEmpty(dashEnd)){
            showToast(getTextString(R.string.add_input_camid_err));
            return;
        }else{
            if(!(dashStart.equals("-") && dashEnd.equals("-"))){
                showToast(getTextString(R.string.add_input_camid_err));
                return;
            }
        }

        // isEdit turns true only when the ID (compared upper-cased), the user name or the password
        // differs from the bean. Changing only the name or type keeps it false. Example: entering
        // "abc-123456-xyz" for a stored "ABC-123456-XYZ" with the same credentials leaves isEdit
        // false.
        boolean isEdit = false;
        if(camera!=null){
            camera.getCameraBean().setDevName(camName);
            // The name and type are written into the bean every time a camera is loaded, whether
            // they changed or not.
            camera.getCameraBean().setDeviceType(pos - 1);
            if(!camID.toUpperCase().equals(camera.getCameraBean().getDevID()) || !userName.equals(camera.getCameraBean().getUsername()) || !passwd
                    .equals(camera.getCameraBean().getPassword())){
                isEdit = true;
                camera.getCameraBean().setUsername(userName);
                camera.getCameraBean().setPassword(passwd);
                camera.getCameraBean().setDevID(camID.toUpperCase());
            }


            mPresenter.editCamera(camera,isEdit);
        }

        // Runs whether or not a camera was loaded, so a valid form submitted before
        // onShowEditCamInfo closes without saving.
        back();
    }

    @Override
    public void back() {
        ((Activity)context).finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.done_btn:
                done();
                break;
            case R.id.type_item:
                // Request code 1 routes the picker's result back to onActivityResult, and the
                // picker fragment is named by its class-name string.
                openActivityForResult(CommonActivity.class,"com.camera.fragment.Add_SelectTypeFragment",1);
                break;
            case R.id.pwd_see_iv:
                showAdminPwd();
                break;
        }
    }


    /**
     * Each tap flips isSeePwd and swaps both the transformation and the icon. When the flag ends
     * up true, PasswordTransformationMethod masks the text; when it ends up false,
     * HideReturnsTransformationMethod shows it.
     */
    private void showAdminPwd(){
        if(isSeePwd){
            isSeePwd=false;
            passwd_item.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwd_see_iv.setImageResource(R.mipmap.setting_see_passwd);
        }else{
            isSeePwd=true;
            passwd_item.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwd_see_iv.setImageResource(R.mipmap.setting_nosee_passwd);
        }

        // Changing the transformation method can move the cursor, so it is placed back at the end
        // of the password.
        CommonUtils.toTextEnd(passwd_item);
    }

    @Override
    public void onShowEditCamInfo(BCamera camera) {
        // Keeps the camera for done() and fills the form from it. A later call replaces both.
        this.camera = camera;
        initData(camera.getCameraBean());
    }

    @Override
    public void onSetParamResult(long paramKey, int result) {
    }

    @Override
    public void onGetParamResult(long paramKey, String param) {

    }

}

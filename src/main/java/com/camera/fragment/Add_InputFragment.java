/*
 * Collects a camera entry by hand: name, ID, username, password and a camera type picked on a
 * separate screen. The picked type comes back through onActivityResult as a 1-based position in
 * pos, which showType turns into the label text. On the done button, done checks the ID and
 * username and builds a CameraBean wrapped in a Camera. It then adds the camera on a background
 * task and, once that returns, sets RESULT_OK and finishes the host activity. The eye icon
 * switches the password field between hidden and plain text.
 */
package com.camera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.renretia.camManager.Camera;
import com.renretia.camManager.CameraBean;
import com.renretia.camManager.CameraManager;
import com.renretia.util.LogUtil;
import com.camera.activity.CommonActivity;
import com.camera.component.HeaderBar;
import com.camera.utils.CommonUtils;

public class Add_InputFragment extends BaseFragment implements HeaderBar.OnHeaderBarClickListener, View.OnClickListener
{
    private FrameLayout type_item;
    private EditText name_item,did_item,username_item,passwd_item;
    private TextView type_txt_item;
    private Button done_btn;
    private ImageView pwd_see_iv;

    /**
     * Starts at 1, so the first type label is shown before the user picks anything.
     */
    private int pos = 1;
    /**
     * Read and flipped only by showAdminPwd; it chooses which transformation and icon the next tap
     * applies.
     */
    private boolean isSeePwd = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_input_screen,container,false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results keep the previous type.
        if( resultCode == Activity.RESULT_OK ) {
            // Request code 1 is the one passed to openActivityForResult when the type row is
            // tapped.
            switch (requestCode) {
                case 1: {
                    // A result without the "postion" extra yields 0, which matches no branch in
                    // showType, so the label keeps its previous text.
                    pos = data.getIntExtra("postion",0);
                    LogUtil.printLog("pos == " + pos );
                    showType();
                }
                break;
            }
        }

    }

    /**
     * Only positions 1 to 4 have labels; any other value leaves the text unchanged.
     */
    private void showType(){
        if( pos == 1 ){
            type_txt_item.setText(getTextString(R.string.add_type_ipc_camera));
        }else if( pos == 2 ){
            type_txt_item.setText(getTextString(R.string.add_type_alarm_camera));
        }else if( pos == 3 ){
            type_txt_item.setText(getTextString(R.string.add_type_card_camera));
        }else if( pos == 4 ){
            type_txt_item.setText(getTextString(R.string.add_type_qj_camera));
        }
    }

    private void initView(View view){
        // header_bar is inherited from BaseFragment; this fragment receives its click callbacks,
        // including back.
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.main_add_input));
        header_bar.setClickListener(this);

        name_item = (EditText)view.findViewById(R.id.name_item);
        type_item = (FrameLayout)view.findViewById(R.id.type_item);
        did_item = (EditText)view.findViewById(R.id.did_item);
        type_txt_item = (TextView)view.findViewById(R.id.type_txt_item);
        passwd_item = (EditText)view.findViewById(R.id.passwd_item);
        username_item = (EditText)view.findViewById(R.id.username_item);
        done_btn = (Button)view.findViewById(R.id.done_btn);
        pwd_see_iv = (ImageView) view.findViewById(R.id.pwd_see_iv);

        // Fills the type label from the default pos before any listener can change it.
        showType();
        type_item.setOnClickListener(this);
        done_btn.setOnClickListener(this);
        pwd_see_iv.setOnClickListener(this);
    }

    private void done(){

        String camName =  name_item.getText().toString();
        String camID = did_item.getText().toString();
        String userName = username_item.getText().toString();
        final String passwd = passwd_item.getText().toString();

        // The ID is checked before the username, so only the first missing field is reported; name
        // and password may be left empty.
        if (TextUtils.isEmpty(camID)){
            showToast(getTextString(R.string.add_input_camid_toast));
            return;
        }else if (TextUtils.isEmpty(userName)){
            showToast(getTextString(R.string.add_input_username_toast));
            return;
        }else {
            // the ID needs dashes at positions 3 and 10
            if (camID.length() < 11) {
                showToast(getTextString(R.string.add_input_camid_err));
                return;
            }
            // Example: "ABC-123456-XYZ" has '-' at index 3 and index 10 and passes;
            // "ABCD123456-XYZ" fails on index 3.
            String dashStart = camID.substring(3, 4);
            String dashEnd = camID.substring(10,11);
            if (TextUtils.isEmpty(dashStart)) {
                showToast(getTextString(R.string.add_input_camid_err));
                return;
            }else if (TextUtils.isEmpty(dashEnd)){
                showToast(getTextString(R.string.add_input_camid_err));
                return;
            }else if (!dashStart.equals("-") || !dashEnd.equals("-")){
                showToast(getTextString(R.string.add_input_camid_err));
                return;
            }
        }

        CameraBean bean = new CameraBean();
        bean.setDevName(camName);
        // Only the ID is upper-cased; the dashes are unaffected, and the name, username and
        // password are stored as typed.
        bean.setDevID(camID.toUpperCase());
        bean.setUsername(userName);
        bean.setPassword(passwd);
        // The picked list position (1 to 4) is one above the stored device type (0 to 3).
        bean.setDeviceType(pos - 1);

        final BCamera camera = new Camera();
        camera.setCameraBean(bean);

        LogUtil.printLog("camID==" + bean.getDevID());
        // addCamera runs off the UI thread; onPostExecute runs on the UI thread only after it
        // returns, so the result and finish never come before the camera is added.
        AsyncTask<Void, Void, Void> addTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                CameraManager.getDeviceManager(context).addCamera(camera);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Intent intent = new Intent();
                ((Activity)context).setResult(Activity.RESULT_OK,intent);
                ((Activity)context).finish();
            }
        };
        addTask.execute();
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
                // Opens CommonActivity hosting the select-type fragment, named by its class
                // string, and the result returns to onActivityResult with code 1.
                openActivityForResult(CommonActivity.class,"com.camera.fragment.Add_SelectTypeFragment",1);
                break;
            case R.id.pwd_see_iv:
                showAdminPwd();
                break;
        }
    }

    private void showAdminPwd() {
        // When the flag is true, this tap shows the text in plain form and clears the flag;
        // otherwise it masks the text and sets the flag, each with its matching icon.
        if (isSeePwd) {
            isSeePwd = false;
            passwd_item.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            pwd_see_iv.setImageResource(R.mipmap.setting_see_passwd);
        } else {
            isSeePwd = true;
            passwd_item.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            pwd_see_iv.setImageResource(R.mipmap.setting_nosee_passwd);
        }
        CommonUtils.toTextEnd(passwd_item);
    }
}

package com.camera.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.util.PreferencesUtil;
import com.camera.activity.BaseActivity;
import com.camera.bean.Alarm433Model;
import com.camera.component.HeaderBar;
import com.camera.event.EventManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every fragment: texts, toasts, dialogs, and opening activities with the extras the
 * hosts read. Hosted fragments get their parameter as getArguments().getString(FRAGMENT_PARAM).
 */
public class BaseFragment extends Fragment {
    /**
     * The activity's own string: the fragment class name for CommonActivity, the camID for
     * MsgActivity.
     */
    public static final String ACTIVITY_PARAM = "activity_param";
    /**
     * The string the hosted fragment receives in its arguments.
     */
    public static final String FRAGMENT_PARAM = "fragment_param";

    /**
     * Static, so Add_SearchFragment can tell AddFragment that a camera was added.
     */
    public static boolean isAdd = false;
    /**
     * Free 433 slots, filled by Alarm433_DeviceListFragment and read by Alarm433_SelectTypeFragment.
     */
    public static List<Alarm433Model> disListData = new ArrayList<>();

    /**
     * Set in onAttach; helpers that use it must not run before attach.
     */
    protected Context context;
    protected HeaderBar header_bar;
    protected EventManager eventManager = EventManager.getEventManager();
    /**
     * Saved language index, 0 when none has been stored.
     */
    protected int lanIndex;
    /**
     * Message line of the custom progress dialog, set by initProgressDialogView.
     */
    protected TextView tvMessage;

    private ProgressDialog progressDialog;
    private Dialog customProgressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        lanIndex = PreferencesUtil.getInt(context, "language_set", 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again, so a language picked on another screen is applied on return.
        lanIndex = PreferencesUtil.getInt(context, "language_set", 0);
    }

    public String getTextString(int resId) {
        return context.getResources().getString(resId);
    }

    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens a player screen for the camera with this native handle.
     */
    public void openActicity(long camHandler, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // The handle travels as "camHandler"; the opened activity must read that key.
        intent.putExtra("camHandler", camHandler);
        startActivity(intent);
    }

    /**
     * Opens a host activity showing fragmentName, which receives param.
     */
    public void openActicity(String param, Class<?> cls, String fragmentName) {
        Intent intent = new Intent(context, cls);
        // The host picks the fragment from ACTIVITY_PARAM and passes FRAGMENT_PARAM on as its
        // argument.
        intent.putExtra(ACTIVITY_PARAM, fragmentName);
        intent.putExtra(FRAGMENT_PARAM, param);
        startActivity(intent);
    }

    public void openActicity(Class<?> cls, String activityParam) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(ACTIVITY_PARAM, activityParam);
        startActivity(intent);
    }

    /**
     * Started from this fragment, so the result comes back to its onActivityResult.
     */
    public void openActivityForResult(Class<?> cls, String activityParam, int requestCode) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(ACTIVITY_PARAM, activityParam);
        // The fragment's own startActivityForResult, so the result is routed back to this
        // fragment's onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    public void backFinish() {
        ((Activity) context).finish();
    }

    /**
     * The host must be a BaseActivity, or this cast throws ClassCastException.
     */
    public void setLan(int index) {
        ((BaseActivity) context).setLan(index);
    }

    /**
     * Same rule: the host must be a BaseActivity.
     */
    public void autoSetAudioVolumn(float ratio) {
        ((BaseActivity) context).autoSetAudioVolumn(ratio);
    }

    /**
     * Confirm dialog; OK hands camera and optTag to onDialogOK(BCamera, int).
     */
    public void showDialog(String msg, final BCamera camera, final int optTag) {
        confirm(msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onDialogOK(camera, optTag);
            }
        });
    }

    /**
     * Empty hook. showDialog with a BCamera argument, or a literal null, arrives here, because the
     * BCamera overload is the more specific one.
     */
    protected void onDialogOK(BCamera camera, int optTag) {
    }

    /**
     * Confirm dialog; OK hands obj and optTag to onDialogOK(Object, int).
     */
    public void showDialog(String msg, final Object obj, final int optTag) {
        confirm(msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onDialogOK(obj, optTag);
            }
        });
    }

    /**
     * Reached only when the argument's static type is not BCamera.
     */
    protected void onDialogOK(Object obj, int optTag) {
    }

    private void confirm(String msg, DialogInterface.OnClickListener ok) {
        // Cancel has no listener, so it only closes the dialog.
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(getTextString(R.string.dialog_ok_lable), ok)
                .setNegativeButton(getTextString(R.string.dialog_cancle_lable), null)
                .show();
    }

    /**
     * Progress dialog that the back key may close.
     */
    public void showProgressDialog(String msg) {
        showProgress(msg, true);
    }

    /**
     * Progress dialog that stays until hideProgressDialog, for work that must not be left.
     */
    public void showProgressDialog1(String msg) {
        showProgress(msg, false);
    }

    private void showProgress(String msg, boolean cancelable) {
        // One dialog serves both styles, so cancelable is set again on every show.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            // A touch outside never closes it, even when the back key may.
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * Closes whichever progress dialog is showing.
     */
    public void hideProgressDialog() {
        // Either dialog may be absent or hidden; both checks let this be called at any time.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (customProgressDialog != null && customProgressDialog.isShowing()) {
            customProgressDialog.dismiss();
        }
    }

    /**
     * Builds the custom progress dialog, whose text the caller updates through tvMessage.
     */
    public void initProgressDialogView() {
        // Inflated without a parent, since the Dialog supplies its own window.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog, null);
        tvMessage = (TextView) view.findViewById(R.id.progress_message_tv);
        customProgressDialog = new Dialog(context, R.style.dialog_sty);
        customProgressDialog.setContentView(view);
        // Not cancelable: only hideProgressDialog closes it.
        customProgressDialog.setCancelable(false);
    }

    public void showCustomProgressDialog(String msg) {
        // initProgressDialogView must run first, or tvMessage and the dialog are null.
        tvMessage.setText(msg);
        customProgressDialog.show();
    }
}

/*
 * Shows a camera's alarm messages in two tabs: alarm pictures on the left and an alarm log for a
 * chosen day, read from the TF card, on the right. The presenter loads both lists and reports back
 * through loadDataComplete, which copies the results into the lists that the two adapters hold and
 * switches each tab between its list and its empty view. The left list supports select-all and
 * background deletion, and its taps open a picture viewer. The right tab shows a loading view
 * while a day is fetched, and a 10-second handler message decides afterwards whether the list or
 * the empty view is shown.
 */
package com.camera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.renretia.camManager.CameraManager;
import com.renretia.camManager.MessageBean;
import com.renretia.util.FileUtil;
import com.renretia.util.LogUtil;
import com.camera.activity.PictureViewforQJActivity;
import com.camera.activity.PlayRecordDialogActivity;
import com.camera.activity.PreviewAlarmPictureActivity;
import com.camera.activity.PreviewPictureActivity;
import com.camera.adapter.MsgAlarmListAdapter;
import com.camera.adapter.MsgAlarmLogListAdapter;
import com.camera.component.MsgHeaderBar;
import com.camera.component.TFCalendarLayout;
import com.camera.presenter.CameraMsgPresenter;
import com.camera.view.ICameraMsgView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:报警记录页
 */
public class Msg_AlarmFragment extends MvpBaseFragment<ICameraMsgView, CameraMsgPresenter> implements
        MsgAlarmLogListAdapter.OnAlarmLogClickListener,
        MsgHeaderBar.OnHeaderBarClickListener,
        MsgHeaderBar.OnAlarmBarClickListener,
        ICameraMsgView,
        TFCalendarLayout.OnSelectedDateListener,
        MsgAlarmListAdapter.OnAlarmClickListener {
    private MsgHeaderBar msg_header_bar;
    private RecyclerView alarm_list_view, tf_list_view;
    private View no_data_view, no_data_view1;
    /**
     * Left-tab data; the adapter keeps this same instance, so it is refilled in place with clear
     * and addAll rather than reassigned.
     */
    private List<MessageBean> msgList = new ArrayList<>();
    /**
     * Right-tab data, shared with msgAlarmLogListAdapter in the same way as msgList.
     */
    private List<MessageBean> msgAlarmList = new ArrayList<>();
    private MsgAlarmListAdapter msgListAdapter;
    private MsgAlarmLogListAdapter msgAlarmLogListAdapter;//存储在TF里面的报警日志列表
    private String camID;
    private BCamera camera;
    private View left_view, right_view;
    private TFCalendarLayout tf_calendar_ly;
    private View loading_view;
    private TextView loading_tv;
    private int leftRight = 0;//0左 1右
    /**
     * Together with month and day, the last date requested for the TF log, which onRigth reuses
     * for the loading text.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Built from type 11 results as objects of time, path and size; no code in this class reads
     * it back.
     */
    private JSONArray arrData;
    /**
     * Built from type 3 results as objects of id and path; the preview activity receives it as a
     * string with the tapped position as index, so it must match msgList order.
     */
    private JSONArray pathArr;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camID = getArguments().getString(FRAGMENT_PARAM);
        LogUtil.printLog("Msg_AlarmFragment--> camID::" + camID);
        if (TextUtils.isEmpty(camID)) {
            back();
        }
        // The camera is read again only in onItemClick, which uses its device type to pick a
        // viewer.
        camera = CameraManager.getDeviceManager(context.getApplicationContext()).getCamera(camID);
        mPresenter.initCameraMsgPresenter(camID);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the left list is reloaded after returning from a preview or
        // player activity.
        mPresenter.loadAlarmList();
    }

    @Override
    protected CameraMsgPresenter createPresenter() {
        return new CameraMsgPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msg_alarm_screen, container, false);
        initView(view);
        return view;
    }

    /**
     * 初始化view
     */
    private void initView(View view) {
        msg_header_bar = (MsgHeaderBar) view.findViewById(R.id.header_bar);
        // Adds the left/right tab bar, whose taps arrive in onLeft and onRigth.
        msg_header_bar.showAlarmView();
        msg_header_bar.setTitleText(getTextString(R.string.msg_alarm_title));
        msg_header_bar.setClickListener(this);
        msg_header_bar.setAlarmBarClickListener(this);
        no_data_view = view.findViewById(R.id.no_data_view);
        no_data_view1 = view.findViewById(R.id.no_data_view1);
        alarm_list_view = (RecyclerView) view.findViewById(R.id.alarm_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        alarm_list_view.setLayoutManager(layoutManager);
        // The adapter receives msgList itself, so later changes need only notifyDataSetChanged.
        msgListAdapter = new MsgAlarmListAdapter(context, msgList, this);
        alarm_list_view.setAdapter(msgListAdapter);
        //加载左右视图
        initLeftRigthView(view);
        // Starts on the left tab, matching the visibility that initLeftRigthView sets.
        leftRight = 0;

    }

    private void initLeftRigthView(View view) {
        tf_list_view = (RecyclerView) view.findViewById(R.id.tf_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tf_list_view.setLayoutManager(layoutManager);
        msgAlarmLogListAdapter = new MsgAlarmLogListAdapter(context, msgAlarmList, this);
        tf_list_view.setAdapter(msgAlarmLogListAdapter);
        right_view = view.findViewById(R.id.right_view);
        left_view = view.findViewById(R.id.left_view);
        right_view.setVisibility(View.GONE);
        left_view.setVisibility(View.VISIBLE);
        tf_calendar_ly = (TFCalendarLayout) view.findViewById(R.id.tf_calendar_ly);
        tf_calendar_ly.setOnSelectedDateListener(this);
        loading_view = view.findViewById(R.id.loading_view);
        loading_view.setVisibility(View.GONE);
        loading_tv = (TextView) view.findViewById(R.id.loading_tv);
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January comes back as 0 and is stored as 1, the form
        // that loadTfAlarmLog and setLoadText receive.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Asks for today's TF log as soon as the view is built, so the right tab may already hold
        // entries when it is first opened.
        mPresenter.loadTfAlarmLog(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 设置加载文案
     */
    private void setLoadText(int year, int month, int day) {
        // No zero padding is added, so month 3 and day 5 show as "-3-5" after the year.
        String loadData = year + "-" + month + "-" + day;
        String msg = getTextString(R.string.msg_alarm_loading_lable);
        String toastMsg = String.format(msg, loadData);
        loading_tv.setText(toastMsg);
    }

    @Override
    public void back() {
        ((Activity) context).finish();
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {
        //全选
        for (MessageBean msgBean : msgList) {
            // Marks every bean and then refreshes once, so select-all and clear-all are both a
            // single notify.
            msgBean.setSelected(isChecked);
        }
        msgListAdapter.notifyDataSetChanged();
    }

    @Override
    public void delete() {
        // Tag 0 is the only tag shown here; onDialogOK ignores both the tag and its camera
        // argument.
        showDialog(getTextString(R.string.common_delete_confom), null, 0);
    }

    @Override
    protected void onDialogOK(BCamera camera, int optTag) {
        //删除
        // The background walks a copy; msgList, which the adapter reads, and pathArr, which must
        // match it, lose the deleted items on the UI thread in onPostExecute.
        final List<MessageBean> list = new ArrayList<>(msgList);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog1(getTextString(R.string.common_deleting_toast));
            }

            @Override
            protected Void doInBackground(Void... voids) {
                for (MessageBean msgBena : list) {
                    if (msgBena.isSelected()) {//如果有选中的就删除
                        mPresenter.deleteMsg(msgBena);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                hideProgressDialog();
                //将集合item也去掉
                pathArr = Msg_PictureFragment.removeSelected(msgList, pathArr);
                isDelete = false;
                msgListAdapter.setDelete(false);
                //切换为正常标题栏
                msg_header_bar.hideFunView();
                if (msgList.size() > 0) {
                    no_data_view.setVisibility(View.GONE);
                    alarm_list_view.setVisibility(View.VISIBLE);
                } else {
                    no_data_view.setVisibility(View.VISIBLE);
                    alarm_list_view.setVisibility(View.GONE);
                }
                //取消全选选中
                onCheckedChanged(false);
            }
        }.execute();

    }

    @Override
    public void loadDataComplete(final List<MessageBean> ListData, int type) {
        // Type 3 carries the alarm picture list for the left tab, and type 11 carries the TF
        // alarm log for the right tab; any other type is ignored.
        if (type == CameraContants.MsgType.ALARM) {
            // The array is built again on each load, in ListData order, so index i describes the
            // row at position i.
            pathArr = null;
            pathArr = new JSONArray();
            for (MessageBean msgBena : ListData) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("id", msgBena.getId());
                    obj.put("path", msgBena.getLocalPath());
                    pathArr.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            LogUtil.printLog("Msg_AlarmFragment +++++++ pathArr == " + pathArr.toString());
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.printLog("Msg_AlarmFragment +++++++ msgList size == " + ListData.size());
                    // clear followed by addAll keeps the instance that the adapter holds, and an
                    // empty result shows no_data_view.
                    msgList.clear();
                    msgList.addAll(ListData);
                    msgListAdapter.notifyDataSetChanged();
                    if (msgList.size() > 0) {
                        no_data_view.setVisibility(View.GONE);
                        alarm_list_view.setVisibility(View.VISIBLE);
                    } else {
                        no_data_view.setVisibility(View.VISIBLE);
                        alarm_list_view.setVisibility(View.GONE);
                    }
                }
            });
        } else if (type == CameraContants.MsgType.TFALARMLOG) {
            // arrData is overwritten by each type 11 result, so it only ever holds the most
            // recently loaded date.
            arrData = null;
            arrData = new JSONArray();
            for (MessageBean msgBena : ListData) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("time", msgBena.getTime());
                    obj.put("path", msgBena.getTfPath());
                    obj.put("size", msgBena.getVideoSize());
                    arrData.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.printLog("Msg_AlarmFragment +++++++ msgList size == " + ListData.size());
                    // The previous day's entries are replaced by the new ones; an empty result
                    // shows no_data_view1.
                    msgAlarmList.clear();
                    msgAlarmList.addAll(ListData);
                    msgAlarmLogListAdapter.notifyDataSetChanged();
                    // loading_view is not hidden here; it stays up until timeOutHandler fires or
                    // onRigth finds entries.
                    if (msgAlarmList.size() > 0) {
                        no_data_view1.setVisibility(View.GONE);
                        tf_list_view.setVisibility(View.VISIBLE);
                    } else {
                        no_data_view1.setVisibility(View.VISIBLE);
                        tf_list_view.setVisibility(View.GONE);
                    }
                }
            });
        }

    }

    @Override
    public void downLoadComplete(int position) {

    }

    @Override
    public void downLoadPosUpdate(int pos, int position) {

    }

    @Override
    public void loadAlarmImgComplete(final MessageBean bean) {
        //告警缩略图下载之后
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The loop runs on the UI thread too, where a date change refills msgAlarmList.
                for (MessageBean msgBean : msgAlarmList) {
                    // The first entry with the same message text takes the path.
                    if (TextUtils.equals(msgBean.getMessage(), bean.getMessage())) {
                        msgBean.setLocalPath(bean.getLocalPath());
                        break;
                    }
                }
                // Refreshes even when no entry matched, which is harmless because only the redraw
                // is repeated.
                msgAlarmLogListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(MessageBean msgBean, int position) {
        // Device type 3 opens a single picture by path; every other type opens the pager, which
        // needs pathArr from an earlier type 3 load.
        if (camera.getCameraBean().getDeviceType() == CameraContants.CameraType.QJ_CAMERA) {
            Intent intent = new Intent(context, PictureViewforQJActivity.class);
            intent.putExtra("path", msgBean.getLocalPath());
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, PreviewPictureActivity.class);
            // The pager receives the whole array as a string plus the tapped position as its
            // index.
            intent.putExtra("path_arr", pathArr.toString());
            intent.putExtra("position", position);
            context.startActivity(intent);
        }
    }

    @Override
    public void onLongClick(MessageBean msgBean, int position) {
        //切换为编辑标题栏
        isDelete = true;
        // Shows the select-all and delete bar; isDelete tells the base fragment that edit mode is
        // on.
        msg_header_bar.showFunView();
    }

    public void onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Together with the next two calls, leaves edit mode and clears every selection.
            msgListAdapter.setDelete(false);//切换回正常item
            //切换为正常标题栏
            msg_header_bar.hideFunView();
            //关闭所有选中的状态
            onCheckedChanged(false);
        }
    }

    @Override
    public void onLeft() {
        leftRight = 0;
        right_view.setVisibility(View.GONE);
        left_view.setVisibility(View.VISIBLE);
        // Only the visibility of the left list is recomputed; no reload is requested.
        if (msgList.size() > 0) {
            no_data_view.setVisibility(View.GONE);
            alarm_list_view.setVisibility(View.VISIBLE);
        } else {
            no_data_view.setVisibility(View.VISIBLE);
            alarm_list_view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRigth() {
        leftRight = 1;
        right_view.setVisibility(View.VISIBLE);
        left_view.setVisibility(View.GONE);
        LogUtil.printLog("msgAlarmList.size() == " + msgAlarmList.size());
        // With no entries yet, the loading view shows the last requested date and a timeout is
        // armed; no new request is made here.
        if (msgAlarmList.size() > 0) {
            no_data_view1.setVisibility(View.GONE);
            tf_list_view.setVisibility(View.VISIBLE);
            loading_view.setVisibility(View.GONE);
        } else {
            loading_view.setVisibility(View.VISIBLE);
            setLoadText(year, month, day);
            // After 10000 ms, message 0 lets timeOutHandler choose between the list and the empty
            // view.
            timeOutHandler.sendEmptyMessageDelayed(0, 10000);
        }
    }

    @Override
    public void onSelectedDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        LogUtil.printLog("year == " + year + " ,and month == " + month + " ,and day==" + day);
        // The loading text is set before the request, so it names the date that is being fetched.
        setLoadText(year, month, day);
        loading_view.setVisibility(View.VISIBLE);
        no_data_view1.setVisibility(View.GONE);
        tf_list_view.setVisibility(View.GONE);
        mPresenter.loadTfAlarmLog(year, month, day);
        // Drops any pending timeout from an earlier date so that it cannot end the new wait early.
        timeOutHandler.removeMessages(0);
        // Clears the old day's entries so that a stale log is not shown while the new one loads.
        msgAlarmList.clear();
        msgAlarmLogListAdapter.notifyDataSetChanged();
        timeOutHandler.sendEmptyMessageDelayed(0, 10000);
    }

    /**
     * Created on the thread that builds the fragment, where it handles message 0 from onRigth and
     * onSelectedDate; it ends the wait by hiding loading_view and showing whichever of the list or
     * no_data_view1 fits msgAlarmList.
     */
    private Handler timeOutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msgAlarmList.size() > 0) {
                no_data_view1.setVisibility(View.GONE);
                tf_list_view.setVisibility(View.VISIBLE);
            } else {
                no_data_view1.setVisibility(View.VISIBLE);
                tf_list_view.setVisibility(View.GONE);
            }
            loading_view.setVisibility(View.GONE);
        }
    };

    @Override
    public void onAlarmItemClick(MessageBean msgBean, int position, int seeType) {
        // seeType 0 opens the picture only when the local file exists; otherwise the tap does
        // nothing.
        if (seeType == 0) {
            if (FileUtil.isFileExists(msgBean.getLocalPath())) {
                Intent intent = new Intent(context, PreviewAlarmPictureActivity.class);
                intent.putExtra("path", msgBean.getLocalPath());
                intent.putExtra("camID", camID);
                intent.putExtra("filename", msgBean.getMessage());
                context.startActivity(intent);
            }
        } else {
            // Any other seeType plays the recording, using its TF path and size together with the
            // camera id.
            Intent intent = new Intent(context, PlayRecordDialogActivity.class);
            intent.putExtra("camID", camID);
            intent.putExtra("fileName", msgBean.getTfPath());
            intent.putExtra("recordSize", msgBean.getVideoSize());
            context.startActivity(intent);
        }
    }
}

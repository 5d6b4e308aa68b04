/*
 * Lists the recordings on the camera's TF card for one date. Today's list is requested when the
 * view is built, and another date is requested when one is picked in the calendar. Each request
 * shows a loading view and starts a 15 second timer. If the timer finds no result by then, it
 * shows a timeout message instead. A type 4 result fills msgList and arrData, and tapping a row
 * opens a popup to play or download that recording. Download progress is written into the row's
 * bean, and the static isDownLoading flag blocks leaving the page, changing the date and tapping
 * rows until the download completes or is cancelled.
 */
package com.camera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.renretia.camManager.CameraManager;
import com.renretia.camManager.MessageBean;
import com.renretia.util.LogUtil;
import com.camera.activity.CameraPlayTfVideoActivity;
import com.camera.activity.CameraPlayTfforQJActivity;
import com.camera.adapter.MsgTfVideoListAdapter;
import com.camera.bean.RecordBean;
import com.camera.component.HeaderBar;
import com.camera.component.TFCalendarLayout;
import com.camera.presenter.CameraMsgPresenter;
import com.camera.view.ICameraMsgView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Msg_TfVideoFragment extends MvpBaseFragment<ICameraMsgView, CameraMsgPresenter>
        implements HeaderBar.OnHeaderBarClickListener, TFCalendarLayout.OnSelectedDateListener, ICameraMsgView, MsgTfVideoListAdapter.OnTfClickListener {
    /**
     * Delay in milliseconds before the timeout handler checks isLoaded; 15000 is 15 seconds.
     */
    private static final int TIMEOUT = 15000;

    private String camID;
    private BCamera camera;

    /**
     * Static, so it is shared by every instance. The download button sets it, and completion or
     * cancel clears it. While it is true, back, date picks and row taps only show a toast.
     */
    public static boolean isDownLoading = false;
    /**
     * Formats a recording's millisecond time as hours and minutes for the popup title, using the
     * default time zone.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm");

    private TextView loading_tv, toast_tv;
    private RecyclerView tf_list_view;
    private View loading_view, no_data_view;
    private TFCalendarLayout tf_calendar_ly;
    private List<MessageBean> msgList = new ArrayList<>();
    private MsgTfVideoListAdapter msgListAdapter;

    /**
     * Set by the type 4 result and read by the timeout handler to tell whether the answer arrived
     * in time.
     */
    private boolean isLoaded = false;
    /**
     * Rebuilt on each type 4 load with {time, path, size} per recording in list order; the non-QJ
     * player takes it with a position into it.
     */
    private JSONArray arrData = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camID = getArguments().getString(FRAGMENT_PARAM);
        LogUtil.printLog("Msg_TfVideoFragment--> camID::" + camID);
        if (TextUtils.isEmpty(camID)) {
            back();
        }
        camera = CameraManager.getDeviceManager(context.getApplicationContext()).getCamera(camID);
        mPresenter.initCameraMsgPresenter(camID);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        arrData = null;
        msgList.clear();
    }

    @Override
    protected CameraMsgPresenter createPresenter() {
        return new CameraMsgPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msg_tf_video_screen, container, false);
        initView(view);

        //默认加载当天的数据
        Calendar calendar = Calendar.getInstance();
        // Calendar months count from zero, so one is added; a MONTH value of 2 is passed on as
        // month 3, matching what the calendar listener hands to onSelectedDate.
        setLoadText(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

        mPresenter.loadTfVideo(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

        // isLoaded starts false, so if no type 4 result arrives within 15 seconds the handler
        // swaps the loading view for the timeout text.
        timeOutHandler.sendEmptyMessageDelayed(0, TIMEOUT);   //开启超时机制
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setLan(lanIndex);
    }

    private void setLoadText(int year, int month, int day) {
        // Month and day are not zero-padded, so a single-digit month or day shows as one digit;
        // the result fills the loading string's single format argument.
        String loadData = year + "-" + month + "-" + day;
        String msg = getTextString(R.string.msg_loading_lable);
        String toastMsg = String.format(msg, loadData);
        loading_tv.setText(toastMsg);
    }

    private void initView(View view) {
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.msg_tf_video_title));
        header_bar.setClickListener(this);

        tf_calendar_ly = (TFCalendarLayout) view.findViewById(R.id.tf_calendar_ly);
        tf_calendar_ly.setOnSelectedDateListener(this);

        loading_view = view.findViewById(R.id.loading_view);
        no_data_view = view.findViewById(R.id.no_data_view);

        loading_tv = (TextView) view.findViewById(R.id.loading_tv);
        toast_tv = (TextView) view.findViewById(R.id.toast_tv);
        tf_list_view = (RecyclerView) view.findViewById(R.id.tf_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tf_list_view.setLayoutManager(layoutManager);
        msgListAdapter = new MsgTfVideoListAdapter(context, msgList, this);
        tf_list_view.setAdapter(msgListAdapter);
        tf_list_view.clearAnimation();
        // With no item animator, each notifyItemChanged from a progress update redraws the row in
        // place instead of running a change animation.
        tf_list_view.setItemAnimator(null);
    }

    @Override
    public void back() {
        // Closing the page is refused while a download runs; a toast asks the user to wait for it
        // to finish.
        if (isDownLoading)
            showToast(getTextString(R.string.common_download_end_toast));
        else
            ((Activity) context).finish();
    }

    @Override
    public void onSelectedDate(int year, int month, int day) {
        if (isDownLoading)
            showToast(getTextString(R.string.common_download_end_toast));
        else {
            setLoadText(year, month, day);
            // The loading view replaces both the list and the no-data view until a result or the
            // timeout arrives.
            loading_view.setVisibility(View.VISIBLE);
            no_data_view.setVisibility(View.GONE);
            tf_list_view.setVisibility(View.GONE);
            // isLoaded is reset before loadTfVideo is called, so a result that arrives at once
            // on the device thread is not overwritten.
            isLoaded = false;
            mPresenter.loadTfVideo(year, month, day);

            // Removing the previous timer matters: otherwise a timer from an earlier request,
            // finding isLoaded reset to false, could report a timeout only seconds after this
            // request started.
            timeOutHandler.removeMessages(0);
            timeOutHandler.sendEmptyMessageDelayed(0, TIMEOUT);   //开启超时机制
        }
    }

    //TF卡录像列表超时机制
    private Handler timeOutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isLoaded) {
                loading_view.setVisibility(View.GONE);
                no_data_view.setVisibility(View.VISIBLE);
                tf_list_view.setVisibility(View.GONE);
                toast_tv.setText(getTextString(R.string.common_timeout_toast));
            }
        }
    };

    @Override
    public void loadDataComplete(final List<MessageBean> ListData, int type) {
        // Only type 4 results are TF recordings; other types are ignored.
        if (type == CameraContants.MsgType.TFVIDEO) {
            // Set on the calling thread before the UI update is posted, so the timeout check sees
            // the answer as arrived even if the list is not drawn yet.
            isLoaded = true;
            arrData = null;
            arrData = new JSONArray();
            // Entries follow ListData order, so the position handed to the player indexes the same
            // recording as the tapped row.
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
                    msgList.clear();
                    msgList.addAll(ListData);
                    msgListAdapter.notifyDataSetChanged();
                    if (msgList.size() > 0) {
                        loading_view.setVisibility(View.GONE);
                        no_data_view.setVisibility(View.GONE);
                        tf_list_view.setVisibility(View.VISIBLE);
                    } else {
                        loading_view.setVisibility(View.GONE);
                        no_data_view.setVisibility(View.VISIBLE);
                        tf_list_view.setVisibility(View.GONE);
                        toast_tv.setText(getTextString(R.string.msg_load_no_data));
                    }
                }
            });
        }
    }

    @Override
    public void downLoadComplete(int position) {
        // Clears the flag first, then resets the row's progress to 0 through downLoadPosUpdate.
        isDownLoading = false;
        downLoadPosUpdate(0, position);
    }

    @Override
    public void downLoadPosUpdate(final int pos, final int position) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A list cleared or reloaded shorter meanwhile (a stalled download clears
                // isDownLoading 600 ms before it reports) no longer has the row.
                if (position < msgList.size()) {
                    MessageBean msgBean = msgList.get(position);
                    // pos is the progress value kept in the bean for the adapter to draw; only
                    // this row is redrawn.
                    msgBean.setPos(pos);
                    msgListAdapter.notifyItemChanged(position);
                }
            }
        });
    }

    @Override
    public void loadAlarmImgComplete(MessageBean bean) {

    }

    @Override
    public void onItemClick(MessageBean msgBean, int position) {
        // While a download runs, no popup opens; the toast asks the user to wait.
        if (isDownLoading)
            showToast(getTextString(R.string.common_download_end_toast));
        else
            showSelectedDialog(msgBean, position);
    }

    //取消下载后重置对应条目的下载进度
    private Handler cencelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 carries the list position of the cancelled download.
            int position = msg.arg1;
            // The list may have been cleared or reloaded shorter within the delay.
            if (position < msgList.size()) {
                msgList.get(position).setPos(0);
                msgListAdapter.notifyItemChanged(position);
            }
        }
    };

    @Override
    public void onCancelDownload(MessageBean msgBean, int position) {
        mPresenter.cancelDownload();
        isDownLoading = false;
        // The position fills both arg1 and arg2, but only arg1 is read by cencelHandler.
        Message msg = cencelHandler.obtainMessage(0, position, position);
        // The reset is delayed by one second, so that a progress update still in flight lands
        // before it.
        cencelHandler.sendMessageDelayed(msg, 1000);
    }

    private void showSelectedDialog(final MessageBean msgBean, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.msg_record_window, null);
        final TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
        TextView play_btn = (TextView) view.findViewById(R.id.play_btn);
        TextView download_btn = (TextView) view.findViewById(R.id.download_btn);
        TextView cancel_btn = (TextView) view.findViewById(R.id.cancel_btn);

        String time = format.format(new Date(msgBean.getTime()));
        title_tv.setText(time);

        // Focusable, outside-touchable and given a transparent background so a touch outside the
        // popup or the back key dismisses it; it slides in at the bottom over the list.
        final PopupWindow editWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        editWindow.setFocusable(true);
        editWindow.setOutsideTouchable(true);
        editWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        editWindow.showAtLocation(tf_list_view, Gravity.BOTTOM, 0, 0);

        play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editWindow.dismiss();
                // A QJ camera's player gets one RecordBean for this recording. Other devices get
                // the whole arrData and the tapped position, so the player can move between
                // recordings of that date.
                if (camera.getCameraBean().getDeviceType() == CameraContants.CameraType.QJ_CAMERA) {
                    RecordBean bean = new RecordBean();
                    bean.setFileName(msgBean.getTfPath());
                    bean.setSize(msgBean.getVideoSize());
                    bean.setTime(msgBean.getTime());
                    Intent intent = new Intent(context, CameraPlayTfforQJActivity.class);
                    intent.putExtra("camID", camID);
                    intent.putExtra("recordBean", bean);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, CameraPlayTfVideoActivity.class);
                    intent.putExtra("camID", camID);
                    intent.putExtra("arrData", arrData.toString());
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            }
        });

        download_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editWindow.dismiss();

                // The flag is set before the presenter call, so back, date picks and row taps are
                // blocked from the moment the download starts.
                isDownLoading = true;
                mPresenter.downloadTfFile(msgBean, position);
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editWindow.dismiss();
            }
        });
    }
}

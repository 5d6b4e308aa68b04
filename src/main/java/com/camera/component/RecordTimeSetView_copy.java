/*
 * A weekday recording-schedule editor: each list row holds one start and end time that the user
 * edits in place, and Done hands the rows back with a JSON copy. Rows arrive through addRecordList
 * and are drawn by the inner adapter. Per-field text watchers, day-label clicks and the all-week
 * button all write straight into the shared RecordRowBean objects. Done first runs check, which
 * shows a toast for the first row that ends before it starts, and only if no row fails does it
 * build the JSON from each row's item list and call the listener. The view and the adapter hold
 * the same list instance, and isSelectedAll mirrors the rows' selection state whenever
 * showWeekAllStatus runs.
 */
package com.camera.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentevex.R;
import com.renretia.util.LogUtil;
import com.camera.bean.RecordRowBean;
import com.camera.bean.TimeItemBean;
import com.camera.utils.CommonUtils;
import com.camera.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordTimeSetView_copy extends FrameLayout implements View.OnClickListener {
    /**
     * Kept so the inner watcher, listener and adapter classes can show toasts and read string
     * resources.
     */
    private Context context;
    private TextView time_cancel_item;
    private TextView title_tv;
    /**
     * This exact instance is handed to the adapter in initView, so it must be refilled in place,
     * never reassigned, or the adapter would keep drawing the old list.
     */
    private List<RecordRowBean> timeList = new ArrayList<>();
    private TimeAdapter timeAdapter;
    private RecyclerView time_list_view;
    private TextView time_done_item;
    private TextView all_week_tv;
    /**
     * May be null; each callback in onClick is guarded, so taps do nothing until a listener is
     * set.
     */
    private OnRecordTimeOnClicListener recordTimeOnClicListener;

    public void setRecordTimeOnClicListener(OnRecordTimeOnClicListener recordTimeOnClicListener) {
        this.recordTimeOnClicListener = recordTimeOnClicListener;
    }

    /*监听回调*/
    public interface OnRecordTimeOnClicListener {
        void cancel();

        /**
         * Receives the live row list rather than a copy, plus a JSON array holding one inner array
         * of start/end objects per row, in list order.
         */
        void timeDone(List<RecordRowBean> timeList, String timeJson);
    }

    /**
     * Needs the adapter made by initView, which every constructor runs first; the given rows
     * replace the current ones in the shared list.
     */
    public void addRecordList(List<RecordRowBean> list) {
        timeList.clear();
        timeList.addAll(list);
        timeAdapter.notifyDataSetChanged();
        // Runs after the refresh so the all-week button's look and isSelectedAll match the new
        // rows before the next all-week tap.
        showWeekAllStatus();
    }

    public RecordTimeSetView_copy(Context context) {
        super(context);
        initView(context);
    }

    public RecordTimeSetView_copy(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecordTimeSetView_copy(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }


    /**
     * The layout is inflated with a null root and then added as this frame's only child, so
     * layout_ attributes on the inflated root are not applied from the XML.
     */
    private void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.record_time_set_window, null);
        addView(view);
        time_cancel_item = (TextView) view.findViewById(R.id.time_cancel_item);
        title_tv = (TextView) view.findViewById(R.id.title_tv);
        time_done_item = (TextView) view.findViewById(R.id.time_done_item);
        all_week_tv = (TextView) view.findViewById(R.id.all_week_tv);
        time_list_view = (RecyclerView) view.findViewById(R.id.time_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        time_list_view.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Passing timeList itself means later clear/addAll calls in addRecordList show up in the
        // adapter without handing it a new list.
        timeAdapter = new TimeAdapter(context, timeList);
        time_list_view.setAdapter(timeAdapter);
        // All three buttons route to this view's onClick, which tells them apart by view id.
        time_cancel_item.setOnClickListener(this);
        time_done_item.setOnClickListener(this);
        all_week_tv.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_cancel_item:
                if (null != recordTimeOnClicListener) {
                    recordTimeOnClicListener.cancel();
                }
                break;
            case R.id.time_done_item:
                //保存时间段
                if (!check()) {
                    // check returns true when a row fails, so this branch runs only when every row
                    // passes; for example, a row from 10:30 to 10:15 blocks the whole save after
                    // its toast.
                    JSONArray timeArr = new JSONArray();
                    int len = timeList.size();
                    for (int j = 0; j < len; j++) {
                        // One inner array per row, built from that row's item list rather than
                        // from getTimeItemBean; an empty item list gives an empty inner array, so
                        // two rows with one item each yield [[{...}],[{...}]].
                        JSONArray itemArr = new JSONArray();
                        for (int i = 0, length = timeList.get(j).getItemList().size(); i < length; i++) {
                            TimeItemBean itemBean = timeList.get(j).getItemList().get(i);
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("starthour", itemBean.getStarthour());
                                obj.put("endhour", itemBean.getEndhour());
                                obj.put("startmin", itemBean.getStartmin());
                                obj.put("endmin", itemBean.getEndmin());
                                itemArr.put(obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        timeArr.put(itemArr);

                    }


                    LogUtil.printLog("timeArr == " + timeArr.toString());
                    if (null != recordTimeOnClicListener) {
                        // The listener gets the same list instance the adapter draws, so changes
                        // it makes to the beans show at the next refresh.
                        recordTimeOnClicListener.timeDone(timeList, timeArr.toString());
                    }
                }

                break;
            case R.id.all_week_tv:
                LogUtil.printLog("isSelectedAll===========" + isSelectedAll);
                //全选按钮
                int len = timeList.size();
                // The all-week button toggles from the stored flag rather than from the rows, so
                // it relies on showWeekAllStatus having synced the flag when the list was last
                // loaded or a day label was last tapped.
                if (isSelectedAll) {
                    // 当前全选，则设置为全不选状态
                    isSelectedAll = false;
                    // Clearing sets every row to the 00:00–00:00 window.
                    all_week_tv.setBackgroundResource(R.drawable.record_time_set_title_bg);
                    for (int i = 0; i < len; i++) {
                        // The adapter's list is the same instance as timeList, so the size read
                        // above matches these reads.
                        RecordRowBean rowBean = timeAdapter.getTimeList().get(i);
                        rowBean.getTimeItemBean().setStarthour(0);
                        rowBean.getTimeItemBean().setStartmin(0);
                        rowBean.getTimeItemBean().setEndhour(0);
                        rowBean.getTimeItemBean().setEndmin(0);
                    }
                } else {
                    isSelectedAll = true;
                    // Selecting sets every row to the full-day window 00:00–23:59.
                    all_week_tv.setBackgroundResource(R.drawable.record_week_select_bg);
                    for (int i = 0; i < len; i++) {
                        RecordRowBean rowBean = timeAdapter.getTimeList().get(i);
                        rowBean.getTimeItemBean().setStarthour(0);
                        rowBean.getTimeItemBean().setStartmin(0);
                        rowBean.getTimeItemBean().setEndhour(23);
                        rowBean.getTimeItemBean().setEndmin(59);
                    }
                }
                // Rebinding rewrites every field, and onBindViewHolder detaches the old watchers
                // before its setText calls, so the new values do not pass back through them.
                timeAdapter.notifyDataSetChanged();

                break;

        }

    }

    /*校验时间段，开始时间大于结束时间*/
    private boolean check() {
        // Returns true on the first row whose start is later than its end. Hours are compared
        // first and minutes only when the hours are equal: 9:40 to 9:20 fails because 40 > 20,
        // while 8:00 to 8:00 passes, since equal times are allowed. Only one toast shows, because
        // the loop stops at the first failing row.
        int len = timeAdapter.getTimeList().size();
        for (int i = 0; i < len; i++) {
            RecordRowBean rowBean = timeAdapter.getTimeList().get(i);
            int startHour = rowBean.getTimeItemBean().getStarthour();
            int startMin = rowBean.getTimeItemBean().getStartmin();
            int endHour = rowBean.getTimeItemBean().getEndhour();
            int endMin = rowBean.getTimeItemBean().getEndmin();
            if (startHour > endHour) {
                // The message is prefixed with the row's day label, so the user sees which day to
                // fix.
                ToastUtils.showToast(context, getWeekStr(rowBean.getIndex()) + ":" + context.getResources().getString(R.string.end_less_start_toast));
                return true;
            } else if (startHour == endHour && startMin > endMin) {
                ToastUtils.showToast(context, getWeekStr(rowBean.getIndex()) + ":" + context.getResources().getString(R.string.end_less_start_toast));
                return true;
            }
        }
        // Reached when every row passes, including when the list is empty.
        return false;
    }



    /*
    * 判断列表数据全选状态
    * 改变全选状态按钮样式
    * */
    private void showWeekAllStatus() {
        // Starts as true and turns false if any row is unselected, so an empty list counts as all
        // selected and shows the selected background.
        int len = timeAdapter.getTimeList().size();
        boolean isAll = true;
        for (int i = 0; i < len; i++) {
            RecordRowBean rowBean = timeList.get(i);
            if (!rowBean.getTimeItemBean().isSelected()) {
                isAll = false;
            }
        }
        LogUtil.printLog("isAll--------------" + isAll);
        if (isAll) {
            all_week_tv.setBackgroundResource(R.drawable.record_week_select_bg);
        } else {
            all_week_tv.setBackgroundResource(R.drawable.record_time_set_title_bg);
        }
        // Saved so the next all-week tap toggles from the state just shown.
        isSelectedAll = isAll;
    }

    /*
    * 获取星期的描述
    * */
    private String getWeekStr(int index) {
        // The row index is used directly as a position in this array, so an index outside it
        // throws ArrayIndexOutOfBoundsException.
        String[] week = context.getResources().getStringArray(R.array.week_zh_lable);
        return week[index];
    }

    /**
     * Starts as true, so until showWeekAllStatus first runs, an all-week tap takes the clearing
     * branch.
     */
    private boolean isSelectedAll = true;
    /*文本改变监听*/
    class TimeTextWatcher extends BaseTextWatcher {
        /**
         * The watched bean, the field id that picks which time part to write, and the holder whose
         * field is reset on bad input.
         */
        private RecordRowBean rowBean;
        private int id;
        private TimeAdapter.TimeViewHolder holder;

        public TimeTextWatcher(RecordRowBean rowBean, int id, TimeAdapter.TimeViewHolder holder) {
            this.rowBean = rowBean;
            this.id = id;
            this.holder = holder;
        }


        @Override
        public void afterTextChanged(Editable s) {
            // Empty text is ignored, so clearing a field leaves the bean's value as it was. The
            // setText("") calls below also re-enter this method with empty text and stop at this
            // check.
            String txt = s.toString();
            if (!TextUtils.isEmpty(txt)) {
                if (id == R.id.start_hour) {
                    //开始小时
                    if (!CommonUtils.isNumeric(txt)) {
                        ToastUtils.showToast(context, "请输入数字0-9");
                        holder.start_hour.setText("");
                        return;
                    }
                    // Parsing only follows a passing isNumeric check, so a non-numeric entry never
                    // reaches parseInt.
                    int startHour = Integer.parseInt(txt);
                    // Hours run 0–23: typing 24 shows a toast, empties the field and keeps the
                    // bean's previous hour.
                    if (startHour > 23) {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.hour_to_big_toast));
                        holder.start_hour.setText("");
                    } else {
                        rowBean.getTimeItemBean().setStarthour(startHour);
                    }

                } else if (id == R.id.start_min) {
                    //开始分钟
                    if (!CommonUtils.isNumeric(txt)) {
                        ToastUtils.showToast(context, "请输入数字0-9");
                        holder.start_min.setText("");
                        return;
                    }
                    int startMin = Integer.parseInt(txt);
                    // Minutes run 0–59: typing 60 empties the field and keeps the previous start
                    // minute.
                    if (startMin > 59) {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.min_to_big_toast));
                        holder.start_min.setText("");
                    } else {
                        rowBean.getTimeItemBean().setStartmin(startMin);
                    }
                } else if (id == R.id.end_hour) {
                    //结束小时
                    if (!CommonUtils.isNumeric(txt)) {
                        ToastUtils.showToast(context, "请输入数字0-9");
                        holder.end_hour.setText("");
                        return;
                    }
                    int endHour = Integer.parseInt(txt);
                    // Same 0–23 rule as the start hour, applied to the end hour.
                    if (endHour > 23) {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.hour_to_big_toast));
                        holder.end_hour.setText("");
                    } else {
                        rowBean.getTimeItemBean().setEndhour(endHour);
                    }
                } else if (id == R.id.end_min) {
                    //结束分钟
                    if (!CommonUtils.isNumeric(txt)) {
                        ToastUtils.showToast(context, "请输入数字0-9");
                        holder.end_min.setText("");
                        return;
                    }
                    int endMin = Integer.parseInt(txt);
                    // Same 0–59 rule as the start minute, applied to the end minute.
                    if (endMin > 59) {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.min_to_big_toast));
                        holder.end_min.setText("");
                    } else {
                        rowBean.getTimeItemBean().setEndmin(endMin);
                    }
                }
            }
        }
    }

    /*星期点击监听*/
    class WeekClickListener implements OnClickListener {
        /**
         * Bound to one row at bind time; a new instance replaces the old one each time the row is
         * rebound.
         */
        private RecordRowBean rowBean;

        public WeekClickListener(RecordRowBean rowBean) {
            this.rowBean = rowBean;
            // Logs the row's index and window whenever a row is bound.
            LogUtil.printLog("index == " + rowBean.getIndex());
            LogUtil.printLog(rowBean.getTimeItemBean().getStarthour() + ":" + rowBean.getTimeItemBean().getStartmin() + " and end " + rowBean.getTimeItemBean().getEndhour() + ":" + rowBean.getTimeItemBean().getEndmin());
        }

        @Override
        public void onClick(View v) {
            LogUtil.printLog(rowBean.getTimeItemBean().getStarthour() + ":" + rowBean.getTimeItemBean().getStartmin() + " and end " + rowBean.getTimeItemBean().getEndhour() + ":" + rowBean.getTimeItemBean().getEndmin());
            // A day that is not selected becomes 00:00–23:59, and a selected day becomes
            // 00:00–00:00.
            if (!rowBean.getTimeItemBean().isSelected()) {
                LogUtil.printLog("++++++++++++++isSelected++++++++++ false");
                rowBean.getTimeItemBean().setStarthour(0);
                rowBean.getTimeItemBean().setStartmin(0);
                rowBean.getTimeItemBean().setEndhour(23);
                rowBean.getTimeItemBean().setEndmin(59);
            } else {
                LogUtil.printLog("++++++++++++++isSelected++++++++++ true");
                rowBean.getTimeItemBean().setStarthour(0);
                rowBean.getTimeItemBean().setStartmin(0);
                rowBean.getTimeItemBean().setEndhour(0);
                rowBean.getTimeItemBean().setEndmin(0);
            }
            // Refreshes the whole list rather than one row, and the all-week button with it.
            timeAdapter.notifyDataSetChanged();
            showWeekAllStatus();
        }
    }

    /*时间段的适配器*/
    class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.TimeViewHolder> {
        /**
         * Shadows the outer view's context field with the same value, as passed from initView.
         */
        private Context context;
        private List<RecordRowBean> timeList;
        private LayoutInflater inflater;

        public TimeAdapter(Context context, List<RecordRowBean> timeList) {
            this.timeList = timeList;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Returns the shared list itself, which the outer view reads and changes directly.
         */
        public List<RecordRowBean> getTimeList() {
            return timeList;
        }

        @Override
        public TimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent without attaching keeps the item XML's layout params.
            View view = inflater.inflate(R.layout.record_time_set_item_item, parent, false);
            return new TimeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TimeViewHolder holder, int position) {
            // Binding fills the label, background, fields and listeners from the row at this
            // position, replacing whatever a recycled holder showed before.
            RecordRowBean rowBean = timeList.get(position);
            holder.week_tv.setText(getWeekStr(rowBean.getIndex()));
            // The watchers of the holder's previous bind come off first, so neither the setText
            // calls below nor later typing write into the day that the row showed before.
            holder.start_hour.removeTextChangedListener(holder.start_hour_watcher);
            holder.start_min.removeTextChangedListener(holder.start_min_watcher);
            holder.end_hour.removeTextChangedListener(holder.end_hour_watcher);
            holder.end_min.removeTextChangedListener(holder.end_min_watcher);
            // A row with no TimeItemBean gets only its day label; its fields keep detached
            // watchers and whatever text they held.
            if (rowBean.getTimeItemBean() != null) {
                if (rowBean.getTimeItemBean().isSelected()) {
                    holder.week_tv.setBackgroundResource(R.drawable.record_week_select_bg);
                } else {
                    holder.week_tv.setBackgroundResource(R.drawable.record_time_set_title_bg);
                }
                // The four setText calls run while no watcher is attached, so they leave the bean
                // unchanged.
                holder.start_hour.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getStarthour()));
                holder.start_min.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getStartmin()));
                holder.end_hour.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getEndhour()));
                holder.end_min.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getEndmin()));

                // The holder keeps this bind's watchers, to take them off at its next bind.
                holder.start_hour.addTextChangedListener(holder.start_hour_watcher = new TimeTextWatcher(rowBean, R.id.start_hour, holder));
                holder.start_min.addTextChangedListener(holder.start_min_watcher = new TimeTextWatcher(rowBean, R.id.start_min, holder));
                holder.end_hour.addTextChangedListener(holder.end_hour_watcher = new TimeTextWatcher(rowBean, R.id.end_hour, holder));
                holder.end_min.addTextChangedListener(holder.end_min_watcher = new TimeTextWatcher(rowBean, R.id.end_min, holder));
                // Replaces any click listener left from this holder's earlier bind.
                holder.week_tv.setOnClickListener(new WeekClickListener(rowBean));
            }

        }

        @Override
        public int getItemCount() {
            return timeList.size();
        }

        /**
         * Caches the row's label and four time fields, plus the watchers currently attached to
         * those fields.
         */
        class TimeViewHolder extends RecyclerView.ViewHolder {
            TextView week_tv;
            EditText start_hour;
            EditText start_min;
            EditText end_hour;
            EditText end_min;
            /**
             * These stay null until the holder's first bind that has a TimeItemBean.
             */
            TimeTextWatcher start_hour_watcher, start_min_watcher, end_hour_watcher, end_min_watcher;

            public TimeViewHolder(View itemView) {
                super(itemView);
                week_tv = (TextView) itemView.findViewById(R.id.week_tv);
                start_hour = (EditText) itemView.findViewById(R.id.start_hour);
                start_min = (EditText) itemView.findViewById(R.id.start_min);
                end_hour = (EditText) itemView.findViewById(R.id.end_hour);
                end_min = (EditText) itemView.findViewById(R.id.end_min);
            }
        }
    }
}

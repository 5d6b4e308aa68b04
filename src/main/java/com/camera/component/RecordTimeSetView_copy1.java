/*
 * Shows an editable weekly recording schedule as a list with one row per day, each row holding a
 * day label and start and end hour and minute fields. addRecordList fills the list that
 * TimeAdapter also uses. Per-field watchers check typed numbers and write them straight into that
 * row's time bean, and tapping a day label resets that day's times. The done button first runs
 * check(), which rejects any day whose start is after its end; if every day passes, each row's
 * item list is serialised to a JSON array of arrays and passed to the listener together with the
 * rows.
 */
package com.camera.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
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

public class RecordTimeSetView_copy1 extends FrameLayout implements View.OnClickListener {
    private TextView title_tv, time_cancel_item, time_done_item, all_week_tv;
    private ListView time_list_view;
    private Context context;
    /**
     * The same list object is handed to TimeAdapter, and addRecordList refills it in place rather
     * than reassigning it, so the adapter always sees the current rows.
     */
    private List<RecordRowBean> timeList = new ArrayList<>();
    private TimeAdapter timeAdapter;
    /**
     * Set by showWeekAllStatus to whether every row's time bean reports selected.
     */
    private boolean isSelectedAll = true;
    /**
     * May be null, in which case both callbacks are simply skipped.
     */
    private OnRecordTimeOnClicListener recordTimeOnClicListener;

    public RecordTimeSetView_copy1(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public RecordTimeSetView_copy1(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecordTimeSetView_copy1(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * timeDone receives the view's own row list, not a copy, so later edits in the list remain
     * visible through it.
     */
    public interface OnRecordTimeOnClicListener {
        void cancel();

        void timeDone(List<RecordRowBean> timeItemList, String timeJson);
    }

    public void setRecordTimeOnClicListener(OnRecordTimeOnClicListener recordTimeOnClicListener) {
        this.recordTimeOnClicListener = recordTimeOnClicListener;
    }


    /**
     * Clears and refills the existing list because the adapter holds that reference, then
     * refreshes the rows and the all-week label. Passing null fails in addAll.
     */
    public void addRecordList(List<RecordRowBean> recordList) {
        timeList.clear();
        timeList.addAll(recordList);
        timeAdapter.notifyDataSetChanged();
        showWeekAllStatus();
    }


    /**
     * Every constructor ends here. The layout is inflated without a parent and added as this
     * frame's child, and this view handles the cancel, done and all-week label clicks.
     */
    private void initView(Context context) {
        this.context = context;
        View timeView = LayoutInflater.from(context).inflate(R.layout.record_time_set_window, null);
        addView(timeView);
        time_cancel_item = timeView.findViewById(R.id.time_cancel_item);
        title_tv = timeView.findViewById(R.id.title_tv);
        time_done_item = timeView.findViewById(R.id.time_done_item);
        all_week_tv = timeView.findViewById(R.id.all_week_tv);
        time_list_view = timeView.findViewById(R.id.time_list_view);
        timeAdapter = new TimeAdapter(context, timeList);
        time_list_view.setAdapter(timeAdapter);
        time_cancel_item.setOnClickListener(this);
        time_done_item.setOnClickListener(this);
        all_week_tv.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.time_cancel_item) {
            if (recordTimeOnClicListener != null) {
                recordTimeOnClicListener.cancel();
            }
        } else if (id == R.id.time_done_item) {
            // check() returns true when some day is invalid, so the result is built only when
            // every day passes.
            if (!check()) {
                //返回设置结果值
                JSONArray timeArr = new JSONArray();
                // Example: two rows holding one and two items give [[{...}],[{...},{...}]], with
                // one inner array per row in list order and one object per item carrying the four
                // time fields.
                int len = timeList.size();
                for (int i = 0; i < len; i++) {
                    JSONArray itemArr = new JSONArray();
                    int itemLen = timeList.get(i).getItemList().size();
                    for (int j = 0; j < itemLen; j++) {
                        TimeItemBean timeItemBean = timeList.get(i).getItemList().get(j);
                        JSONObject obj = new JSONObject();
                        //新建一个JSONObject条目并放入数据
                        try {
                            obj.put("starthour", timeItemBean.getStarthour());
                            obj.put("endhour", timeItemBean.getEndhour());
                            obj.put("startmin", timeItemBean.getStartmin());
                            obj.put("endmin", timeItemBean.getEndmin());
                            itemArr.put(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    timeArr.put(itemArr);

                }
                LogUtil.printLog("timeArr == " + timeArr.toString());
                if (recordTimeOnClicListener != null) {
                    // Hands over timeList itself along with the serialised string.
                    recordTimeOnClicListener.timeDone(timeList, timeArr.toString());
                }
            }
        }
    }

    /**
     * Returns true at the first row whose start time is later than its end time, after showing a
     * toast prefixed with that day's name. Later rows are not checked.
     */
    private boolean check() {
        int len = timeAdapter.getTimeList().size();
        //检查开始时间小于结束时间
        for (int i = 0; i < len; i++) {
            RecordRowBean rowBean = timeAdapter.getTimeList().get(i);
            int start_hour, start_min, end_hour, end_min;
            start_hour = rowBean.getTimeItemBean().getStarthour();
            start_min = rowBean.getTimeItemBean().getStartmin();
            end_hour = rowBean.getTimeItemBean().getEndhour();
            end_min = rowBean.getTimeItemBean().getEndmin();
            // Hours decide first, and minutes only when hours are equal. For example, 10:30 to
            // 10:15 fails because 30 > 15, while 9:50 to 10:00 passes on 9 < 10. Equal start and
            // end times pass.
            if (start_hour > end_hour) {
                ToastUtils.showToast(context, getWeekStr((rowBean.getIndex())) + ":" + context.getResources().getString(R.string.end_less_start_toast));
                return true;
            } else if (start_hour == end_hour) {
                if (start_min > end_min) {
                    ToastUtils.showToast(context, getWeekStr((rowBean.getIndex())) + ":" + context.getResources().getString(R.string.end_less_start_toast));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Highlights the all-week label only when every row's bean is selected. An empty list leaves
     * isAll true, so the label shows as selected.
     */
    private void showWeekAllStatus() {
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
        isSelectedAll = isAll;
    }

    /**
     * Binds one row per RecordRowBean, wiring text watchers and day-label clicks so that edits go
     * straight into the bound bean.
     */
    class TimeAdapter extends ArrayAdapter<RecordRowBean> {
        private List<RecordRowBean> list;
        private LayoutInflater inflater;
        private Context context;

        public TimeAdapter(@NonNull Context context, List<RecordRowBean> timeList) {
            super(context, 0, timeList);
            list = timeList;
            this.context = context;
            inflater = LayoutInflater.from(context);

        }

        public List<RecordRowBean> getTimeList() {
            return list;
        }


        /**
         * Reuses a recycled row view when one is given, taking its holder from the view tag, and
         * otherwise inflates a new row and tags it with a new holder.
         */
        @NonNull
        @Override
        public View getView(int i, @Nullable View view, @NonNull ViewGroup viewGroup) {
            TimeViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.record_time_set_item_item, null);
                holder = new TimeViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (TimeViewHolder) view.getTag();
            }
            final RecordRowBean rowBean = getItem(i);
            LogUtil.printLog(rowBean.getTimeItemBean().getStarthour() + ":" + rowBean.getTimeItemBean().getStartmin() + " and end " + rowBean.getTimeItemBean().getEndhour() + ":" + rowBean.getTimeItemBean().getEndmin());
            holder.week_tv.setText(getWeekStr(rowBean.getIndex()));
            // The watchers of the view's previous bind come off first, so neither the setText
            // calls below nor later typing write into the day that the view showed before.
            holder.start_hour.removeTextChangedListener(holder.start_hour_watcher);
            holder.start_min.removeTextChangedListener(holder.start_min_watcher);
            holder.end_hour.removeTextChangedListener(holder.end_hour_watcher);
            holder.end_min.removeTextChangedListener(holder.end_min_watcher);
            if (rowBean.getTimeItemBean() != null) {
                if (rowBean.getTimeItemBean().isSelected()) {
                    holder.week_tv.setBackgroundResource(R.drawable.record_week_select_bg);
                } else {
                    holder.week_tv.setBackgroundResource(R.drawable.record_time_set_title_bg);
                }
                holder.start_hour.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getStarthour()));
                holder.start_min.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getStartmin()));
                holder.end_hour.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getEndhour()));
                holder.end_min.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getEndmin()));
                // The watchers are attached only after the setText calls above, so filling the
                // fields does not run validation or write back into the bean. Each one is stored
                // in the holder so the next bind of this view can remove it.
                holder.start_hour.addTextChangedListener(holder.start_hour_watcher = new TimeTextWatcher(rowBean, R.id.start_hour, holder));
                holder.start_min.addTextChangedListener(holder.start_min_watcher = new TimeTextWatcher(rowBean, R.id.start_min, holder));
                holder.end_hour.addTextChangedListener(holder.end_hour_watcher = new TimeTextWatcher(rowBean, R.id.end_hour, holder));
                holder.end_min.addTextChangedListener(holder.end_min_watcher = new TimeTextWatcher(rowBean, R.id.end_min, holder));
                // Stores the position rather than the bean, and the listener looks up the row when
                // the label is tapped.
                holder.week_tv.setOnClickListener(new WeekClickListener(i));
            }
            return view;
        }

        /**
         * Caches the row's child views together with the watchers currently attached to them, so
         * rebinding can detach exactly those watchers.
         */
        class TimeViewHolder {
            TextView week_tv;
            EditText start_hour, start_min, end_hour, end_min;
            TimeTextWatcher start_hour_watcher, start_min_watcher, end_hour_watcher, end_min_watcher;

            public TimeViewHolder(View view) {
                week_tv = view.findViewById(R.id.week_tv);
                start_hour = view.findViewById(R.id.start_hour);
                start_min = view.findViewById(R.id.start_min);
                end_hour = view.findViewById(R.id.end_hour);
                end_min = view.findViewById(R.id.end_min);
            }
        }

        /**
         * Each instance is tied to one row bean and one field id. The id selects which setter
         * receives the parsed value and which field is cleared on bad input.
         */
        class TimeTextWatcher extends BaseTextWatcher {
            private int id;
            private RecordRowBean rowBean;
            private TimeViewHolder holder;

            public TimeTextWatcher(RecordRowBean rowBean, int id, TimeViewHolder holder) {
                this.rowBean = rowBean;
                this.id = id;
                this.holder = holder;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text is ignored, so clearing a field leaves the bean's earlier value in
                // place.
                String num = editable.toString();
                if (!TextUtils.isEmpty(num)) {
                    if (id == R.id.start_hour) {
                        if (!CommonUtils.isNumeric(num)) {
                            ToastUtils.showToast(context, "请输入数字0-9");
                            // Clearing the field runs this watcher again with empty text, and that
                            // pass does nothing, so the bean keeps its previous start hour.
                            holder.start_hour.setText("");
                        } else {
                            int hourNum = Integer.parseInt(num);
                            // Hours must be 0 to 23. For example, typing 24 shows a toast and
                            // clears the field, while 23 is stored as the start hour.
                            if (hourNum > 23) {
                                ToastUtils.showToast(context, context.getResources().getString(R.string.hour_to_big_toast));
                                holder.start_hour.setText("");
                            } else {
                                rowBean.getTimeItemBean().setStarthour(hourNum);
                            }
                        }


                    } else if (id == R.id.start_min) {
                        if (!CommonUtils.isNumeric(num)) {
                            ToastUtils.showToast(context, "请输入数字0-9");
                            holder.start_min.setText("");
                        } else {
                            int minNum = Integer.parseInt(num);
                            // Minutes must be 0 to 59. For example, 60 is rejected and cleared,
                            // while 59 is stored.
                            if (minNum > 59) {
                                ToastUtils.showToast(context, context.getResources().getString(R.string.min_to_big_toast));
                                holder.start_min.setText("");
                            } else {
                                rowBean.getTimeItemBean().setStartmin(minNum);
                            }
                        }

                    } else if (id == R.id.end_hour) {
                        if (!CommonUtils.isNumeric(num)) {
                            ToastUtils.showToast(context, "请输入数字0-9");
                            holder.end_hour.setText("");
                        } else {
                            int hourNum = Integer.parseInt(num);
                            // The same 0 to 23 rule applies to the end hour.
                            if (hourNum > 23) {
                                ToastUtils.showToast(context, context.getResources().getString(R.string.hour_to_big_toast));
                                holder.end_hour.setText("");
                            } else {
                                rowBean.getTimeItemBean().setEndhour(hourNum);
                            }
                        }

                    } else if (id == R.id.end_min) {
                        if (!CommonUtils.isNumeric(num)) {
                            ToastUtils.showToast(context, "请输入数字0-9");
                            holder.end_min.setText("");
                        } else {
                            int minNum = Integer.parseInt(num);
                            // The same 0 to 59 rule applies to the end minute.
                            if (minNum > 59) {
                                ToastUtils.showToast(context, context.getResources().getString(R.string.min_to_big_toast));
                                holder.end_min.setText("");
                            } else {
                                rowBean.getTimeItemBean().setEndmin(minNum);
                            }
                        }

                    }
                }
            }
        }

        /**
         * Resets the tapped day's times according to its selected flag. This listener changes only
         * the four time values and does not change the flag itself.
         */
        class WeekClickListener implements OnClickListener {
            private int position;

            public WeekClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                RecordRowBean rowBean = timeAdapter.getTimeList().get(position);
                LogUtil.printLog(rowBean.getTimeItemBean().getStarthour() + ":" + rowBean.getTimeItemBean().getStartmin() + " and end " + rowBean.getTimeItemBean().getEndhour() + ":" + rowBean.getTimeItemBean().getEndmin());
                // When the row is not selected, it gets the full day, 00:00 to 23:59. When it is
                // selected, all four values become 0, giving 00:00 to 00:00.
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
                // Rebinding shows the new values. Because the watchers are removed before setText,
                // the refresh does not write anything back into the beans.
                timeAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * The index picks an entry from the week_zh_lable string array and must be within that array's
     * bounds, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    private String getWeekStr(int index) {
        String[] weekStr = context.getResources().getStringArray(R.array.week_zh_lable);
        return weekStr[index];
    }
}

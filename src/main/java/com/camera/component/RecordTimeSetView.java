/*
 * Shows an editable list of recording time windows, one row per RecordRowBean, each with start and
 * end hour and minute fields. The view and its adapter share one list of beans. Text watchers
 * validate each edit and write it straight into that list. Cancel and Done are reported through
 * OnRecordTimeOnClicListener. Done first validates every row with check(), then turns each row's
 * item list into JSON and passes it on together with the live list. Callers set the listener and
 * fill the rows with addRecordList after construction; until then the list is empty.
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

/**
 * The view is its own click listener, so one onClick switch serves the header views by id.
 */
public class RecordTimeSetView extends FrameLayout implements View.OnClickListener{
    private FrameLayout time_title_view;
    private TextView time_cancel_item;
    private TextView title_tv;
    private TextView all_week_tv;
    private TextView time_done_item;
    private RecyclerView time_list_view;
    private Context context;
    private TimeAdapter timeAdapter;
    /**
     * The adapter receives this same instance in initView. Refills, reads through getTimeList and
     * watcher edits all act on the same beans, so the field must never be reassigned.
     */
    private List<RecordRowBean> timeList = new ArrayList<>();
    /**
     * May stay null; every call site checks before calling it.
     */
    private OnRecordTimeOnClicListener recordTimeOnClicListener;
    /**
     * Starts true, so the first all-week click sets every row to 00:00-00:00 and the second sets
     * 00:00-23:59.
     */
    private boolean isSelectedAll = true;

    /**
     * All three constructors end in initView, so the layout, list and adapter exist once any of
     * them returns.
     */
    public RecordTimeSetView(Context context) {
        super(context);
        initView(context);
    }

    public RecordTimeSetView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecordTimeSetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setRecordTimeOnClicListener(OnRecordTimeOnClicListener recordTimeOnClicListener){
        this.recordTimeOnClicListener = recordTimeOnClicListener;
    }

    /**
     * Copies into the existing list instead of assigning, because the adapter still holds that
     * reference. The argument must not be the list from getTimeList(): clear() runs first, so the
     * same instance would come out empty.
     */
    public void addRecordList(List<RecordRowBean> list){
        timeList.clear();
        timeList.addAll(list);
        // Rebinds every row, which re-reads the beans and re-attaches watchers to the new data.
        timeAdapter.notifyDataSetChanged();


    }


    private void initView(Context context){
        this.context = context;
        // Inflated without a parent, so addView gives the root FrameLayout's default layout params
        // rather than those declared on the layout root.
        View view = LayoutInflater.from(context).inflate(R.layout.record_time_set_window, null);
        addView(view);

        time_title_view = (FrameLayout) view.findViewById(R.id.time_title_view);
        time_cancel_item = (TextView) view.findViewById(R.id.time_cancel_item);
        title_tv = (TextView) view.findViewById(R.id.title_tv);
        time_done_item = (TextView) view.findViewById(R.id.time_done_item);
        time_list_view = (RecyclerView) view.findViewById(R.id.time_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        time_list_view.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Passes the shared list by reference; see timeList.
        timeAdapter = new TimeAdapter(context,timeList);
        time_list_view.setAdapter(timeAdapter);

        // Only these two views are wired to onClick here.
        time_cancel_item.setOnClickListener(this);
        time_done_item.setOnClickListener(this);

    }

    /**
     * Returns the live list. Changing its beans changes what Done sends, but rows redraw only
     * after a notify.
     */
    public List<RecordRowBean> getTimeList(){
        return timeList;
    }

    public void setTitleText(String text){
        title_tv.setText(text);
    }

    public void hideTitleView(){
        // Guards against the layout lacking that id, in which case findViewById left the field
        // null.
        if(time_title_view != null) {
            time_title_view.setVisibility(GONE);
        }
    }




    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed fall through and do nothing.
        switch (v.getId()){
            case R.id.time_cancel_item:
                if(recordTimeOnClicListener != null){
                    recordTimeOnClicListener.cancel();
                }
                break;
            case R.id.time_done_item:
                // check() returns true when some row fails and has already shown a toast, so
                // nothing is sent in that case.
                if(!check()){
                    // Example: one row whose item list holds 00:00-23:59 becomes an outer array
                    // holding one inner array with one object: starthour 0, startmin 0, endhour
                    // 23, endmin 59.
                    JSONArray timeArr = new JSONArray();
                    for(int i=0;i<timeList.size();i++){
                        JSONArray itemArr = new JSONArray();
                        // Serialises each row's item list, while check() validates each row's
                        // single time bean.
                        for(int j=0;j<timeList.get(i).getItemList().size();j++){
                            TimeItemBean itemBean = timeList.get(i).getItemList().get(j);
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("starthour",itemBean.getStarthour());
                                obj.put("endhour",itemBean.getEndhour());
                                obj.put("startmin",itemBean.getStartmin());
                                obj.put("endmin",itemBean.getEndmin());
                                itemArr.put(obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Added even when the item list is empty (giving []), so position i in the
                        // JSON always matches row i of timeList.
                        timeArr.put(itemArr);
                    }

                    LogUtil.printLog("timeArr == "+timeArr.toString());
                    if(recordTimeOnClicListener != null){
                        // Receives the live list, not a copy, plus the JSON string.
                        recordTimeOnClicListener.timeDone(timeList,timeArr.toString());
                    }
                }
                break;
            // Toggles every row between 00:00-00:00 and 00:00-23:59, choosing by isSelectedAll,
            // then flips the flag.
            case R.id.all_week_tv:
                LogUtil.printLog("isSelectedAll==========="+isSelectedAll);
                int len = timeList.size();
                if(isSelectedAll){
                    isSelectedAll = false;
                    all_week_tv.setBackgroundResource(R.drawable.record_time_set_title_bg);
                    // Only the time values are written here; the label background of each row is
                    // reset on the rebind below.
                    for(int i=0;i<len;i++){
                        RecordRowBean rowBean = timeAdapter.getTimeList().get(i);//数据

                        rowBean.getTimeItemBean().setStarthour(0);
                        rowBean.getTimeItemBean().setStartmin(0);
                        rowBean.getTimeItemBean().setEndhour(0);
                        rowBean.getTimeItemBean().setEndmin(0);

                    }

                }else {
                    isSelectedAll = true;
                    all_week_tv.setBackgroundResource(R.drawable.record_week_select_bg);
                    // Full-day range for every row.
                    for(int i=0;i<len;i++){
                        RecordRowBean rowBean = timeAdapter.getTimeList().get(i);//数据
                        rowBean.getTimeItemBean().setStarthour(0);
                        rowBean.getTimeItemBean().setStartmin(0);
                        rowBean.getTimeItemBean().setEndhour(23);
                        rowBean.getTimeItemBean().setEndmin(59);
                    }
                }
                // Needed because the beans changed without touching the EditTexts. The bind
                // removes old watchers before setText, so the redraw does not feed back into the
                // model.
                timeAdapter.notifyDataSetChanged();
                break;
        }
    }



    /**
     * Inner class, so its rows can use the outer getWeekStr for labels.
     */
    class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.TimeViewHolder>{
        private LayoutInflater inflater;
        /**
         * The outer view's list, not a copy.
         */
        private List<RecordRowBean> timeList;
        private Context context;

        public TimeAdapter(Context context, List<RecordRowBean> timeList) {
            this.timeList = timeList;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public List<RecordRowBean> getTimeList(){
            return timeList;
        }

        @Override
        public TimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the RecyclerView as parent for its layout params, but not attached;
            // the RecyclerView attaches it itself.
            View view = inflater.inflate(R.layout.record_time_set_item_item, parent, false);
            return new TimeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TimeViewHolder holder, int position) {
            RecordRowBean rowBean = timeList.get(position);//数据

            // The row's index selects its label from a string array; see getWeekStr.
            holder.week_tv.setText(getWeekStr(rowBean.getIndex()));
            // The watchers of the holder's previous bind come off first, so neither the setText
            // calls below nor later typing write into the day that the row showed before.
            holder.start_hour.removeTextChangedListener(holder.start_hour_watcher);
            holder.start_min.removeTextChangedListener(holder.start_min_watcher);
            holder.end_hour.removeTextChangedListener(holder.end_hour_watcher);
            holder.end_min.removeTextChangedListener(holder.end_min_watcher);
            // With a null time bean only the label is set; no watchers or label click listener are
            // attached for that bind.
            if(rowBean.getTimeItemBean() != null) {
                if (rowBean.getTimeItemBean().isSelected()) {
                    holder.week_tv.setBackgroundResource(R.drawable.record_week_select_bg);
                } else {
                    holder.week_tv.setBackgroundResource(R.drawable.record_time_set_title_bg);
                }
                holder.start_hour.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getStarthour()));
                holder.start_min.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getStartmin()));
                holder.end_hour.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getEndhour()));
                holder.end_min.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getEndmin()));

                // Each watcher captures this row's bean and holder. It writes edits straight into
                // the bean held in timeList. The holder keeps it, to take it off at its next bind.
                holder.start_hour.addTextChangedListener(holder.start_hour_watcher = new TimeTextWatcher(rowBean,R.id.start_hour,holder));
                holder.start_min.addTextChangedListener(holder.start_min_watcher = new TimeTextWatcher(rowBean,R.id.start_min,holder));
                holder.end_hour.addTextChangedListener(holder.end_hour_watcher = new TimeTextWatcher(rowBean,R.id.end_hour,holder));
                holder.end_min.addTextChangedListener(holder.end_min_watcher = new TimeTextWatcher(rowBean,R.id.end_min,holder));
                // A view holds one click listener, so this replaces the one from the holder's
                // previous bind.
                holder.week_tv.setOnClickListener(new WeekClickListener(rowBean,holder));
            }
        }

        @Override
        public int getItemCount() {
            // Row count is the shared list's size.
            return timeList.size();
        }

        /**
         * Caches the row's views and the four watchers last attached, so the next bind can detach
         * exactly those.
         */
        class TimeViewHolder extends RecyclerView.ViewHolder {
            TextView week_tv;
            EditText start_hour;
            EditText start_min;
            EditText end_hour;
            EditText end_min;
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


        /**
         * Only afterTextChanged is overridden here; it validates one field and stores it in the
         * bean.
         */
        class TimeTextWatcher extends BaseTextWatcher{
            private RecordRowBean rowBean;
            /**
             * The EditText's view id, compared against R.id constants to pick which bean field to
             * write.
             */
            private int id;
            private TimeViewHolder holder;


            public TimeTextWatcher(RecordRowBean rowBean, int id, TimeViewHolder holder) {
                this.rowBean = rowBean;
                this.id = id;
                this.holder = holder;
            }

            @Override
            public void afterTextChanged(Editable s) {
                String txt = s.toString();
                // Empty text returns at once without touching the model or running the cross-field
                // check. This includes the setText("") of each rejection below, which re-enters
                // this watcher.
                if(!TextUtils.isEmpty(txt)){
                    if(id == R.id.start_hour){
                        // A non-numeric entry is cleared and dropped; the bean keeps its previous
                        // value.
                        if(!CommonUtils.isNumeric(txt)){
                            ToastUtils.showToast(context,"请输入数字0-9");
                            holder.start_hour.setText("");
                            return;
                        }else {
                            // Only the upper bound is checked. For example, typing 7 stores 7,
                            // while 24 shows the hour toast and clears the field.
                            int startHour = Integer.parseInt(txt);
                            if(startHour > 23){
                                ToastUtils.showToast(context,context.getResources().getString(R.string.hour_to_big_toast));
                                holder.start_hour.setText("");
                                return;
                            }
                            // Stored before the cross-field check, so an inverted range is still
                            // kept in the model.
                            rowBean.getTimeItemBean().setStarthour(startHour);
                        }
                    }else if(id == R.id.start_min){
                        if(!CommonUtils.isNumeric(txt)){
                            ToastUtils.showToast(context,"请输入数字0-9");
                            holder.start_min.setText("");
                            return;
                        }else {
                            // Same flow as hours, with 59 as the limit.
                            int startMin = Integer.parseInt(txt);
                            if(startMin > 59){
                                ToastUtils.showToast(context,context.getResources().getString(R.string.min_to_big_toast));
                                holder.start_min.setText("");
                                return;
                            }
                            rowBean.getTimeItemBean().setStartmin(startMin);
                        }
                    }else if(id == R.id.end_hour){
                        if(!CommonUtils.isNumeric(txt)){
                            ToastUtils.showToast(context,"请输入数字0-9");
                            holder.end_hour.setText("");
                            return;
                        }else {
                            // Same hour rule as the start hour.
                            int endHour = Integer.parseInt(txt);
                            if(endHour > 23){
                                ToastUtils.showToast(context,context.getResources().getString(R.string.hour_to_big_toast));
                                holder.end_hour.setText("");
                                return;
                            }
                            rowBean.getTimeItemBean().setEndhour(endHour);
                        }
                    }else if(id == R.id.end_min){
                        if(!CommonUtils.isNumeric(txt)){
                            ToastUtils.showToast(context,"请输入数字0-9");
                            holder.end_min.setText("");
                            return;
                        }else {
                            // Same minute rule as the start minute.
                            int endMin = Integer.parseInt(txt);
                            if(endMin > 59){
                                ToastUtils.showToast(context,context.getResources().getString(R.string.min_to_big_toast));
                                holder.end_min.setText("");
                                return;
                            }
                            rowBean.getTimeItemBean().setEndmin(endMin);
                        }
                    }

                    // The cross-field check reads the model, which holds every accepted field and
                    // keeps the last value of a field that was cleared, as Done will send it.
                    int startHour = rowBean.getTimeItemBean().getStarthour();
                    int endHour = rowBean.getTimeItemBean().getEndhour();
                    int startMin = rowBean.getTimeItemBean().getStartmin();
                    int endMin = rowBean.getTimeItemBean().getEndmin();

                    // The end must not be earlier than the start. 09:00-08:00 toasts; an equal start
                    // and end such as 00:00-00:00, a day off, passes. A rejected pair only shows a
                    // toast: the model has already taken the new value, and check() catches it on
                    // Done.
                    if(startHour > endHour){
                        ToastUtils.showToast(context,context.getResources().getString(R.string.end_less_start_toast));
                    } else if(startHour == endHour && startMin > endMin){
                        ToastUtils.showToast(context,context.getResources().getString(R.string.end_less_start_toast));
                    }else {

                        // Only the exact full day 00:00-23:59 gets the selected background. Any
                        // other valid range, including 00:00-00:00, gets the plain one. Only the
                        // label background changes here.
                        if(startHour == 0 && startMin == 0 && endHour == 23 && endMin == 59){
                            holder.week_tv.setBackgroundResource(R.drawable.record_week_select_bg);
                        }else {
                            holder.week_tv.setBackgroundResource(R.drawable.record_time_set_title_bg);
                        }
                    }


                }
            }
        }

        /**
         * Flips one row between the full day and 00:00-00:00. The bean's isSelected decides the
         * direction, and the row's label and fields are updated in place.
         */
        class WeekClickListener implements View.OnClickListener{
            private RecordRowBean rowBean;
            private TimeViewHolder holder;

            public WeekClickListener(RecordRowBean rowBean, TimeViewHolder holder) {
                this.rowBean = rowBean;
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {

                    LogUtil.printLog(rowBean.getTimeItemBean().getStarthour()+":"+rowBean.getTimeItemBean().getStartmin()+" and end "+
                            rowBean.getTimeItemBean().getEndhour()+":"+rowBean.getTimeItemBean().getEndmin());
                    // The bean is written before the fields. So when each setText fires that
                    // field's watcher, the watcher re-stores the same value and its cross-field
                    // check already sees the final, valid range, and no toast appears.
                    if (!rowBean.getTimeItemBean().isSelected()) {
                        LogUtil.printLog("++++++++++++++isSelected++++++++++ false");
                        holder.week_tv.setBackgroundResource(R.drawable.record_week_select_bg);

                        rowBean.getTimeItemBean().setStarthour(0);
                        rowBean.getTimeItemBean().setStartmin(0);
                        rowBean.getTimeItemBean().setEndhour(23);
                        rowBean.getTimeItemBean().setEndmin(59);

                        holder.start_hour.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getStarthour()));
                        holder.start_min.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getStartmin()));
                        holder.end_hour.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getEndhour()));
                        holder.end_min.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getEndmin()));
                    } else {
                        LogUtil.printLog("++++++++++++++isSelected++++++++++ true");
                        holder.week_tv.setBackgroundResource(R.drawable.record_time_set_title_bg);

                        rowBean.getTimeItemBean().setStarthour(0);
                        rowBean.getTimeItemBean().setStartmin(0);
                        rowBean.getTimeItemBean().setEndhour(0);
                        rowBean.getTimeItemBean().setEndmin(0);

                        holder.start_hour.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getStarthour()));
                        holder.start_min.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getStartmin()));
                        holder.end_hour.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getEndhour()));
                        holder.end_min.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getEndmin()));

                    }

            }
        }

    }

    /**
     * Returns true on the first failing row, after a toast prefixed with that row's label. Returns
     * false when all rows pass or the list is empty. Example: 08:30-08:15 has equal hours and 30 >
     * 15, so it fails.
     */
    private boolean check(){
        int len = timeAdapter.getTimeList().size();
        for(int i=0;i<len;i++){
            RecordRowBean rowBean = timeAdapter.getTimeList().get(i);//数据

            int startHour = rowBean.getTimeItemBean().getStarthour();
            int startMin = rowBean.getTimeItemBean().getStartmin();
            int endHour = rowBean.getTimeItemBean().getEndhour();
            int endMin = rowBean.getTimeItemBean().getEndmin();
            // Same rule as the per-field watcher: the end must not be earlier than the start.
            if(startHour > endHour){
                ToastUtils.showToast(context,getWeekStr(rowBean.getIndex())+":"+context.getResources().getString(R.string.end_less_start_toast));
                return true;
            } else if(startHour == endHour && startMin > endMin){
                ToastUtils.showToast(context,getWeekStr(rowBean.getIndex())+":"+context.getResources().getString(R.string.end_less_start_toast));
                return true;
            }
        }

        return false;

    }

    /**
     * Shows the all-week view as selected only when every row's bean reports isSelected, and syncs
     * isSelectedAll so the next all-week click goes the other way. An empty list counts as all
     * selected.
     */
    private void showWeekAllStatus(){
        boolean isAll = true;
        int len = timeAdapter.getTimeList().size();
        for(int i=0;i<len;i++) {
            RecordRowBean rowBean = timeList.get(i);//数据
            if (!rowBean.getTimeItemBean().isSelected()) {
                isAll = false;
            }
        }
        LogUtil.printLog("isAll--------------"+isAll);
        if(isAll){
            all_week_tv.setBackgroundResource(R.drawable.record_week_select_bg);
        }else {
            all_week_tv.setBackgroundResource(R.drawable.record_time_set_title_bg);
        }
        isSelectedAll = isAll;
    }

    /**
     * The index must be within the string array's bounds. The array is loaded from resources on
     * each call.
     */
    private String getWeekStr(int index){
        String[] week = context.getResources().getStringArray(R.array.week_zh_lable);
        return week[index];
    }
    /**
     * cancel follows a tap on the cancel view. timeDone follows Done only after check() passes,
     * with the live list and the JSON described in onClick.
     */
    public interface OnRecordTimeOnClicListener{
        public void cancel();
        public void timeDone(List<RecordRowBean> timeList,String timeJson);
    }
}

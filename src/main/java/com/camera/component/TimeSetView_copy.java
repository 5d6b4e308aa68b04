/*
 * A FrameLayout that shows a vertical list of RecordRowBean rows. Each row shows a weekday label
 * taken from a string array by the row's index, plus start and end times, each built from an hour
 * and a minute formatted by CommonUtils.formatNum and joined with " : ". Callers pass rows through
 * addTimeList. The view and its inner adapter hold the same list object, so changes to that list
 * reach the adapter once it is notified.
 */
package com.camera.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentevex.R;
import com.camera.bean.RecordRowBean;
import com.camera.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class TimeSetView_copy extends FrameLayout {
    private Context context;

    private RecyclerView time_set_list_view;
    private TimeSetAdapter timeSetAdapter;

    /**
     * Shared by reference with TimeSetAdapter. It must be changed in place, never reassigned, or
     * the adapter keeps showing the old list.
     */
    private List<RecordRowBean> timeList = new ArrayList<>();

    public TimeSetView_copy(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public TimeSetView_copy(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TimeSetView_copy(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Replaces every row with the contents of list; an empty list clears the view and a null list
     * throws at addAll. The adapter is never null here because every constructor runs initView.
     */
    public void addTimeList(List<RecordRowBean> list) {
        timeList.clear();
        timeList.addAll(list);
        timeSetAdapter.notifyDataSetChanged();
    }

    private void initView(Context context) {
        this.context = context;
        // Inflating with a null parent ignores the layout_ attributes on the layout's root
        // element, so the child takes FrameLayout's default params when it is added.
        View view = LayoutInflater.from(context).inflate(R.layout.time_set_view, null);
        this.addView(view);
        time_set_list_view = (RecyclerView) view.findViewById(R.id.time_set_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        time_set_list_view.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        timeSetAdapter = new TimeSetAdapter(context, timeList);
        time_set_list_view.setAdapter(timeSetAdapter);
    }

    /**
     * index must fall within the week_zh_lable array, or this throws
     * ArrayIndexOutOfBoundsException. The array is reloaded from resources on each call, once per
     * bound row.
     */
    private String getWeekZhStr(int index) {
        String[] week = context.getResources().getStringArray(R.array.week_zh_lable);
        return week[index];
    }

    class TimeSetViewHolder extends RecyclerView.ViewHolder {
        View time_set_layout;
        TextView week_cn_tv;
        TextView start_time;
        TextView end_time;

        public TimeSetViewHolder(View itemView) {
            super(itemView);
            time_set_layout = itemView.findViewById(R.id.time_set_layout);
            week_cn_tv = (TextView) itemView.findViewById(R.id.week_cn_tv);
            start_time = (TextView) itemView.findViewById(R.id.start_time);
            end_time = (TextView) itemView.findViewById(R.id.end_time);
        }
    }

    /**
     * Row views come from time_set_item_item. The item count is read live from the shared list, so
     * it tracks addTimeList after notifyDataSetChanged.
     */
    class TimeSetAdapter extends RecyclerView.Adapter<TimeSetViewHolder>{

        private List<RecordRowBean> timeList;
        private LayoutInflater inflater;
        private Context context;

        public TimeSetAdapter(Context context, List<RecordRowBean> timeList) {
            this.timeList = timeList;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public List<RecordRowBean> getTimeList() {
            return timeList;
        }

        @Override
        public TimeSetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.time_set_item_item, parent, false);
            return new TimeSetViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TimeSetViewHolder holder, int position) {
            RecordRowBean rowBean = timeList.get(position);
            holder.week_cn_tv.setText(getWeekZhStr(rowBean.getIndex()));
            // For a row starting at 8 hours and 5 minutes, this shows formatNum(8) + " : " +
            // formatNum(5).
            holder.start_time.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getStarthour()) + " : " + CommonUtils.formatNum(rowBean.getTimeItemBean().getStartmin()));
            holder.end_time.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getEndhour()) + " : " + CommonUtils.formatNum(rowBean.getTimeItemBean().getEndmin()));
        }

        @Override
        public int getItemCount() {
            return timeList.size();
        }
    }
}

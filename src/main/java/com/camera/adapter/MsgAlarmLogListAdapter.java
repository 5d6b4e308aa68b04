/*
 * Shows alarm log entries in a RecyclerView with a date header, thumbnail, time and alarm-type
 * text, plus two action icons: one to view the picture and one to view the recording. Both icons
 * share one listener class, which tells them apart by view ID and passes type 0 for the picture or
 * 1 for the recording to the callback. The picture icon appears only when a file exists at the
 * message's local path.
 */
package com.camera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentevex.R;
import com.renretia.camManager.MessageBean;
import com.renretia.util.FileUtil;
import com.camera.bean.Contants;
import com.camera.utils.MsgImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MsgAlarmLogListAdapter extends RecyclerView.Adapter<MsgAlarmLogListAdapter.MsgAlarmLogViewHolder> {
    private Context mContext;
    private LayoutInflater inflater;
    private List<MessageBean> mDatas;
    private MsgImageLoader imageLoader;
    private OnAlarmLogClickListener onAlarmClickListener;
    /**
     * Formats the time of day only, using the default locale and time zone. A single instance
     * serves every bind, and RecyclerView binds on the main thread.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

    public MsgAlarmLogListAdapter(Context context, List<MessageBean> datas, OnAlarmLogClickListener onAlarmClickListener) {
        mContext = context;
        mDatas = datas;
        inflater = LayoutInflater.from(mContext);
        imageLoader = MsgImageLoader.getInstance();
        this.onAlarmClickListener = onAlarmClickListener;
    }

    @Override
    public MsgAlarmLogViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.msg_alarm_log_list_item,viewGroup,false);
        return new MsgAlarmLogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MsgAlarmLogViewHolder viewHolder, int position) {
        MessageBean msgBean = mDatas.get(position);
        // Both branches run so a recycled holder does not keep the previous row's header
        // visibility.
        if (TextUtils.isEmpty(msgBean.getDate())) {
            viewHolder.time_view.setVisibility(View.GONE);
        } else {
            viewHolder.time_view.setVisibility(View.VISIBLE);
        }
        viewHolder.date_item.setText(msgBean.getDate());
        imageLoader.loadImage(msgBean.getLocalPath(), viewHolder.img_item);
        String timeStr = format.format(new Date(msgBean.getTime()));
        viewHolder.time_item.setText(timeStr);
        String msgStr = Contants.getAlarmMsgForType(mContext, msgBean.getAlarmType());
        viewHolder.msg_item.setText(msgStr);

        // Both icons get the same listener class. Which action is meant is decided at click time
        // from the view's ID, not at bind time.
        viewHolder.see_img_item.setOnClickListener(new OnClickPictureListener(msgBean, position));
        viewHolder.see_record_item.setOnClickListener(new OnClickPictureListener(msgBean, position));
        // The file check runs on every bind, so the picture icon matches the file's presence when
        // the row is shown and disappears once the file is gone.
        if (FileUtil.isFileExists(msgBean.getLocalPath()))
            viewHolder.see_img_item.setVisibility(View.VISIBLE);
        else viewHolder.see_img_item.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class MsgAlarmLogViewHolder extends RecyclerView.ViewHolder {
        LinearLayout time_view;
        TextView date_item, time_item;
        View img_item;
        TextView msg_item;
        View item_view;
        ImageView see_img_item, see_record_item;
        public MsgAlarmLogViewHolder(View itemView) {
            super(itemView);
            time_view = (LinearLayout) itemView.findViewById(R.id.time_view);
            date_item = (TextView) itemView.findViewById(R.id.date_item);
            time_item = (TextView) itemView.findViewById(R.id.time_item);
            img_item = itemView.findViewById(R.id.img_item);
            msg_item = (TextView) itemView.findViewById(R.id.msg_item);
            item_view = itemView.findViewById(R.id.item_view);
            see_img_item = (ImageView) itemView.findViewById(R.id.see_img_item);
            see_record_item = (ImageView) itemView.findViewById(R.id.see_record_item);
        }
    }

    private class OnClickPictureListener implements View.OnClickListener {
        MessageBean msgBean;
        int position;
        public OnClickPictureListener(MessageBean msgBean, int position){
            this.msgBean = msgBean;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Defaults to 0, and only the recording icon's ID changes it. A tap on see_record_item
            // reports type 1, and a tap on see_img_item reports type 0.
            int type = 0;
            if (view.getId() == R.id.see_img_item) {
                type = 0;
            } else if (view.getId() == R.id.see_record_item) {
                type = 1;
            }
            if (onAlarmClickListener!=null)
                onAlarmClickListener.onAlarmItemClick(msgBean, position, type);
        }
    }

    /**
     * Implemented by the caller. The position is the row index captured at bind time.
     */
    public interface OnAlarmLogClickListener{
        /**
         * @param type 0 动态图片，1回播录象
         */
        public void onAlarmItemClick(MessageBean msgBean, int position, int type);
    }
}

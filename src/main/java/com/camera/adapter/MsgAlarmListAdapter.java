/*
 * Shows alarm messages in a RecyclerView. Each row has an optional date header, a thumbnail loaded
 * from the message's local path, a time, and a text chosen by alarm type. A shared isDelete flag
 * puts every row into selection mode, which shows a checkbox tied to the message's selected flag.
 * A long press on the image or the row vibrates, turns selection mode on, selects that message,
 * redraws all rows, then notifies the listener; a plain tap on the image reports the message and
 * its position. Checkbox changes write straight into the message beans, so the caller's list holds
 * the selection.
 */
package com.camera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentevex.R;
import com.renretia.camManager.MessageBean;
import com.camera.bean.Contants;
import com.camera.utils.CommonUtils;
import com.camera.utils.MsgImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MsgAlarmListAdapter extends RecyclerView.Adapter<MsgAlarmListAdapter.MsgAlarmViewHolder> {
    private Context mContext;
    private LayoutInflater inflater;
    private List<MessageBean> mDatas;
    private MsgImageLoader imageLoader;
    private OnAlarmClickListener onAlarmClickListener;
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
    /**
     * Applies to all rows at once. It is set by setDelete or by any long press, and only setDelete
     * can clear it.
     */
    private boolean isDelete = false;

    public MsgAlarmListAdapter(Context context, List<MessageBean> datas, OnAlarmClickListener onAlarmClickListener) {
        mContext = context;
        mDatas = datas;
        inflater = LayoutInflater.from(mContext);
        imageLoader = MsgImageLoader.getInstance();
        this.onAlarmClickListener = onAlarmClickListener;
    }

    /**
     * Only stores the flag; visible rows show or hide their checkboxes after the caller triggers a
     * rebind, for example with notifyDataSetChanged.
     */
    public void setDelete(boolean isDelete){
        this.isDelete = isDelete;
    }

    @Override
    public MsgAlarmViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.msg_alarm_list_item,viewGroup,false);
        return new MsgAlarmViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MsgAlarmViewHolder viewHolder, int position) {
        MessageBean msgBean = mDatas.get(position);
        // The header is hidden for a null or empty date and shown otherwise. Both branches run so
        // a recycled holder does not keep the previous row's header visibility.
        if (TextUtils.isEmpty(msgBean.getDate())) {
            viewHolder.time_view.setVisibility(View.GONE);
        } else {
            viewHolder.time_view.setVisibility(View.VISIBLE);
        }
        if (isDelete) {
            viewHolder.selected_cb.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selected_cb.setVisibility(View.GONE);
        }
        viewHolder.date_item.setText(msgBean.getDate());
        imageLoader.loadImage(msgBean.getLocalPath(), viewHolder.img_item);
        // getTime is read as milliseconds since the epoch, and only hours, minutes and seconds are
        // shown. A time one hour and thirty seconds past local midnight shows 01:00:30.
        String timeStr = format.format(new Date(msgBean.getTime()));
        viewHolder.time_item.setText(timeStr);
        String msgStr = Contants.getAlarmMsgForType(mContext, msgBean.getAlarmType());
        viewHolder.msg_item.setText(msgStr);
        // detach the recycled holder's listener so setChecked does not update the previous bean
        viewHolder.selected_cb.setOnCheckedChangeListener(null);
        viewHolder.selected_cb.setChecked(msgBean.isSelected());

        // Each bind attaches fresh listeners bound to this row's bean and position, replacing the
        // ones left from the holder's previous row.
        viewHolder.img_item.setOnClickListener(new OnClickPictureListener(msgBean, position));
        viewHolder.img_item.setOnLongClickListener(new LongClickListener(msgBean, position));
        // Both the thumbnail and the whole row start selection mode on a long press.
        viewHolder.item_view.setOnLongClickListener(new LongClickListener(msgBean, position));
        viewHolder.selected_cb.setOnCheckedChangeListener(new OnCheckListener(msgBean));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class MsgAlarmViewHolder extends RecyclerView.ViewHolder {
        LinearLayout time_view;
        TextView date_item, time_item;
        View img_item;
        TextView msg_item;
        View item_view;
        CheckBox selected_cb;

        public MsgAlarmViewHolder(View itemView) {
            super(itemView);
            time_view = (LinearLayout) itemView.findViewById(R.id.time_view);
            date_item = (TextView) itemView.findViewById(R.id.date_item);
            time_item = (TextView) itemView.findViewById(R.id.time_item);
            img_item = itemView.findViewById(R.id.img_item);
            msg_item = (TextView) itemView.findViewById(R.id.msg_item);
            item_view = itemView.findViewById(R.id.item_view);
            selected_cb = (CheckBox) itemView.findViewById(R.id.selected_cb);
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
            if (onAlarmClickListener!=null)
                onAlarmClickListener.onItemClick(msgBean, position);
        }
    }

    private class LongClickListener implements View.OnLongClickListener {
        MessageBean msgBean;
        int position;
        public LongClickListener(MessageBean msgBean, int position){
            this.msgBean = msgBean;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View view) {
            // Vibration, the mode flag, the selection and the redraw all happen before the
            // listener runs, so the listener sees the message already selected and selection mode
            // on.
            CommonUtils.virbate(mContext);
            isDelete = true;
            msgBean.setSelected(true);
            // A full redraw is needed because turning isDelete on changes checkbox visibility on
            // every row, not just the pressed one.
            notifyDataSetChanged();
            if (onAlarmClickListener!=null)
                onAlarmClickListener.onLongClick(msgBean, position);
            // The long press is consumed, so releasing it does not also count as a click.
            return true;
        }
    }

    private class OnCheckListener implements CompoundButton.OnCheckedChangeListener {
        MessageBean msgBean;
        public OnCheckListener(MessageBean msgBean){
            this.msgBean = msgBean;
        }
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
            // Writes only to the bean. The row is not rebound because the checkbox already shows
            // the new state.
            msgBean.setSelected(isCheck);
        }
    }

    /**
     * onItemClick comes only from a tap on the thumbnail. onLongClick comes after the adapter has
     * already entered selection mode and selected the message.
     */
    public interface OnAlarmClickListener{
        public void onItemClick(MessageBean msgBean, int position);
        public void onLongClick(MessageBean msgBean, int position);
    }
}

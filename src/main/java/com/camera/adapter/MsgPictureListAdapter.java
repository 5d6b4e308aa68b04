/*
 * Binds locally saved picture messages to RecyclerView rows. Each row shows an optional date
 * header, an HH:mm time, the picture loaded from the bean's local path and a selection check box.
 * onBindViewHolder reads one MessageBean per row and attaches new listeners carrying that bean and
 * position. Taps go to the OnPictureClickListener, while a long press first enters delete mode for
 * the whole list. The shared isDelete flag decides check box visibility on each bind, and each
 * bean's selected flag is what the check boxes restore and update.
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
import com.camera.utils.CommonUtils;
import com.camera.utils.MsgImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MsgPictureListAdapter extends RecyclerView.Adapter<MsgPictureListAdapter.MsgPicViewHolder> {

    private Context mContext;
    /**
     * Kept by reference, not copied, so entries the caller adds or removes show up only after the
     * adapter is notified.
     */
    private List<MessageBean> mDatas;
    private LayoutInflater inflater;

    private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    private MsgImageLoader imageLoader;

    /**
     * Read on every bind to show or hide the check boxes; it is turned on by setDelete(true) or by
     * any long press.
     */
    private boolean isDelete = false;

    private OnPictureClickListener onPictureClickListener;

    public MsgPictureListAdapter(Context context, List<MessageBean> datas, OnPictureClickListener onPictureClickListener) {
        mContext = context;
        mDatas = datas;
        inflater = LayoutInflater.from(mContext);

        imageLoader = MsgImageLoader.getInstance();
        this.onPictureClickListener = onPictureClickListener;
    }

    /**
     * Stores the flag without refreshing; visible rows change only after the caller triggers a
     * rebind.
     */
    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    @Override
    public MsgPicViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = inflater.inflate(R.layout.msg_picture_list_item, viewGroup, false);
        return new MsgPicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MsgPicViewHolder viewHolder, int position) {
        MessageBean msgBean = mDatas.get(position);

        // Rows whose bean has no date string hide the header, and the others show it with that
        // string.
        if (TextUtils.isEmpty(msgBean.getDate())) {
            viewHolder.time_view.setVisibility(View.GONE);
        } else {
            viewHolder.time_view.setVisibility(View.VISIBLE);
        }

        // Both branches set visibility because a recycled holder may still be showing the previous
        // row's check box state.
        if (isDelete) {
            viewHolder.selected_cb.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selected_cb.setVisibility(View.GONE);
        }
        viewHolder.date_item.setText(msgBean.getDate());
        // The loader receives the file path and the row's LinearLayout; loading and display of the
        // picture are left to MsgImageLoader.
        imageLoader.loadImage(msgBean.getLocalPath(), viewHolder.img_item);
        // getTime is taken as epoch milliseconds and shown as hour and minute in the default time
        // zone, for example "09:30".
        String time = format.format(new Date(msgBean.getTime()));
        viewHolder.time_item.setText(time);
        // Listeners are recreated per bind so each captures this row's bean and position rather
        // than an earlier one.
        viewHolder.img_item.setOnClickListener(new OnClickPictureListener(msgBean, position));
        viewHolder.img_item.setOnLongClickListener(new LongClickListener(msgBean, position));
        viewHolder.item_view.setOnLongClickListener(new LongClickListener(msgBean, position));

        // detach the recycled holder's listener so setChecked does not update the previous bean
        viewHolder.selected_cb.setOnCheckedChangeListener(null);
        viewHolder.selected_cb.setChecked(msgBean.isSelected());
        viewHolder.selected_cb.setOnCheckedChangeListener(new OnCheckListener(msgBean));

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    /**
     * Caches the child views of one inflated row; img_item is cast to LinearLayout, so the layout
     * must declare that id as one.
     */
    class MsgPicViewHolder extends RecyclerView.ViewHolder {
        LinearLayout time_view, img_item;
        TextView date_item, time_item;
        View item_view;
        CheckBox selected_cb;

        public MsgPicViewHolder(View view) {
            super(view);
            time_view = (LinearLayout) view.findViewById(R.id.time_view);
            date_item = (TextView) view.findViewById(R.id.date_item);
            time_item = (TextView) view.findViewById(R.id.time_item);
            img_item = (LinearLayout) view.findViewById(R.id.img_item);
            item_view = view.findViewById(R.id.item_view);
            selected_cb = (CheckBox) view.findViewById(R.id.selected_cb);
        }

    }

    /**
     * Passes a picture tap with the bean and its bind-time position to the outside listener, if
     * one was given.
     */
    private class OnClickPictureListener implements View.OnClickListener {
        MessageBean msgBean;
        int position;

        public OnClickPictureListener(MessageBean msgBean, int position) {
            this.msgBean = msgBean;
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            if (onPictureClickListener != null) {
                onPictureClickListener.onItemClick(msgBean, position);
            }
        }
    }

    private class LongClickListener implements View.OnLongClickListener {
        MessageBean msgBean;
        int position;

        public LongClickListener(MessageBean msgBean, int position) {
            this.msgBean = msgBean;
            this.position = position;
        }

        /**
         * The bean is selected and delete mode set before notifyDataSetChanged, so the rebind
         * shows every check box with this one already checked. Returning true keeps the long press
         * from also being handled as a click.
         */
        @Override
        public boolean onLongClick(View v) {
            CommonUtils.virbate(mContext);
            isDelete = true;
            msgBean.setSelected(true);
            notifyDataSetChanged();
            if (onPictureClickListener != null) {
                onPictureClickListener.onLongClick(msgBean, position);
            }
            // The long press is consumed, so releasing it does not also count as a click.
            return true;
        }
    }

    /**
     * Stores the check state in the bean itself, so it survives recycling and is read back by the
     * next bind.
     */
    private class OnCheckListener implements CompoundButton.OnCheckedChangeListener {
        MessageBean msgBean;

        public OnCheckListener(MessageBean msgBean) {
            this.msgBean = msgBean;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            msgBean.setSelected(isChecked);
        }
    }

    /**
     * Callbacks receive the bean and the position it held when its row was bound.
     */
    public interface OnPictureClickListener {
        public void onItemClick(MessageBean msgBean, int position);

        public void onLongClick(MessageBean msgBean, int position);
    }

}

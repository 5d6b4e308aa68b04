/*
 * Binds locally stored video messages to RecyclerView rows. Each row shows an optional date
 * header, an HH:mm time, a thumbnail or placeholder, a type label and a selection check box.
 * onBindViewHolder reads one MessageBean per row and attaches new listeners that carry that bean
 * and its position. Taps go straight to the OnLocalClickListener, while a long press also switches
 * the whole adapter into delete mode. The isDelete flag is shared by every row and takes effect
 * only when rows are bound again; each bean's selected flag is the state the check boxes both read
 * and write.
 */
package com.camera.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentevex.R;
import com.renretia.camManager.MessageBean;
import com.camera.utils.CommonUtils;
import com.camera.utils.MsgImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MsgLocalListAdapter extends RecyclerView.Adapter<MsgLocalListAdapter.MsgLocalViewHolder> {

    private Context mContext;
    /**
     * Holds the caller's list by reference rather than a copy, and getItemCount and
     * onBindViewHolder read it directly, so the caller must notify the adapter after adding or
     * removing entries.
     */
    private List<MessageBean> mDatas;
    private LayoutInflater inflater;

    /**
     * Renders only hour and minute in the device's default time zone; the row's date text comes
     * from the bean's own date string instead.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    private MsgImageLoader imageLoader;

    /**
     * When true, every row bound afterwards shows its check box; it is set through setDelete or by
     * a long press on any row.
     */
    private boolean isDelete = false;

    private OnLocalClickListener onLocalClickListener;

    public MsgLocalListAdapter(Context context, List<MessageBean> datas, OnLocalClickListener onLocalClickListener) {
        mContext = context;
        mDatas = datas;
        inflater = LayoutInflater.from(mContext);

        imageLoader = MsgImageLoader.getInstance();
        this.onLocalClickListener = onLocalClickListener;

    }

    /**
     * Only stores the flag: rows already on screen keep their check box visibility until they are
     * bound again, so a refresh such as notifyDataSetChanged has to follow this call.
     */
    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    @Override
    public MsgLocalViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = inflater.inflate(R.layout.msg_local_list_item, viewGroup, false);
        return new MsgLocalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MsgLocalViewHolder viewHolder, int position) {
        // position must lie within mDatas, which holds while getItemCount reports the size of this
        // same list.
        MessageBean msgBean = mDatas.get(position);

        // A null or empty date hides the header, so the header appears only on rows whose bean
        // carries a date string.
        if (TextUtils.isEmpty(msgBean.getDate())) {
            viewHolder.time_view.setVisibility(View.GONE);
        } else {
            viewHolder.time_view.setVisibility(View.VISIBLE);
        }

        // Visibility is set in both branches because a recycled holder may still carry the other
        // state from an earlier row.
        if (isDelete) {
            viewHolder.selected_cb.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selected_cb.setVisibility(View.GONE);
        }
        viewHolder.date_item.setText(msgBean.getDate());
        // When the thumbnail is null, a recycled row drops the last row's picture and shows the
        // placeholder again.
        if (msgBean.getThumbnailBitmap() != null) {
            BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(),
                    msgBean.getThumbnailBitmap());
            viewHolder.img_item.setBackgroundDrawable(drawable);
            viewHolder.snapshot_bg.setVisibility(View.GONE);
        } else {
            viewHolder.img_item.setBackgroundDrawable(null);
            viewHolder.snapshot_bg.setVisibility(View.VISIBLE);
        }
        // Only the exact message "tf_download" picks the download label; a null, empty or any
        // other message falls back to the local video label.
        if (TextUtils.isEmpty(msgBean.getMessage())) {
            viewHolder.video_type_tv.setText(mContext.getResources().getString(R.string.msg_loacal_video_type));
        } else {
            if (msgBean.getMessage().equals("tf_download")) {
                viewHolder.video_type_tv.setText(mContext.getResources().getString(R.string.msg_tf_download_video_type));
            } else {
                viewHolder.video_type_tv.setText(mContext.getResources().getString(R.string.msg_loacal_video_type));
            }
        }
        // getTime is read as epoch milliseconds; an entry made at 14:07 local time renders as
        // "14:07".
        String time = format.format(new Date(msgBean.getTime()));
        viewHolder.time_item.setText(time);
        // New listeners are created on every bind so they hold this row's bean and position rather
        // than those of whatever the recycled holder showed before.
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
     * Looks up the row's child views once per inflated layout, so later binds reuse them without
     * further searches.
     */
    class MsgLocalViewHolder extends RecyclerView.ViewHolder {
        LinearLayout time_view;
        TextView date_item, time_item, video_type_tv;
        View img_item, item_view;
        CheckBox selected_cb;
        ImageView snapshot_bg;

        public MsgLocalViewHolder(View view) {
            super(view);
            time_view = (LinearLayout) view.findViewById(R.id.time_view);
            date_item = (TextView) view.findViewById(R.id.date_item);
            time_item = (TextView) view.findViewById(R.id.time_item);
            img_item = view.findViewById(R.id.img_item);
            snapshot_bg = (ImageView) view.findViewById(R.id.snapshot_bg);
            item_view = view.findViewById(R.id.item_view);
            selected_cb = (CheckBox) view.findViewById(R.id.selected_cb);
            video_type_tv = (TextView) view.findViewById(R.id.video_type_tv);
        }

    }

    /**
     * Forwards a thumbnail tap with the bean and its bind-time position; nothing happens when no
     * outside listener was given.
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

            if (onLocalClickListener != null) {
                onLocalClickListener.onItemClick(msgBean, position);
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
         * Updates state before calling out, so by the time the outside onLongClick runs, delete
         * mode is on and this bean is selected. notifyDataSetChanged rebinds every row, which
         * shows all check boxes and checks this one from the bean's flag.
         */
        @Override
        public boolean onLongClick(View v) {
            CommonUtils.virbate(mContext);
            isDelete = true;
            msgBean.setSelected(true);
            notifyDataSetChanged();
            if (onLocalClickListener != null) {
                onLocalClickListener.onLongClick(msgBean, position);
            }
            // The long press is consumed, so releasing it does not also count as a click.
            return true;
        }
    }

    /**
     * Writes the check state straight into the bean, so the selection survives scrolling and is
     * what the next bind restores.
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
     * Both callbacks receive the bean itself and the position it had when its row was last bound.
     */
    public interface OnLocalClickListener {
        public void onItemClick(MessageBean msgBean, int position);

        public void onLongClick(MessageBean msgBean, int position);
    }

}

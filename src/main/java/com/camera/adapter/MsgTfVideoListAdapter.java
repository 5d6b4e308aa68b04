/*
 * Binds video entries to rows showing the day, the month and the HH:mm time of each entry, plus a
 * status line. The status line is either a type label or download progress text with a cancel
 * button. The bean's pos value chooses the mode: zero shows the label picked by getVideoType, and
 * any other value is turned into a percentage against getVideoSize through CommonUtils.getPrecent.
 * Row taps and cancel taps are forwarded to the OnTfClickListener with the bean and its bind-time
 * position. The adapter keeps no selection or delete state, so progress changes on screen only
 * when the caller rebinds the row.
 */
package com.camera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class MsgTfVideoListAdapter extends RecyclerView.Adapter<MsgTfVideoListAdapter.MsgLocalViewHolder> {
    private Context mContext;
    /**
     * Held by reference as passed in; after changing it, or the progress fields of its beans, the
     * caller must notify the adapter.
     */
    private List<MessageBean> mDatas;
    private LayoutInflater inflater;

    private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    /**
     * Together with format these split one timestamp into separate strings; an entry at 14:07 on 5
     * March gives "14:07", "03" and "05".
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
    private SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
    private MsgImageLoader imageLoader;

    private OnTfClickListener onTfClickListener;

    public MsgTfVideoListAdapter(Context context, List<MessageBean> datas, OnTfClickListener onTfClickListener) {
        mContext = context;
        mDatas = datas;
        inflater = LayoutInflater.from(mContext);

        imageLoader = MsgImageLoader.getInstance();
        this.onTfClickListener = onTfClickListener;
    }



    @Override
    public MsgLocalViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = inflater.inflate(R.layout.msg_tf_list_item, viewGroup, false);
        return new MsgLocalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MsgLocalViewHolder viewHolder, int position) {
        MessageBean msgBean = mDatas.get(position);

        // The shared date header is always hidden, since every row shows its own day and month
        // instead.
        viewHolder.time_view.setVisibility(View.GONE);
        // All three strings come from the same getTime value read as epoch milliseconds in the
        // default time zone.
        String time = format.format(new Date(msgBean.getTime()));
        String day = dayFormat.format(new Date(msgBean.getTime()));
        String month = monthFormat.format(new Date(msgBean.getTime()));
        viewHolder.time2_item.setText(time);
        viewHolder.time_item.setText(day);
        // The month digits are followed directly by the msg_tf_month string, with no space between
        // them.
        viewHolder.time1_item.setText("" + month+ mContext.getResources().getString(R.string.msg_tf_month));
        // A pos of zero selects the label mode and hides the cancel button; any other pos is shown
        // as progress.
        if (msgBean.getPos() == 0) {
            // Types 5, 7, 8, 9, 10 and 3 each get their own label, and any other value falls
            // through to the generic type_tf_video label.
            if (msgBean.getVideoType() == 5) {
                viewHolder.download_item.setText(mContext.getResources().getString(R.string.record_alarm_montion));
            } else if (msgBean.getVideoType() == 7) {
                viewHolder.download_item.setText(mContext.getResources().getString(R.string.record_alarm_audio));
            } else if (msgBean.getVideoType() == 8) {
                viewHolder.download_item.setText(mContext.getResources().getString(R.string.record_alarm_pir));
            } else if (msgBean.getVideoType() == 9) {
                viewHolder.download_item.setText(mContext.getResources().getString(R.string.record_alarm_433));
            } else if (msgBean.getVideoType() == 10) {
                viewHolder.download_item.setText(mContext.getResources().getString(R.string.record_alarm_doorbell));
            } else if (msgBean.getVideoType() == 3) {
                viewHolder.download_item.setText(mContext.getResources().getString(R.string.type_alarm_video));
            } else {
                viewHolder.download_item.setText(mContext.getResources().getString(R.string.type_tf_video));
            }
            viewHolder.cancel_download_btn.setVisibility(View.GONE);

        } else {
            // For example, if getPrecent returns 40, the common_downloading string is formatted
            // with 40 and a literal "%" is appended after the result.
            int precent = CommonUtils.getPrecent(msgBean.getPos(), msgBean.getVideoSize());
            String msg = mContext.getResources().getString(R.string.common_downloading);
            String toastMsg = String.format(msg, precent);
            viewHolder.download_item.setText(toastMsg + "%");
            // Visibility is set in both branches because a recycled holder may still show the
            // cancel button from a downloading row.
            viewHolder.cancel_download_btn.setVisibility(View.VISIBLE);
        }

        // Listeners are recreated per bind so they carry this row's bean and position rather than
        // the recycled holder's previous ones.
        viewHolder.img_item.setOnClickListener(new OnClickTfListener(msgBean, position));
        // The cancel listener is attached in both modes, but the button only receives taps while
        // it is visible during a download.
        viewHolder.cancel_download_btn.setOnClickListener(new OnClickCancelListener(msgBean, position));

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    /**
     * Caches the child views of one inflated row so that binding needs no further lookups.
     */
    class MsgLocalViewHolder extends RecyclerView.ViewHolder {
        LinearLayout time_view;
        TextView date_item, time_item, time1_item, time2_item, download_item;
        View img_item, item_view;
        ImageView snapshot_bg;
        Button cancel_download_btn;

        public MsgLocalViewHolder(View view) {
            super(view);
            time_view = (LinearLayout) view.findViewById(R.id.time_view);
            date_item = (TextView) view.findViewById(R.id.date_item);
            time_item = (TextView) view.findViewById(R.id.time_item);
            time1_item = (TextView) view.findViewById(R.id.time1_item);
            time2_item = (TextView) view.findViewById(R.id.time2_item);
            img_item = view.findViewById(R.id.img_item);
            snapshot_bg = (ImageView) view.findViewById(R.id.snapshot_bg);
            item_view = view.findViewById(R.id.item_view);
            download_item = (TextView) view.findViewById(R.id.download_item);
            cancel_download_btn = (Button) view.findViewById(R.id.cancel_download_btn);
        }

    }

    /**
     * Forwards a row tap with the bean and the position it had at bind time, only when an outside
     * listener exists.
     */
    private class OnClickTfListener implements View.OnClickListener {
        MessageBean msgBean;
        int position;

        public OnClickTfListener(MessageBean msgBean, int position) {
            this.msgBean = msgBean;
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            if (onTfClickListener != null) {
                onTfClickListener.onItemClick(msgBean, position);
            }
        }
    }

    /**
     * Forwards a cancel tap the same way; this adapter leaves the bean's pos and the button
     * unchanged and relies on the caller to rebind.
     */
    private class OnClickCancelListener implements View.OnClickListener {
        MessageBean msgBean;
        int position;

        public OnClickCancelListener(MessageBean msgBean, int position) {
            this.msgBean = msgBean;
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            if (onTfClickListener != null) {
                onTfClickListener.onCancelDownload(msgBean, position);
            }
        }
    }



    /**
     * onCancelDownload is reached only through the cancel button, and onItemClick only through
     * img_item.
     */
    public interface OnTfClickListener {
        public void onItemClick(MessageBean msgBean, int position);
        public void onCancelDownload(MessageBean msgBean, int position);
    }

}

/*
 * Lists setting titles in a RecyclerView and pairs each position from 0 to 7 with a fixed icon. A
 * tap on a row's frame reports that row's position to the listener given at construction. Titles
 * come from the caller's list, but icons depend only on position, so the titles must be in the
 * order the icons assume. For example, with eight titles the one at index 4 gets the SD card icon.
 */
package com.camera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevex.R;

import java.util.List;

public class CameraSettingListAdapter extends RecyclerView.Adapter<CameraSettingListAdapter.SettingViewHolder> {
    private Context mContext;
    private LayoutInflater inflater;
    private List<String> mDatas;
    private OnSettingItemClickListener onItemClickListener;

    public CameraSettingListAdapter(Context context, List<String> datas, OnSettingItemClickListener onItemClickListener) {
        mContext = context;
        mDatas = datas;
        this.onItemClickListener = onItemClickListener;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.setting_main_list_item,viewGroup,false);
        return new SettingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SettingViewHolder viewHolder, int position) {
        String title = mDatas.get(position);
        viewHolder.title_txt.setText(title);
        // Positions 8 and above fall through every branch and leave whatever icon the image view
        // already holds.
        if (position==0){
            viewHolder.icon_iv.setImageResource(R.mipmap.setting_caminof_icon);
        } else if (position==1){
            viewHolder.icon_iv.setImageResource(R.mipmap.setting_user_icon);
        } else if (position==2){
            viewHolder.icon_iv.setImageResource(R.mipmap.setting_wifi_icon);
        } else if (position==3){
            viewHolder.icon_iv.setImageResource(R.mipmap.setting_alarm_icon);
        } else if (position==4){
            viewHolder.icon_iv.setImageResource(R.mipmap.setting_sdcard_icon);
        } else if (position==5){
            viewHolder.icon_iv.setImageResource(R.mipmap.setting_time_icon);
        } else if (position==6){
            viewHolder.icon_iv.setImageResource(R.mipmap.setting_mail_icon);
        } else if (position==7){
            viewHolder.icon_iv.setImageResource(R.mipmap.setting_other_icon);
        }

        // The click target is the row's frame layout, not the whole item view. The listener
        // carries only the position.
        viewHolder.setting_item_fy.setOnClickListener(new OnItemListener(position));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class SettingViewHolder extends RecyclerView.ViewHolder {
        FrameLayout setting_item_fy;
        TextView title_txt;
        ImageView icon_iv;

        public SettingViewHolder(View itemView) {
            super(itemView);
            setting_item_fy = (FrameLayout) itemView.findViewById(R.id.setting_item_fy);
            title_txt = (TextView) itemView.findViewById(R.id.title_txt);
            icon_iv = (ImageView) itemView.findViewById(R.id.icon_iv);
        }
    }

    private class OnItemListener implements View.OnClickListener {
        int position ;
        public OnItemListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // There is no null check, so the constructor must receive a non-null listener before
            // any row is tapped.
            onItemClickListener.onItemClick(position);
        }
    }

    /**
     * Receives the tapped row's index, which is both the title's index in the constructor's list
     * and the slot that chose its icon.
     */
    public interface OnSettingItemClickListener{
        public void onItemClick(int position);
    }
}

/*
 * Binds recording entries to list rows. Each row shows the entry's time as month-day hour:minute,
 * with a distinct background when the entry is flagged as selected. Row views are reused through a
 * holder cached in the view's tag, so only data is rebound on later calls.
 */
package com.camera.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentevex.R;
import com.camera.bean.RecordBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CameraPlayTfListAdapter extends ArrayAdapter<RecordBean> {

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * The pattern has no year, so entries from different years with the same day and minute show
	 * the same text. The formatter uses the default locale and time zone.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

	public CameraPlayTfListAdapter(Context context, List<RecordBean> datas) {
		super(context, 0, datas);
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CameraPlayTfHolder holder;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.camera_play_tf_video_list_item, null);
			holder = new CameraPlayTfHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CameraPlayTfHolder) convertView.getTag();
		}
		RecordBean recordBean = getItem(position);
		// Both branches set a background, so a recycled row never keeps the previous entry's
		// selection look.
		if (recordBean.isSelected()) {
			holder.item_view.setBackgroundResource(R.drawable.grid_bg_color);
		} else {
			holder.item_view.setBackgroundResource(R.drawable.item_selector);
		}
		// getTime is taken as milliseconds since the epoch, which is what the Date constructor
		// expects.
		String timeStr = format.format(new Date(recordBean.getTime()));
		holder.time_tv.setText(timeStr);
		return convertView;
	}

	private class CameraPlayTfHolder {
		public TextView time_tv;
		public LinearLayout item_view;

		public CameraPlayTfHolder(View view) {
			this.time_tv = (TextView) view.findViewById(R.id.time_tv);
			this.item_view = (LinearLayout) view.findViewById(R.id.item_view);
		}
	}
}

/*
 * Binds each Alarm433Model to a reused list row and sends taps on the row's four buttons to one
 * Alarm433ClickListener. Each row's holder is kept in the view's tag and also acts as the click
 * listener for that row's buttons. The holder reports the model it was last bound to, which
 * getView sets again on every call.
 */
package com.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevex.R;
import com.camera.bean.Alarm433Model;
import com.camera.bean.Contants;

import java.util.List;

/**
 * Rows of a camera's paired 433 devices: type icon, name and type, and the alarm switch, sound,
 * preset and delete actions.
 */
public class Alarm433DeviceListAdapter extends ArrayAdapter<Alarm433Model> {
    private Context mContext;
    private LayoutInflater inflater;
    private Alarm433ClickListener listener;

    public Alarm433DeviceListAdapter(Context context, List<Alarm433Model> datas, Alarm433ClickListener listener) {
        super(context, 0, datas);
        mContext = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Alarm433Holder holder;
        // A new row is inflated and its holder is stored in the tag only when no view can be
        // reused; otherwise the stored holder is taken back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.alarm433_device_list_item, parent, false);
            holder = new Alarm433Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Alarm433Holder) convertView.getTag();
        }
        Alarm433Model model = getItem(position);
        // The model is set again on every bind, so a reused row reports the item it shows now, not
        // the one it showed first.
        holder.model = model;
        // The icon and the type label are both looked up from the device's type code through
        // Contants.
        holder.type_iv.setImageResource(Contants.getAlarm433Type(model.getAlarm433Type()));
        holder.name_txt.setText(model.getAlarm433name());
        holder.type_txt.setText(Contants.getAlarm433TypeLable(mContext, model.getAlarm433Type()));
        // An alarm switch value of 0 shows the off text, and any other value shows the on text;
        // the sound button follows the same rule.
        holder.switch_btn.setText(mContext.getResources().getString(model.getAlarmswitch() == 0
                ? R.string.alarm433_switch_off : R.string.alarm433_switch_on));
        holder.audio_btn.setText(mContext.getResources().getString(model.getAlarm_audio() == 0
                ? R.string.alarm433_audio_off : R.string.alarm433_audio_on));
        return convertView;
    }

    /**
     * One holder per row listens to all four buttons and tells them apart by the view that was
     * tapped.
     */
    private class Alarm433Holder implements View.OnClickListener {
        Alarm433Model model;
        ImageView type_iv;
        TextView name_txt, type_txt, switch_btn, audio_btn, preset_btn, del_btn;

        Alarm433Holder(View view) {
            type_iv = (ImageView) view.findViewById(R.id.alarm433_type_iv);
            name_txt = (TextView) view.findViewById(R.id.alarm433_name_txt);
            type_txt = (TextView) view.findViewById(R.id.alarm433_type_txt);
            switch_btn = (TextView) view.findViewById(R.id.alarm433_switch_btn);
            audio_btn = (TextView) view.findViewById(R.id.alarm433_audio_btn);
            preset_btn = (TextView) view.findViewById(R.id.alarm433_preset_btn);
            del_btn = (TextView) view.findViewById(R.id.alarm433_del_btn);
            switch_btn.setOnClickListener(this);
            audio_btn.setOnClickListener(this);
            preset_btn.setOnClickListener(this);
            del_btn.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener, every button tap is ignored.
            if (listener == null) {
                return;
            }
            if (v == switch_btn) {
                listener.onAlarmSwitchClick(model);
            } else if (v == audio_btn) {
                listener.onAudioClick(model);
            } else if (v == preset_btn) {
                listener.onPresetClick(model);
            } else if (v == del_btn) {
                listener.onDelClick(model);
            }
        }
    }

    public interface Alarm433ClickListener {
        void onPresetClick(Alarm433Model model);

        void onAudioClick(Alarm433Model model);

        void onDelClick(Alarm433Model model);

        void onAlarmSwitchClick(Alarm433Model model);
    }
}

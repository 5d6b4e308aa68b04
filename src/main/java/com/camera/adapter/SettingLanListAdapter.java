/*
 * Binds each LanBean to a reused row that shows its name and a radio button checked from the
 * bean's selected flag. The adapter only displays selection: it sets no flag itself and handles no
 * taps.
 */
package com.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fentevex.R;
import com.camera.bean.LanBean;

import java.util.List;

/**
 * Rows of the camera's voice-prompt languages, the selected one marked.
 */
public class SettingLanListAdapter extends ArrayAdapter<LanBean> {
    private LayoutInflater inflater;

    public SettingLanListAdapter(Context context, List<LanBean> datas) {
        super(context, 0, datas);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LanHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lan_list_item, parent, false);
            holder = new LanHolder(convertView);
            // The holder is kept in the view's tag, so a reused row skips the view lookups.
            convertView.setTag(holder);
        } else {
            holder = (LanHolder) convertView.getTag();
        }
        LanBean bean = getItem(position);
        holder.name_txt.setText(bean.getName());
        // The checked state is set on every bind, because a reused row would otherwise keep the
        // previous item's mark.
        holder.selected_rb.setChecked(bean.isSelected());
        return convertView;
    }

    private class LanHolder {
        TextView name_txt;
        RadioButton selected_rb;

        LanHolder(View view) {
            name_txt = (TextView) view.findViewById(R.id.lan_name_txt);
            selected_rb = (RadioButton) view.findViewById(R.id.lan_selected_rb);
        }
    }
}

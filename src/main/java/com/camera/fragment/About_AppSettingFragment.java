/*
 * A settings screen with two checkboxes saved as preference booleans, "4g_toast" and
 * "alarm_toast", both true by default, and a row that opens LanguageSelectActivity. The checkboxes
 * are loaded once when the view is built, and each click writes the box's new state back. The
 * language label is read again in onResume from the stored "language_set" index, so it reflects a
 * choice made in LanguageSelectActivity once the user returns.
 */
package com.camera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fentevex.R;
import com.renretia.util.PreferencesUtil;
import com.camera.activity.LanguageSelectActivity;
import com.camera.component.HeaderBar;

public class About_AppSettingFragment extends BaseFragment implements View.OnClickListener {
    private TextView lan_tv;
    private CheckBox four_g_cb;
    private CheckBox alarm_toast_cb;
    private View lan_view;

    /**
     * The position in this array is the stored language index: 0 is the system language, then zh,
     * en, it, de, fr, nl, pt, jp, es, ru.
     */
    private String[] lan = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_appsetting_screen, container, false);
        initView(view);
        // The array is built after initView but before onResume, the only place that reads it.
        lan = new String[]{getTextString(R.string.lan_sys),
                getTextString(R.string.lan_zh),
                getTextString(R.string.lan_en),
                getTextString(R.string.lan_it),
                getTextString(R.string.lan_de),
                getTextString(R.string.lan_fr),
                getTextString(R.string.lan_nl),
                getTextString(R.string.lan_pt),
                getTextString(R.string.lan_jp),
                getTextString(R.string.lan_es),
                getTextString(R.string.lan_ru)};
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        int lanIndex = PreferencesUtil.getInt(context, "language_set", 0);
        // For example, a stored 2 shows the lan_en text. A stored value outside 0 to 10 throws
        // ArrayIndexOutOfBoundsException.
        lan_tv.setText(lan[lanIndex]);
    }

    /**
     * These hold only the starting state of the checkboxes; clicks do not update them.
     */
    private boolean four_g_tag;
    private boolean alarm_toast_tag;

    private void initView(View view) {
        four_g_tag = PreferencesUtil.getBoolean(context, "4g_toast", true);
        alarm_toast_tag = PreferencesUtil.getBoolean(context, "alarm_toast", true);
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.main_about_sys_setting));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                backFinish();
            }
        });

        four_g_cb = (CheckBox) view.findViewById(R.id.four_g_cb);
        alarm_toast_cb = (CheckBox) view.findViewById(R.id.alarm_toast_cb);
        lan_view = view.findViewById(R.id.lan_view);
        lan_tv = (TextView) view.findViewById(R.id.lan_tv);

        four_g_cb.setOnClickListener(this);
        alarm_toast_cb.setOnClickListener(this);
        lan_view.setOnClickListener(this);

        four_g_cb.setChecked(four_g_tag);
        alarm_toast_cb.setChecked(alarm_toast_tag);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.four_g_cb:
                // A CheckBox toggles before its click listener runs, so isChecked() here returns
                // the new state.
                PreferencesUtil.putBoolean(context, "4g_toast", four_g_cb.isChecked());
                break;
            case R.id.alarm_toast_cb:
                PreferencesUtil.putBoolean(context, "alarm_toast", alarm_toast_cb.isChecked());
                break;
            case R.id.lan_view:
                Intent intent = new Intent(context, LanguageSelectActivity.class);
                startActivity(intent);
                break;
        }
    }
}

/*
 * Lists the language choices in single-choice mode with the stored index checked. A tap saves the
 * index, applies its locale through setLan, returns it in the result intent under "language_set"
 * and closes the screen.
 */
package com.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fentevex.R;
import com.renretia.util.PreferencesUtil;
import com.camera.component.HeaderBar;

/**
 * Picks the app language; the row index is stored as "language_set" (0 system, 1 zh, 2 en, 3 it,
 * 4 de, 5 fr, 6 nl, 7 pt, 8 jp, 9 es, 10 ru) and applied at once.
 */
public class LanguageSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView lan_list_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_select_screen);
        header_bar = (HeaderBar) findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.language_select_title));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                finish();
            }
        });
        // The row order must match BaseActivity's getLocale switch, because the row position
        // itself is stored and passed to setLan as the index; for example, row 6 maps to Dutch.
        String[] lan = new String[]{getTextString(R.string.lan_sys),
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
        lan_list_view = (ListView) findViewById(R.id.lan_list_view);
        lan_list_view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lan_list_view.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, lan));
        // lanIndex was read from preferences in BaseActivity.onCreate, which ran in super.onCreate
        // before this line.
        lan_list_view.setItemChecked(lanIndex, true);
        lan_list_view.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Saved before the locale is applied, so the choice is kept for later launches. setLan
        // changes this activity's resources, and the caller receives the index in the result.
        PreferencesUtil.putInt(this, "language_set", position);
        setLan(position);
        setResult(RESULT_OK, new Intent().putExtra("language_set", position));
        finish();
    }
}

/*
 * Shows the four type names in a plain list. A tap returns the row number plus 1 as the result and
 * closes the host activity. The back arrow closes the host with no result set. The order of the
 * types array fixes which number each type gets.
 */
package com.camera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fentevex.R;
import com.camera.component.HeaderBar;

/**
 * Lists the four camera types; the chosen one goes back to the caller as extra "postion"
 * (1 IP camera, 2 alarm camera, 3 card camera, 4 panoramic camera).
 */
public class Add_SelectTypeFragment extends BaseFragment implements HeaderBar.OnHeaderBarClickListener, AdapterView.OnItemClickListener {
    private ListView type_list_view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_select_type_screen, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.alarm433_type_title));
        header_bar.setClickListener(this);

        // The order here fixes the returned codes: index 0 becomes 1, and so on up to 4.
        String[] types = {getTextString(R.string.add_type_ipc_camera), getTextString(R.string.add_type_alarm_camera),
                getTextString(R.string.add_type_card_camera), getTextString(R.string.add_type_qj_camera)};
        type_list_view = (ListView) view.findViewById(R.id.type_list_view);
        // context is the attached activity, set by BaseFragment.onAttach.
        type_list_view.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, types));
        type_list_view.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The caller reads the key spelled "postion"; renaming it here would break the result.
        intent.putExtra("postion", position + 1);
        ((Activity) context).setResult(Activity.RESULT_OK, intent);
        ((Activity) context).finish();
    }

    /**
     * Finishing without setResult gives the caller RESULT_CANCELED.
     */
    @Override
    public void back() {
        ((Activity) context).finish();
    }
}

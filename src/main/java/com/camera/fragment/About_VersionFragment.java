/*
 * A version screen with a back-enabled header and a tap counter on test_view that opens
 * PushTestActivity.
 */
package com.camera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentevex.R;
import com.camera.activity.PushTestActivity;
import com.camera.component.HeaderBar;

public class About_VersionFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_version_screen, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.main_about_version));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                backFinish();
            }
        });

        View test_view = view.findViewById(R.id.test_view);
        test_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // count starts at 0. Taps one through five raise it to 5, and the sixth tap opens
                // the activity and resets it. So every sixth tap opens PushTestActivity.
                if (count == 5) {
                    Intent intent = new Intent(context, PushTestActivity.class);
                    startActivity(intent);
                    count = 0;
                } else {
                    count += 1;
                }
            }
        });
    }


    /**
     * Lives on the fragment instance, so it survives view recreation while the fragment is kept,
     * but it is not saved anywhere.
     */
    private int count = 0;
}

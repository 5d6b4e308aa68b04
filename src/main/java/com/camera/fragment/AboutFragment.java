/*
 * The about tab. It shows a header without a back button and five tappable entries. The
 * app-settings and version entries open CommonActivity with a fragment class name, help and shop
 * show a placeholder toast, and about only writes a log line. On each resume, four of the entries
 * are resized to half the current screen width.
 */
package com.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fentevex.R;
import com.renretia.util.LogUtil;
import com.camera.activity.CommonActivity;
import com.camera.component.HeaderBar;

public class AboutFragment extends BaseFragment implements View.OnClickListener{
    private View about_view;
    private View sys_set_view;
    private View version_view;
    private View help_view;
    private View shop_view;

    private static final String shop_url = "https://shop.example";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_about_screen, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        int w = metric.widthPixels / 2;
        LogUtil.printLog("w == " + w);
        changeViewSize(w);
    }

    private void initView(View view) {
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.main_about_title));
        header_bar.hideBack();

        about_view = view.findViewById(R.id.about_view);
        sys_set_view = view.findViewById(R.id.sys_set_view);
        version_view = view.findViewById(R.id.version_view);
        help_view = view.findViewById(R.id.help_view);
        shop_view = view.findViewById(R.id.shop_view);

        about_view.setOnClickListener(this);
        sys_set_view.setOnClickListener(this);
        version_view.setOnClickListener(this);
        help_view.setOnClickListener(this);
        shop_view.setOnClickListener(this);
    }

    private void changeViewSize(int w) {
        // A single LayoutParams instance is shared by all four views: width w, height
        // wrap_content. It assumes their parent is a LinearLayout. about_view is not resized and
        // keeps its XML width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
        sys_set_view.setLayoutParams(lp);
        version_view.setLayoutParams(lp);
        help_view.setLayoutParams(lp);
        shop_view.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_view:
                LogUtil.printLog("-----------about_view------------");
                break;
            case R.id.sys_set_view:
                // The fragment to show is passed as a fully qualified class name string, which the
                // compiler does not check. Renaming or moving About_AppSettingFragment or
                // About_VersionFragment requires updating these strings.
                openActicity(CommonActivity.class, "com.camera.fragment.About_AppSettingFragment");
                break;
            case R.id.version_view:
                openActicity(CommonActivity.class, "com.camera.fragment.About_VersionFragment");
                break;
            case R.id.help_view:
                showToast("敬请等待，在制作中!");
                break;
            case R.id.shop_view:
                showToast("敬请等待，在制作中!");
                break;
        }
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DisplayMetrics metric = new DisplayMetrics();
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
            int w = metric.widthPixels / 2;
            LogUtil.printLog("w == " + w);
            changeViewSize(w);
        }
    };
}

/*
 * The JSON param from the arguments is kept as received and passed on unchanged when retrying.
 * Retry starts a new pairing screen and then finishes this one, so the user returns to pairing
 * rather than here. Cancel also broadcasts a back event so that the other pairing screens close.
 * The back arrow only finishes the host activity.
 */
package com.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fentevex.R;
import com.renretia.util.LogUtil;
import com.camera.activity.CommonActivity;
import com.camera.component.HeaderBar;

/**
 * Shown when pairing a 433 device timed out. Retry opens the pairing screen again with the same
 * JSON param ({type,camID,zone,sit,alarm433name}); cancel ends the pairing flow.
 */
public class Alarm433_MatcheCodeFailFragment extends BaseFragment implements HeaderBar.OnHeaderBarClickListener, View.OnClickListener {
    /**
     * The JSON string exactly as the pairing screen passed it; this screen never parses it.
     */
    private String param;
    private Button retry_btn;
    private Button cancel_btn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be set by the host, or this line throws; an empty or missing param
        // closes the screen at once.
        param = getArguments().getString(FRAGMENT_PARAM);
        LogUtil.printLog("Alarm433_MatcheCodeFailFragment param::" + param);
        if (TextUtils.isEmpty(param)) {
            back();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alarm433_matche_code_fail_screen, container, false);
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.alarm433_match_code));
        header_bar.setClickListener(this);
        retry_btn = (Button) view.findViewById(R.id.retry_btn);
        cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
        retry_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.retry_btn) {
            // The new screen is started before this one finishes, so there is no gap between them.
            openActicity(param, CommonActivity.class, Alarm433_MatcheCodeFragment.class.getName());
            back();
        } else if (v.getId() == R.id.cancel_btn) {
            // Closes any pairing screen still open (Alarm433_SelectTypeFragment listens for it).
            eventManager.backEvent();
            back();
        }
    }

    /**
     * Finishes the whole host activity, since this fragment is its only content.
     */
    @Override
    public void back() {
        ((Activity) context).finish();
    }
}

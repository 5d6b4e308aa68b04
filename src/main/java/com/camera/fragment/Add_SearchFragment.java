/*
 * Lists cameras found by a repeating search and lets the user add one through the presenter. A
 * Handler drives three messages. Message 0 runs searchCamera and re-posts itself every 4 seconds,
 * starting 500 ms after the view is made. Message 1 starts the search animation 40 ms after
 * initView. Message 2 stops both refresh spinners 2 seconds after a pull-to-refresh. onDestroy
 * sets isExit, which turns every message into a no-op and ends the 4-second loop. Found cameras
 * arrive in onSearchCallback, are filtered by mode and device ID, and replace the animation view
 * with the list on the first hit.
 */
package com.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.util.LogUtil;
import com.camera.adapter.CameraSearchListAdapter;
import com.camera.bean.SearchBean;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraAddPresenter;
import com.camera.utils.ImageAnim;
import com.camera.view.ICameraAddView;

import java.util.ArrayList;
import java.util.List;

public class Add_SearchFragment extends MvpBaseFragment<ICameraAddView, CameraAddPresenter> implements ICameraAddView, SwipeRefreshLayout.OnRefreshListener, HeaderBar.OnHeaderBarClickListener, CameraSearchListAdapter.AddClickListener {

    private SwipeRefreshLayout seach_view, search_refresh_view;
    private ImageView search_iv;
    private RecyclerView search_list_view;
    private CameraSearchListAdapter searchListAdapter;
    private List<SearchBean> cameraList = new ArrayList<>();
    private ImageAnim searchAnimationDrawable;
    private String param = "";
    private boolean isExit = false;

    /**
     * Bound to the looper of the thread that creates the fragment; messages already queued at
     * destroy still arrive, so the isExit check is what stops them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isExit) {
                if (msg.what == 0) {
                    mPresenter.searchCamera();
                    // The re-post sits inside the isExit check, so once the fragment is destroyed
                    // no further search is scheduled.
                    handler.sendEmptyMessageDelayed(0, 4000);
                } else if (msg.what == 1) {
                    startAnimation();
                } else if (msg.what == 2) {
                    search_refresh_view.setRefreshing(false);
                    seach_view.setRefreshing(false);
                }
            }
        }
    };

    /**
     * Frames handed to ImageAnim in startAnimation, with 200 given as its interval argument.
     */
    private int[] imgResID = {
            R.mipmap.search_anim1, R.mipmap.search_anim2, R.mipmap.search_anim3, R.mipmap.search_anim4,
            R.mipmap.search_anim5, R.mipmap.search_anim6};

    @Override
    protected CameraAddPresenter createPresenter() {
        return new CameraAddPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; a missing or empty param selects plain search
        // mode.
        param = getArguments().getString(FRAGMENT_PARAM);
        LogUtil.printLog("Add_SearchFragment param::" + param);
        // Runs in onCreate, before the first searchCamera, which the handler sends at least 500 ms
        // after onCreateView.
        mPresenter.initSerachCamera();

        // Cleared here and set in onAdd; isAdd is inherited from the base class.
        isAdd = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_search_screen, container, false);
        initView(view);
        handler.sendEmptyMessageDelayed(0, 500);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAnimation();
        cameraList.clear();
        // Cleared after the animation stops; isExit then silences the handler.
        cameraList = null;
        isExit = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View view) {
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        // Only "wifi_config" gets the config title; an empty param or any other value gets the
        // add-search title.
        if (TextUtils.isEmpty(param)) {
            header_bar.setTitleText(getTextString(R.string.main_add_search));
        } else if (param.equals("wifi_config")) {
            header_bar.setTitleText(getTextString(R.string.main_config_search));
        } else {
            header_bar.setTitleText(getTextString(R.string.main_add_search));
        }

        header_bar.setClickListener(this);


        // seach_view holds the animation while nothing is found; search_refresh_view wraps the
        // list shown after the first result, and both call onRefresh.
        seach_view = (SwipeRefreshLayout) view.findViewById(R.id.seach_view);
        seach_view.setOnRefreshListener(this);
        seach_view.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));

        search_iv = (ImageView) view.findViewById(R.id.search_iv);

        search_refresh_view = (SwipeRefreshLayout) view.findViewById(R.id.search_refresh_view);
        search_refresh_view.setOnRefreshListener(this);
        search_refresh_view.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));

        search_list_view = (RecyclerView) view.findViewById(R.id.search_list_view);
        searchListAdapter = new CameraSearchListAdapter(context, cameraList, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        search_list_view.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        search_list_view.setAdapter(searchListAdapter);

        // Deferred through the handler, so the animation starts after the view has been set up.
        handler.sendEmptyMessageDelayed(1, 40);

    }

    /**
     * Each call makes a new ImageAnim; stopAnimation stops only the latest one.
     */
    private void startAnimation() {
        searchAnimationDrawable = new ImageAnim();
        searchAnimationDrawable.startAnim(search_iv, imgResID, 200);
    }

    private void stopAnimation() {
        if (null != searchAnimationDrawable) {
            searchAnimationDrawable.stopAnim();
        }
    }

    @Override
    public void onSearchCallback(SearchBean searchBean) {
        LogUtil.printLog("---------onSearchCallback-------");

        // A param that is neither empty nor "wifi_config" falls through both branches, so every
        // result is ignored.
        if (TextUtils.isEmpty(param)) {
            for (SearchBean cam : cameraList) {
                // Linear scan with exact, case-sensitive equality on device ID; a camera already
                // listed is dropped, so repeated 4-second searches do not add duplicates.
                if (cam.getCamera().getCameraBean().getDevID().equals(searchBean.getCamera().getCameraBean().getDevID())) {
                    return;
                }
            }

            cameraList.add(searchBean);
            searchListAdapter.notifyDataSetChanged();
            seach_view.setVisibility(View.GONE);
            stopAnimation();
            search_refresh_view.setVisibility(View.VISIBLE);
        } else if (param.equals("wifi_config")) {
            // In wifi_config mode only cameras whose smartConnect value is exactly 1 are listed.
            if (searchBean.getCamera().getCameraBean().getSmartConnect() != 1)
                return;

            for (SearchBean cam : cameraList) {
                if (cam.getCamera().getCameraBean().getDevID().equals(searchBean.getCamera().getCameraBean().getDevID())) {
                    return;
                }
            }

            cameraList.add(searchBean);
            searchListAdapter.notifyDataSetChanged();
            seach_view.setVisibility(View.GONE);
            stopAnimation();
            search_refresh_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // Adds one search on top of the 4-second loop; message 2 clears both spinners after 2
        // seconds whether or not anything was found.
        mPresenter.searchCamera();
        handler.sendEmptyMessageDelayed(2, 2000);
    }

    @Override
    public void back() {
        ((Activity) context).finish();

        // Runs after finish() is called; eventManager is inherited and may be null, in which case
        // no event is sent.
        if (eventManager != null)
            eventManager.addEvent();
    }


    @Override
    public void onAdd(BCamera camera) {
        isAdd = true;

        mPresenter.addCamera(camera);

        // Example: with one camera listed, adding it closes the screen; with three listed, the
        // screen stays open so more can be added.
        if (cameraList.size() == 1) {
            back();
        }
    }
}

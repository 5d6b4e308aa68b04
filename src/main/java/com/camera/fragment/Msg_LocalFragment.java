/*
 * Lists the local videos of one camera, lets the user select and delete them, and plays the one
 * that is tapped. The presenter loads the list once each time the view is created and reports it
 * through loadDataComplete, which refills the list that the adapter holds and switches between the
 * list and the empty view. Deletion runs the presenter's deleteMsg in the background and then
 * removes the selected beans from the list on the UI thread.
 */
package com.camera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.renretia.camManager.CameraManager;
import com.renretia.camManager.MessageBean;
import com.renretia.util.LogUtil;
import com.camera.activity.PlayLocalVideoActivity;
import com.camera.adapter.MsgLocalListAdapter;
import com.camera.component.MsgHeaderBar;
import com.camera.presenter.CameraMsgPresenter;
import com.camera.view.ICameraMsgView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Description:本地视频列表页
 */
public class Msg_LocalFragment extends MvpBaseFragment<ICameraMsgView, CameraMsgPresenter> implements
        MsgLocalListAdapter.OnLocalClickListener,
        MsgHeaderBar.OnHeaderBarClickListener,
        ICameraMsgView {
    private MsgHeaderBar msg_header_bar;
    private RecyclerView local_list_view;
    private View no_data_view;
    /**
     * The adapter holds this same instance, so it is changed in place and never reassigned.
     */
    private List<MessageBean> msgList = new ArrayList<>();
    private String camID;
    private MsgLocalListAdapter msgListAdapter;
    private BCamera camera;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camID = getArguments().getString(FRAGMENT_PARAM);
        LogUtil.printLog("Msg_LocalFragment--> camID::" + camID);
        if (TextUtils.isEmpty(camID)) {
            back();
        }
        // The camera is stored here, but no other code in this class reads it.
        camera = CameraManager.getDeviceManager(context).getCamera(camID);
        mPresenter.initCameraMsgPresenter(camID);
    }

    @Override
    protected CameraMsgPresenter createPresenter() {
        return new CameraMsgPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msg_local_screen, container, false);
        initView(view);
        // Loaded in onCreateView, not onResume, so the list is fetched again only when the view is
        // recreated.
        mPresenter.loadLocalVideoList();
        return view;
    }

    /**
     * 初始化view
     */
    private void initView(View view) {
        msg_header_bar = (MsgHeaderBar) view.findViewById(R.id.header_bar);
        msg_header_bar.setTitleText(getTextString(R.string.msg_local_video_title));
        msg_header_bar.setClickListener(this);
        no_data_view = view.findViewById(R.id.no_data_view);
        local_list_view = (RecyclerView) view.findViewById(R.id.local_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        local_list_view.setLayoutManager(layoutManager);
        // The adapter is given msgList itself, so notifyDataSetChanged is enough after the list
        // changes.
        msgListAdapter = new MsgLocalListAdapter(context, msgList, this);
        local_list_view.setAdapter(msgListAdapter);
    }

    @Override
    public void back() {
        ((Activity) context).finish();
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {
        //全选
        for (MessageBean msgBean : msgList) {
            msgBean.setSelected(isChecked);
        }
        msgListAdapter.notifyDataSetChanged();
    }

    @Override
    public void delete() {
        // Tag 0 comes back to onDialogOK, which does not read it.
        showDialog(getTextString(R.string.common_delete_confom), null, 0);
    }

    @Override
    protected void onDialogOK(BCamera camera, int optTag) {
        //删除
        // The background walks a copy; msgList, which the adapter reads, loses the deleted items
        // on the UI thread in onPostExecute, just before the adapter is refreshed.
        final List<MessageBean> list = new ArrayList<>(msgList);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog1(getTextString(R.string.common_deleting_toast));
            }

            @Override
            protected Void doInBackground(Void... voids) {
                for (MessageBean msgBena : list) {
                    if (msgBena.isSelected()) {//如果有选中的就删除
                        mPresenter.deleteMsg(msgBena);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                hideProgressDialog();
                // Iterator.remove deletes during the walk without the
                // ConcurrentModificationException that removing from a for-each loop would raise.
                Iterator<MessageBean> iterator = msgList.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().isSelected()) {
                        iterator.remove();
                    }
                }
                // Leaves edit mode so that the adapter and header go back to their normal look.
                isDelete = false;
                msgListAdapter.setDelete(false);
                //切换为正常标题栏
                msg_header_bar.hideFunView();
                if (msgList.size() > 0) {
                    no_data_view.setVisibility(View.GONE);
                    local_list_view.setVisibility(View.VISIBLE);
                } else {
                    no_data_view.setVisibility(View.VISIBLE);
                    local_list_view.setVisibility(View.GONE);
                }
                //取消全选选中
                onCheckedChanged(false);
            }
        }.execute();

    }

    @Override
    public void loadDataComplete(final List<MessageBean> ListData, int type) {
        // Only type 2, the local video list, is handled; other result types sent to this view are
        // ignored.
        if (type == CameraContants.MsgType.VIDEO) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.printLog("Msg_PictureFragment +++++++ msgList size == " + ListData.size());
                    // clear followed by addAll keeps the adapter's instance; an empty result shows
                    // no_data_view.
                    msgList.clear();
                    msgList.addAll(ListData);
                    msgListAdapter.notifyDataSetChanged();
                    if (msgList.size() > 0) {
                        no_data_view.setVisibility(View.GONE);
                        local_list_view.setVisibility(View.VISIBLE);
                    } else {
                        no_data_view.setVisibility(View.VISIBLE);
                        local_list_view.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void downLoadComplete(int position) {

    }

    @Override
    public void downLoadPosUpdate(int pos, int position) {

    }

    @Override
    public void loadAlarmImgComplete(MessageBean bean) {

    }

    @Override
    public void onItemClick(MessageBean msgBean, int position) {
        // Only the local path is passed; the player activity opens the file from it.
        Intent intent = new Intent(context, PlayLocalVideoActivity.class);
        intent.putExtra("local_path", msgBean.getLocalPath());
        context.startActivity(intent);
    }

    public void onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // This call and the next two leave edit mode and clear every selection.
            msgListAdapter.setDelete(false);//切换回正常item
            //切换为正常标题栏
            msg_header_bar.hideFunView();
            //关闭所有选中的状态
            onCheckedChanged(false);
        }
    }

    @Override
    public void onLongClick(MessageBean msgBean, int position) {
        //切换为编辑标题栏
        isDelete = true;
        msg_header_bar.showFunView();
    }
}

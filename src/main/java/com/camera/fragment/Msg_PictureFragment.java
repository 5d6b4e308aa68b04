/*
 * Shows the camera's stored picture messages in a vertical list with a header bar, reloading them
 * from the presenter on every resume and switching between the list and an empty view. Presenter
 * results arrive in loadDataComplete, which rebuilds pathArr and then refreshes msgList on the UI
 * thread. The adapter holds the same msgList instance, so changes to it only need a notify call. A
 * long press turns on select mode and shows the header bar's functions. The header's check box
 * selects or clears every row, and its delete asks for confirmation before onDialogOK removes the
 * selected messages in the background. Tapping a row opens a picture viewer chosen by the camera's
 * device type.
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
import com.camera.activity.PictureViewforQJActivity;
import com.camera.activity.PreviewPictureActivity;
import com.camera.adapter.MsgPictureListAdapter;
import com.camera.component.MsgHeaderBar;
import com.camera.presenter.CameraMsgPresenter;
import com.camera.view.ICameraMsgView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Msg_PictureFragment extends MvpBaseFragment<ICameraMsgView, CameraMsgPresenter>
        implements MsgPictureListAdapter.OnPictureClickListener, MsgHeaderBar.OnHeaderBarClickListener, ICameraMsgView {
    private String camID;
    private BCamera camera;
    private View no_data_view;
    private MsgHeaderBar msg_header_bar;
    private RecyclerView picture_list_view;

    private List<MessageBean> msgList = new ArrayList<>();
    private MsgPictureListAdapter msgListAdapter;

    /**
     * Rebuilt on every type 1 load, with one {id, path} object per message in list order, so a
     * list position indexes the same entry. It stays null until the first load completes.
     */
    private JSONArray pathArr = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate must run first: it sets context and creates and binds mPresenter, and
        // both are used just below.
        super.onCreate(savedInstanceState);
        camID = getArguments().getString(FRAGMENT_PARAM);
        LogUtil.printLog("Msg_PictureFragment--> camID::" + camID);
        // back() only finishes the host activity; onCreate still carries on and asks the manager
        // for a camera with the empty id.
        if (TextUtils.isEmpty(camID)) {
            back();
        }
        camera = CameraManager.getDeviceManager(context.getApplicationContext()).getCamera(camID);
        mPresenter.initCameraMsgPresenter(camID);
    }

    @Override
    protected CameraMsgPresenter createPresenter() {
        return new CameraMsgPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msg_picture_screen, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a viewer reloads the list; the result returns
        // through loadDataComplete.
        mPresenter.loadPictureList();
    }

    private void initView(View view) {
        msg_header_bar = (MsgHeaderBar) view.findViewById(R.id.header_bar);
        msg_header_bar.setTitleText(getTextString(R.string.msg_picture_title));
        msg_header_bar.setClickListener(this);

        no_data_view = view.findViewById(R.id.no_data_view);
        picture_list_view = (RecyclerView) view.findViewById(R.id.picture_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        picture_list_view.setLayoutManager(layoutManager);
        // The adapter is given msgList itself, so each later clear, addAll or removal must be
        // followed by a notify call before it shows.
        msgListAdapter = new MsgPictureListAdapter(context, msgList, this);
        picture_list_view.setAdapter(msgListAdapter);
    }

    @Override
    public void back() {
        ((Activity) context).finish();
    }

    /**
     * Serves both the header's select-all check box and the resets after a delete or back key. It
     * sets the flag on every row and redraws the whole list.
     */
    @Override
    public void onCheckedChanged(boolean isChecked) {
        for (MessageBean msgBean : msgList)
            msgBean.setSelected(isChecked);
        msgListAdapter.notifyDataSetChanged();
    }

    @Override
    public void delete() {
        // Only asks for confirmation; the removal itself happens in onDialogOK, which does not
        // read the camera or tag it is given.
        showDialog(getTextString(R.string.common_delete_confom), null, 0);
    }

    @Override
    protected void onDialogOK(BCamera camera, int optTag) {

        // The background walks a copy; msgList, which the adapter reads, and pathArr, which must
        // match it, lose the deleted items on the UI thread in onPostExecute.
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
                    if (msgBena.isSelected()) {
                        // Each selected message is passed to the presenter. Nothing here checks
                        // whether the delete succeeded.
                        mPresenter.deleteMsg(msgBena);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                hideProgressDialog();
                // This must run before onCheckedChanged(false) at the end, because removeSelected
                // finds the rows to drop by their selected flag.
                pathArr = removeSelected(msgList, pathArr);
                // isDelete is a static flag shared with every MvpBaseFragment subclass, so ending
                // select mode here clears it for those pages too.
                isDelete = false;
                msgListAdapter.setDelete(false);
                msg_header_bar.hideFunView();
                if (msgList.size() > 0) {
                    no_data_view.setVisibility(View.GONE);
                    picture_list_view.setVisibility(View.VISIBLE);
                } else {
                    no_data_view.setVisibility(View.VISIBLE);
                    picture_list_view.setVisibility(View.GONE);
                }
                onCheckedChanged(false);
            }
        }.execute();
    }

    /**
     * Takes the selected messages out of msgList and returns pathArr without their entries, so a
     * list position still indexes its own picture. The alarm page uses it too.
     */
    static JSONArray removeSelected(List<MessageBean> msgList, JSONArray pathArr) {
        // i counts positions in the list as it was before any removal, so it stays aligned with
        // pathArr. With four messages where rows 1 and 3 are selected, rows 0 and 2 are kept, and
        // their path entries become entries 0 and 1 of the result.
        JSONArray paths = new JSONArray();
        Iterator<MessageBean> iterator = msgList.iterator();
        for (int i = 0; iterator.hasNext(); i++) {
            if (iterator.next().isSelected()) {
                iterator.remove();
            } else {
                paths.put(pathArr.opt(i));
            }
        }
        return paths;
    }

    @Override
    public void loadDataComplete(final List<MessageBean> ListData, int type) {
        // Results of any other message type that reach this view are ignored.
        if (type == CameraContants.MsgType.IMAGE) {
            pathArr = null;
            pathArr = new JSONArray();
            // Each entry pairs the message id with its local file path; a message whose put throws
            // is logged and left out of the array.
            for (MessageBean msgBena : ListData) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("id", msgBena.getId());
                    obj.put("path", msgBena.getLocalPath());
                    pathArr.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            LogUtil.printLog("Msg_PictureFragment +++++++ pathArr == " + pathArr.toString());

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.printLog("Msg_PictureFragment +++++++ msgList size == " + ListData.size());

                    msgList.clear();
                    msgList.addAll(ListData);
                    msgListAdapter.notifyDataSetChanged();
                    if (msgList.size() > 0) {
                        no_data_view.setVisibility(View.GONE);
                        picture_list_view.setVisibility(View.VISIBLE);
                    } else {
                        no_data_view.setVisibility(View.VISIBLE);
                        picture_list_view.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * The download and alarm image callbacks of ICameraMsgView have no work to do on the picture
     * page.
     */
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
        // A QJ camera's viewer gets only this picture's path. Other devices get the whole pathArr
        // and the tapped position, so the preview can page through all the pictures.
        if (camera.getCameraBean().getDeviceType() == CameraContants.CameraType.QJ_CAMERA) {
            Intent intent = new Intent(context, PictureViewforQJActivity.class);
            intent.putExtra("path", msgBean.getLocalPath());
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, PreviewPictureActivity.class);
            // This throws if the list is tapped before the first type 1 load has set pathArr.
            intent.putExtra("path_arr", pathArr.toString());
            intent.putExtra("position", position);
            context.startActivity(intent);
        }
    }

    @Override
    public void onLongClick(MessageBean msgBean, int position) {
        // Enters select mode and shows the header functions; neither the message nor its position
        // is used, so this handler selects nothing itself.
        isDelete = true;
        msg_header_bar.showFunView();
    }

    /**
     * Not an override. On the back key it leaves select mode by turning off the adapter's delete
     * mode, hiding the header functions and clearing every selection. Other keys are ignored.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            msgListAdapter.setDelete(false);
            msg_header_bar.hideFunView();
            onCheckedChanged(false);
        }
    }
}

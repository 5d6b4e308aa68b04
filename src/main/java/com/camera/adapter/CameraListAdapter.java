/*
 * Binds each BCamera of the caller's list to a RecyclerView row and routes every tap in the row to
 * one OnItemClickListener. Binding sets the name, status text, type icon and snapshot, and shows
 * or hides the password warnings and the alarm buttons for each camera. The holder looks up the
 * row's current position when tapped and passes that camera to the listener method that matches
 * the tapped view.
 */
package com.camera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraContants;
import com.camera.bean.Contants;
import com.camera.utils.ImageLoader;

import java.util.List;

/**
 * Rows of the camera list: snapshot, type, name and online status, and the row actions. Arming and
 * the 433 list are offered only for alarm cameras (type 1); a wrong user or password (status 1)
 * offers editing the camera, and an online camera with no or the default password shows a warning.
 */
public class CameraListAdapter extends RecyclerView.Adapter<CameraListAdapter.CameraViewHolder> {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * The caller's list object itself is kept, and rows read from it at bind time and again at tap
     * time.
     */
    private List<BCamera> mDatas;
    private OnItemClickListener listener;
    private ImageLoader imageLoader;

    public CameraListAdapter(Context context, List<BCamera> datas, OnItemClickListener listener) {
        mContext = context;
        mDatas = datas;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public CameraViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.camera_list_item, viewGroup, false);
        return new CameraViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CameraViewHolder holder, int position) {
        BCamera camera = mDatas.get(position);
        holder.name_txt.setText(camera.getCameraBean().getDevName());
        holder.status_txt.setText(Contants.getOnlineStatusString(camera.getStatus(), mContext));
        holder.type_iv.setImageResource(Contants.getCameraType(camera.getCameraBean().getDeviceType()));
        // The snapshot is looked up by the device id and loaded into the row's image view.
        imageLoader.loadImage(camera.getCameraBean().getDevID(), holder.snapshot_iv);
        // Every visibility is set on each bind, because a recycled row may still show the state of
        // another camera.
        holder.err_user_pwd_btn.setVisibility(camera.getStatus() == CameraContants.DeviceStatus.DEVICE_STATUS_USER_ERR ? View.VISIBLE : View.GONE);
        String password = camera.getCameraBean().getPassword();
        // The password counts as weak when it is null, empty, or exactly "admin"; the comparison
        // is case-sensitive.
        boolean weak = TextUtils.isEmpty(password) || password.equals("admin");
        // The weak password warning shows only while the camera is online, so an offline camera
        // with password "admin" shows no warning.
        holder.passwd_warn_txt.setVisibility(camera.getStatus() == CameraContants.DeviceStatus.DEVICE_STATUS_ON_LINE && weak ? View.VISIBLE : View.GONE);
        if (camera.getCameraBean().getDeviceType() == CameraContants.CameraType.ALARM_CAMERA) {
            holder.bf_btn.setVisibility(View.VISIBLE);
            holder.alarm433_btn.setVisibility(View.VISIBLE);
            // An arming value of 0 shows the disarmed text, and any other value shows the armed
            // text.
            holder.bf_btn.setText(mContext.getResources().getString(camera.getZone_arming() == 0
                    ? R.string.camera_list_disarmed : R.string.camera_list_armed));
        } else {
            // Other camera types hide both alarm buttons, so a recycled row cannot keep them from
            // an alarm camera.
            holder.bf_btn.setVisibility(View.GONE);
            holder.alarm433_btn.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class CameraViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView snapshot_iv, type_iv;
        TextView name_txt, status_txt, err_user_pwd_btn, passwd_warn_txt;
        TextView bf_btn, alarm433_btn, msg_btn, setting_btn, share_btn, delete_btn;

        public CameraViewHolder(View itemView) {
            super(itemView);
            snapshot_iv = (ImageView) itemView.findViewById(R.id.camera_snapshot_iv);
            type_iv = (ImageView) itemView.findViewById(R.id.camera_type_iv);
            name_txt = (TextView) itemView.findViewById(R.id.camera_name_txt);
            status_txt = (TextView) itemView.findViewById(R.id.camera_status_txt);
            err_user_pwd_btn = (TextView) itemView.findViewById(R.id.err_user_pwd_btn);
            passwd_warn_txt = (TextView) itemView.findViewById(R.id.passwd_warn_txt);
            bf_btn = (TextView) itemView.findViewById(R.id.bf_btn);
            alarm433_btn = (TextView) itemView.findViewById(R.id.alarm433_btn);
            msg_btn = (TextView) itemView.findViewById(R.id.msg_btn);
            setting_btn = (TextView) itemView.findViewById(R.id.setting_btn);
            share_btn = (TextView) itemView.findViewById(R.id.share_btn);
            delete_btn = (TextView) itemView.findViewById(R.id.delete_btn);
            itemView.setOnClickListener(this);
            err_user_pwd_btn.setOnClickListener(this);
            passwd_warn_txt.setOnClickListener(this);
            bf_btn.setOnClickListener(this);
            alarm433_btn.setOnClickListener(this);
            msg_btn.setOnClickListener(this);
            setting_btn.setOnClickListener(this);
            share_btn.setOnClickListener(this);
            delete_btn.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The row is looked up when tapped, so a row that moved since binding acts on its own camera.
            int position = getAdapterPosition();
            // NO_POSITION comes up while the row is being removed or the data changes, and such a
            // tap is dropped.
            if (listener == null || position == RecyclerView.NO_POSITION) {
                return;
            }
            BCamera camera = mDatas.get(position);
            if (v == err_user_pwd_btn) {
                listener.onErrUserPwdClick(camera);
            } else if (v == passwd_warn_txt) {
                listener.onPasswdClick(camera);
            } else if (v == bf_btn) {
                listener.onBfClick(camera);
            } else if (v == alarm433_btn) {
                listener.onAlarm433Click(camera);
            } else if (v == msg_btn) {
                listener.onMsgClick(camera);
            } else if (v == setting_btn) {
                listener.onSettingClick(camera);
            } else if (v == share_btn) {
                listener.onShareQrCode(camera);
            } else if (v == delete_btn) {
                listener.onDeleteClick(camera);
            } else {
                // A tap on the row itself, or on any view not matched above, opens the camera and
                // also reports its current position.
                listener.onItemClick(camera, position);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BCamera camera, int position);

        void onPasswdClick(BCamera camera);

        void onBfClick(BCamera camera);

        void onAlarm433Click(BCamera camera);

        void onMsgClick(BCamera camera);

        void onSettingClick(BCamera camera);

        void onDeleteClick(BCamera camera);

        void onErrUserPwdClick(BCamera camera);

        void onShareQrCode(BCamera camera);
    }
}

/*
 * Binds each scanned network, given as a JSONObject, to a RecyclerView row and sends a tap on a
 * row to one OnWifiItemClickListener together with that network's object. Fields missing from the
 * object show as empty text or 0.
 */
package com.camera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentevex.R;

import org.json.JSONObject;

import java.util.List;

/**
 * Rows of the Wi-Fi networks a camera scanned: SSID, security and channel, and signal strength.
 */
public class CameraWifiListAdapter extends RecyclerView.Adapter<CameraWifiListAdapter.WifiViewHolder> {
    /**
     * The array is indexed by the camera's security code; code 0 is handled apart, with a
     * localized no-security text.
     */
    private static final String[] SECURITY = {"", "WEP", "WPA_PSK(AES)", "WPA_PSK(TKIP)", "WPA2_PSK(AES)", "WPA2_PSK(TKIP)"};
    private Context mContext;
    private LayoutInflater inflater;
    private List<JSONObject> mDatas;
    private OnWifiItemClickListener listener;

    public CameraWifiListAdapter(Context context, List<JSONObject> datas, OnWifiItemClickListener listener) {
        mContext = context;
        mDatas = datas;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public WifiViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.wifi_list_item, viewGroup, false);
        return new WifiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WifiViewHolder holder, int position) {
        JSONObject obj = mDatas.get(position);
        holder.ssid_txt.setText(obj.optString("ssid"));
        // optInt returns 0 when the key is missing, so a network without "security" is shown as
        // having no security.
        int security = obj.optInt("security");
        String securityText = security == 0 ? mContext.getResources().getString(R.string.setting_wifi_no_safe)
                : security > 0 && security < SECURITY.length ? SECURITY[security] : "";
        holder.security_txt.setText(securityText + "  CH " + obj.optInt("channel"));
        // The signal is printed from "dbm0" as it is, for example -60 becomes "-60 dBm".
        holder.signal_txt.setText(obj.optInt("dbm0") + " dBm");
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class WifiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView ssid_txt, security_txt, signal_txt;

        public WifiViewHolder(View itemView) {
            super(itemView);
            ssid_txt = (TextView) itemView.findViewById(R.id.wifi_ssid_txt);
            security_txt = (TextView) itemView.findViewById(R.id.wifi_security_txt);
            signal_txt = (TextView) itemView.findViewById(R.id.wifi_signal_txt);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, and taps during a data change (NO_POSITION) are
            // ignored.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(mDatas.get(position));
            }
        }
    }

    public interface OnWifiItemClickListener {
        void onItemClick(JSONObject obj);
    }
}

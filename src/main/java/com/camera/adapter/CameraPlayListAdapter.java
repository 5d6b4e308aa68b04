/*
 * Binds a list of cameras to list rows. Each row shows the device name, an online-status string
 * derived from the camera's status, and a snapshot requested from an image loader keyed by device
 * ID. Rows are recycled: the first time a slot needs a view, the layout is inflated and its child
 * views are cached in a holder stored as the view's tag, so later calls for that view only rebind
 * data.
 */
package com.camera.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.camera.bean.Contants;
import com.camera.utils.ImageLoader;

import java.util.List;

public class CameraPlayListAdapter extends ArrayAdapter<BCamera> {
	
	private Context mContext;
	private ImageLoader imageLoader;
	private LayoutInflater inflater;
    public CameraPlayListAdapter(Context context, List<BCamera> datas){
        super(context, 0, datas);
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        // The loader is obtained once per adapter through getInstance and reused for every row
        // this adapter binds.
        imageLoader = ImageLoader.getInstance();
    }
    
    @NonNull
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	CameraPlayHolder holder;
        if (null == convertView) {
        	// Inflated with a null parent, so the layout_* attributes on the item's root element
        	// are not resolved against the list.
        	convertView = inflater.inflate(R.layout.camera_play_list_item, null);
            holder = new CameraPlayHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view carries the holder set when this method inflated it, which is what
            // makes the cast valid.
            holder = (CameraPlayHolder) convertView.getTag();
        }
        BCamera item = getItem(position);
        holder.nameItem.setText(item.getCameraBean().getDevName());
        holder.statusTxt.setText(Contants.getOnlineStatusString(item.getStatus(), mContext));
        imageLoader.loadImage(item.getCameraBean().getDevID(), holder.imageItem);
        return convertView;
    }
    
    private class CameraPlayHolder {
        public ImageView imageItem;
        public TextView nameItem;
        public TextView statusTxt;
        public CameraPlayHolder(View view) {
            this.imageItem = (ImageView) view.findViewById(R.id.camera_snatshot_item);
            this.nameItem = (TextView) view.findViewById(R.id.camera_name_item);
            statusTxt = (TextView) view.findViewById(R.id.status_txt);
        }
    }
}

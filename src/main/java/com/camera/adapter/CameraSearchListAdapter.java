/*
 * Shows cameras found by a search in a RecyclerView. Each row has the name, the device ID, a type
 * icon and an add button. Tapping add passes the camera to the listener given to the constructor,
 * marks the search entry as added and rebinds that row, which then shows a disabled gray "added"
 * button. The caller's list is read directly rather than copied, so the caller must notify the
 * adapter after changing it.
 */
package com.camera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevex.R;
import com.renretia.camManager.BCamera;
import com.camera.bean.Contants;
import com.camera.bean.SearchBean;

import java.util.List;

public class CameraSearchListAdapter extends RecyclerView.Adapter<CameraSearchListAdapter.SearchViewHolder> {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Held by reference; getItemCount and onBindViewHolder read its current contents on each call.
     */
    private List<SearchBean> mDatas;
    private AddClickListener addClickListener;

    public CameraSearchListAdapter(Context context, List<SearchBean> datas, AddClickListener addClickListener) {
        mContext = context;
        mDatas = datas;
        this.addClickListener = addClickListener;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated against the parent with attachToRoot false, so the layout params come from the
        // RecyclerView while the RecyclerView itself attaches the view.
        View view = inflater.inflate(R.layout.add_search_camera_list_item,viewGroup,false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchViewHolder searchViewHolder, int position) {
        SearchBean searchBean = mDatas.get(position);
        BCamera bCamera = searchBean.getCamera();
        searchViewHolder.name_txt.setText(bCamera.getCameraBean().getDevName());
        searchViewHolder.did_txt.setText(bCamera.getCameraBean().getDevID());
        // The device type is mapped to a drawable resource ID, which is set directly on the image
        // view.
        int type_id = Contants.getCameraType(bCamera.getCameraBean().getDeviceType());
        searchViewHolder.type_view.setImageResource(type_id);

        // A new listener is made on every bind so it captures this row's bean and position, not
        // those of the item the recycled holder showed before.
        searchViewHolder.add_btn.setOnClickListener(new AddListener(searchBean, position));
        // Text, enabled state, background, padding and text color are set in both branches, so a
        // recycled holder never carries over the previous row's button state.
        if (searchBean.isAdd()){
            searchViewHolder.add_btn.setText(mContext.getResources().getString(R.string.main_search_added_lable));
            searchViewHolder.add_btn.setEnabled(false);
            searchViewHolder.add_btn.setBackgroundResource(R.drawable.gray_btn_normal);
            // Padding is applied after setBackgroundResource because setting a background drawable
            // can replace the view's padding with the drawable's own.
            searchViewHolder.add_btn.setPadding(10, 10, 10, 10);
            searchViewHolder.add_btn.setTextColor(mContext.getResources().getColor(R.color.color_black));
        } else {
            searchViewHolder.add_btn.setText(mContext.getResources().getString(R.string.main_search_add_lable));
            searchViewHolder.add_btn.setPadding(10, 10, 10, 10);
            searchViewHolder.add_btn.setEnabled(true);
            searchViewHolder.add_btn.setBackgroundResource(R.drawable.blue_btn_selector);
            searchViewHolder.add_btn.setTextColor(mContext.getResources().getColor(R.color.color_white));
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class SearchViewHolder extends RecyclerView.ViewHolder {
        TextView name_txt, did_txt;
        ImageView type_view;
        TextView add_btn;
        public SearchViewHolder(View itemView) {
            super(itemView);
            name_txt = (TextView) itemView.findViewById(R.id.name_txt);
            did_txt = (TextView) itemView.findViewById(R.id.did_txt);
            type_view = (ImageView) itemView.findViewById(R.id.type_view);
            add_btn = (TextView) itemView.findViewById(R.id.add_btn);
        }
    }

    private class AddListener implements View.OnClickListener{
        private SearchBean searchBean;
        private int position;

        public AddListener(SearchBean searchBean, int position){
            this.searchBean = searchBean;
            this.position = position;
        }
        @Override
        public void onClick(View view) {
            // With no listener registered, the tap does nothing and the entry stays addable.
            if (addClickListener!=null) {
                addClickListener.onAdd(searchBean.getCamera());
                searchBean.setAdd(true);
                // The position was captured at bind time and points at the right row only while
                // the list is unchanged since that bind.
                notifyItemChanged(position);
            }
        }
    }

    /**
     * The caller performs the actual add; the adapter only flips its own added flag and redraws
     * the row.
     */
    public interface AddClickListener{
        public void onAdd(BCamera bCamera);
    }
}

/*
 * Shows the pictures listed in the intent extra "path_arr" as a swipeable pager, starting at the
 * "position" extra and keeping an "n/total" counter in step with the page shown. Each entry of
 * that JSON array is an object whose "path" names the image file and whose "id" names its database
 * record. The activity and PicturePagerAdapter hold one shared list, so a removal in onDialogOK is
 * seen by the pager once notifyDataSetChanged runs. onDialogOK deletes the current picture's file
 * and record. It then drops that picture from the list, or closes the screen if it was the only
 * one.
 */
package com.camera.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fentevex.R;
import com.renretia.db.MessageDao;
import com.renretia.util.FileUtil;
import com.renretia.util.LogUtil;
import com.camera.component.HackyViewPager;
import com.camera.component.HeaderBar;
import com.camera.utils.FileHelper;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewPictureActivity extends BaseActivity {
	private HackyViewPager viewPager;
	private PicturePagerAdapter pagerAdapter;
	/**
	 * Index of the page on screen: set from the intent, then from onPageSelected, and read by
	 * onDialogOK to choose the picture to delete.
	 */
	private int position;
	private TextView pisition_txt;
	/**
	 * The same list object is handed to the adapter. If the JSON is malformed, it keeps whatever
	 * entries were parsed before the error.
	 */
	private List<JSONObject> pathList = new ArrayList<JSONObject>();
	private Button del_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_picture_screen);
		position = getIntent().getIntExtra("position", 0);
		String pathArr = getIntent().getStringExtra("path_arr");
		LogUtil.printLog("PreviewPictureActivity =--->" + "position == "
				+ position);
		LogUtil.printLog("PreviewPictureActivity =--->" + "pathArr == "
				+ pathArr);
		try {
			JSONArray arr = new JSONArray(pathArr);
			for (int i = 0; i < arr.length(); i++) {
				pathList.add(arr.getJSONObject(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		header_bar = (HeaderBar) findViewById(R.id.header_bar);
		header_bar.setTitleText(getTextString(R.string.msg_picture_title));
		header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {

			@Override
			public void back() {
				finish();
			}
		});
		viewPager = (HackyViewPager) findViewById(R.id.pic_view_pager);
		pagerAdapter = new PicturePagerAdapter(pathList);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(position);
		pisition_txt = (TextView) findViewById(R.id.pisition_txt);
		// The counter is 1-based: opening at position 0 of three pictures shows "1/3".
		pisition_txt.setText((position + 1) + "/" + pathList.size());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				PreviewPictureActivity.this.position = position;
				pisition_txt.setText((position + 1) + "/" + pathList.size());

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	@Override
	protected void onDialogOK() {
		// setCurrentItem below updates position through onPageSelected
		int index = position;
		// These defaults stay in place when the current entry lacks "id" or "path".
		int id = 0;
		String path = "";
		try {
			id = pathList.get(index).getInt("id");
			path = pathList.get(index).getString("path");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Moves off the doomed page before it is removed: the last picture steps back one, any
		// other steps forward. With three pictures, deleting index 2 shows index 1, and deleting
		// index 0 shows index 1.
		if (index == pathList.size() - 1) {
			viewPager.setCurrentItem(index - 1);
		} else {
			viewPager.setCurrentItem(index + 1);
		}
		FileUtil.deleteFile(path);
		MessageDao.getInstance(getApplicationContext()).delete(id);
		// With a single picture, the screen closes after the delete and the list is left as it is.
		if (pathList.size() == 1) {
			finish();
		} else {
			pathList.remove(index);
			pagerAdapter.notifyDataSetChanged();
			// The pictures after the deleted one have moved down by one: the neighbour is now at
			// index, or at index - 1 when the last one went, and the total is one less.
			position = Math.min(index, pathList.size() - 1);
			viewPager.setCurrentItem(position);
			pisition_txt.setText((position + 1) + "/" + pathList.size());
		}
	}

	/**
	 * Builds one zoomable PhotoView per page, decoding the image from its file path each time a
	 * page is created. The returned view itself serves as the page key.
	 */
	class PicturePagerAdapter extends PagerAdapter {
		private List<JSONObject> list;

		public PicturePagerAdapter(List<JSONObject> list) {
			this.list = list;
		}

		/**
		 * Acts on the list shared with the activity, so it has the same effect as removing from
		 * pathList.
		 */
		public void remove(int position) {
			list.remove(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());

			// When the entry has no "path", the bitmap stays null and the page is shown with no
			// image.
			Bitmap bitmap = null;
			try {
				bitmap = FileHelper.decodeImage(list.get(position).getString(
						"path"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			photoView.setImageBitmap(bitmap);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem returned for this page.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// forces the pager to rebuild its pages after a removal
			return PagerAdapter.POSITION_NONE;
		}
	}

}

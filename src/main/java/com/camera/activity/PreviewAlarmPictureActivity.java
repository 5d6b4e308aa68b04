/*
 * Shows one alarm picture full-screen in a zoomable pager. The launching intent gives a local
 * path, the camera id and a file name. The path goes into the page list at once, and if no file
 * exists there the presenter is asked to fetch the image by file name. loadAlarmImgComplete then
 * swaps the fetched local path into the list the adapter reads, and notifyDataSetChanged together
 * with POSITION_NONE makes the pager rebuild the page from the new file.
 */
package com.camera.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentevex.R;
import com.renretia.camManager.MessageBean;
import com.renretia.util.FileUtil;
import com.camera.component.HackyViewPager;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraMsgPresenter;
import com.camera.utils.FileHelper;
import com.camera.view.ICameraMsgView;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警图片预览
 */
public class PreviewAlarmPictureActivity extends MvpBaseActivity<ICameraMsgView, CameraMsgPresenter> implements ICameraMsgView {

    /**
     * The same list object backs the adapter, so changes here are what the pager shows; it holds
     * exactly one path.
     */
    private List<String> pathList = new ArrayList<>();
    private HackyViewPager viewPager;
    private PicturePagerAdapter pagerAdapter;
    private TextView pisition_txt;
    /**
     * Defaults to 0, so the pager opens on the only page and the hidden counter reads 1/1.
     */
    private int position;
    private String camID;
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_picture_screen);
        String path = getIntent().getStringExtra("path");
        camID = getIntent().getStringExtra("camID");
        // Read under the key "filename"; each fetched message is compared with it to pick out this
        // picture.
        fileName = getIntent().getStringExtra("filename");
        pathList.add(path);
        header_bar = (HeaderBar) findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.msg_picture_title));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                PreviewAlarmPictureActivity.this.finish();

            }
        });
        viewPager = (HackyViewPager) findViewById(R.id.pic_view_pager);

        pagerAdapter = new PicturePagerAdapter(pathList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);

        pisition_txt = (TextView) findViewById(R.id.pisition_txt);
        pisition_txt.setText((position + 1) + "/" + pathList.size());
        pisition_txt.setVisibility(View.GONE);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                PreviewAlarmPictureActivity.this.position = position;
                pisition_txt.setText((position + 1) + "/" + pathList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mPresenter.initCameraMsgPresenter(camID);
        // Fetches only when the local file is missing; until the fetch completes, the page holds
        // whatever decodeImage returns for that path.
        if (!FileUtil.isFileExists(path))
            mPresenter.getTfImage(fileName);
    }

    @Override
    protected CameraMsgPresenter createPresenter() {
        return new CameraMsgPresenter();
    }

    @Override
    public void loadDataComplete(List<MessageBean> list, int pageCount) {

    }

    @Override
    public void downLoadComplete(int position) {

    }

    @Override
    public void downLoadPosUpdate(int pos, int position) {

    }


    @Override
    public void loadAlarmImgComplete(final MessageBean messageBean) {

        // Callbacks for other files are ignored; the message text must equal the requested file
        // name.
        if (messageBean.getMessage().equals(fileName)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The single entry is replaced on the UI thread before notifying, so the list
                    // keeps size 1 and the adapter's data never changes off the main thread.
                    pathList.remove(0);
                    pathList.add(messageBean.getLocalPath());
                    pagerAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    class PicturePagerAdapter extends PagerAdapter {
        private List<String> list;

        public PicturePagerAdapter(List<String> list) {
            this.list = list;
        }

        public void remove(int position) {
            list.remove(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page decodes its bitmap from the path when it is created, so a replaced path
            // shows the new image the next time the page is built.
            PhotoView photoView = new PhotoView(container.getContext());
            Bitmap bitmap =
                    FileHelper.decodeImage(list.get(position));
            photoView.setImageBitmap(bitmap);
            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the PhotoView itself as the page key, so the match is by
            // identity.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged destroy and re-create pages,
            // which is how the swapped path gets displayed.
            return POSITION_NONE;
        }
    }
}

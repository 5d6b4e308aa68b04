/*
 * Decodes one picture file once into an I420 byte frame and hands that frame to a fisheye renderer
 * drawing on a TextureView. The renderer and its wrapper are built in initRender, when the surface
 * becomes available or on resume, and are dropped together on pause or when the surface is
 * destroyed. View and mode buttons, drags, pinches and double taps first send a code to
 * NativeFisheye and then call drawPicture, which pushes the same frame again so the change shows.
 * The two int fields only repeat the codes last sent, so the buttons can show which ones are
 * pressed.
 */
package com.camera.activity;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import com.fentevex.R;
import com.camera.component.HeaderBar;
import com.camera.component.QJShareRender;
import com.camera.utils.FileHelper;
import com.jzfish.NativeFisheye;
import com.jzfish.TextureSurfaceRenderer;
import com.jzfish.VideoTextureSurfaceRenderer;

/**
 * Shows one 360 (fisheye) picture (extra "path") through the fisheye renderer, with the same
 * view modes, drag, pinch and double tap as the 360 players. The picture is fed to the renderer
 * as an I420 frame again after every change, since it draws only when a frame comes in.
 */
public class PictureViewforQJActivity extends BaseActivity implements View.OnClickListener,
        TextureView.SurfaceTextureListener {

    private TextureView textureView;
    /**
     * Set together in initRender and cleared together in releaseRender, so they are either both
     * present or both null; render writes frames into videoRenderer.
     */
    private TextureSurfaceRenderer videoRenderer;
    private QJShareRender render;
    private ImageView qj_top_iv, qj_side_iv, qj_ball_iv, qj_cylinder_iv, qj_bowl_iv, qj_four_iv, qj_tow_iv;
    private GestureDetector mGesture;
    private ScaleGestureDetector scaleGesture;

    /**
     * The whole I420 frame is picWidth*picHeight luma bytes, then a quarter-size U plane, then a
     * quarter-size V plane; it stays null if decoding failed, and drawPicture then does nothing.
     */
    private byte[] yuvData;
    private int picWidth, picHeight;
    /**
     * 8 top view, 9 side view.
     */
    private int topSlidTag = 8;
    /**
     * 1 ball, 2 cylinder, 3 two views, 4 four views, 5 bowl.
     */
    private int mClickType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_view_qj_screen);
        // Decoding runs before the views exist; no surface is available yet, so nothing is drawn
        // until onSurfaceTextureAvailable or onResume builds the renderer.
        loadPicture(getIntent().getStringExtra("path"));
        initView();
    }

    private void initView() {
        header_bar = (HeaderBar) findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.msg_picture_title));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                finish();
            }
        });
        textureView = (TextureView) findViewById(R.id.id_textureview);
        textureView.setSurfaceTextureListener(this);
        // This activity is passed as the gesture listener, so its onScroll and onDoubleTap below
        // receive the drags and taps.
        mGesture = new GestureDetector(this);
        scaleGesture = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector gives the change since the last step, for example 1.05 when the
                // fingers move slightly apart, and the frame is pushed again after each step.
                NativeFisheye.nativeGetTouchTypeAndRatio(2, detector.getScaleFactor());
                drawPicture();
                return true;
            }
        });
        textureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event goes to the pinch detector, but the drag and tap detector only sees
                // events while no pinch is running, so a two-finger pinch is not also read as a
                // drag.
                scaleGesture.onTouchEvent(event);
                if (!scaleGesture.isInProgress()) {
                    mGesture.onTouchEvent(event);
                }
                // Returning true keeps the move and up events of the gesture coming to this
                // listener.
                return true;
            }
        });

        qj_top_iv = (ImageView) findViewById(R.id.qj_top_iv);
        qj_side_iv = (ImageView) findViewById(R.id.qj_side_iv);
        qj_ball_iv = (ImageView) findViewById(R.id.qj_ball_iv);
        qj_cylinder_iv = (ImageView) findViewById(R.id.qj_cylinder_iv);
        qj_bowl_iv = (ImageView) findViewById(R.id.qj_bowl_iv);
        qj_four_iv = (ImageView) findViewById(R.id.qj_four_iv);
        qj_tow_iv = (ImageView) findViewById(R.id.qj_tow_iv);
        qj_top_iv.setOnClickListener(this);
        qj_side_iv.setOnClickListener(this);
        qj_ball_iv.setOnClickListener(this);
        qj_cylinder_iv.setOnClickListener(this);
        qj_bowl_iv.setOnClickListener(this);
        qj_four_iv.setOnClickListener(this);
        qj_tow_iv.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch the surface is not ready yet, and onSurfaceTextureAvailable builds the
        // renderer. After a pause the surface can still exist, so the renderer dropped in onPause
        // is built again here.
        if (textureView.isAvailable()) {
            initRender(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseRender();
    }

    /**
     * Decodes the JPG and keeps it as an I420 frame (width and height made even).
     */
    private void loadPicture(String path) {
        Bitmap bitmap = FileHelper.decodeImage(path);
        if (bitmap == null) {
            return;
        }
        // Clearing the lowest bit rounds each side down to an even number, as the 2x2 chroma
        // sampling needs. For example 1921x1081 becomes 1920x1080, and getPixels below then leaves
        // out the last column and row.
        picWidth = bitmap.getWidth() & ~1;
        picHeight = bitmap.getHeight() & ~1;
        int[] argb = new int[picWidth * picHeight];
        // A stride of picWidth packs the pixels row by row, so pixel (row, col) is at
        // row*picWidth+col in the loop below.
        bitmap.getPixels(argb, 0, picWidth, 0, 0, picWidth, picHeight);
        // The pixels are already copied into argb, so the bitmap's memory can be freed before the
        // long conversion loop.
        bitmap.recycle();
        int size = picWidth * picHeight;
        // For 1920x1080, size is 2073600, the buffer is 3110400 bytes, U starts at 2073600 and V
        // starts at 2592000.
        yuvData = new byte[size * 3 / 2];
        int uIndex = size;
        int vIndex = size + size / 4;
        for (int row = 0; row < picHeight; row++) {
            for (int col = 0; col < picWidth; col++) {
                int c = argb[row * picWidth + col];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                // This is the integer BT.601 conversion to studio range. White (255,255,255) gives
                // ((220*255+128)>>8)+16 = 235, black gives 16, and U and V for any grey come out
                // at 128.
                yuvData[row * picWidth + col] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Each 2x2 block gets one U and one V, taken from its top-left pixel rather than
                // averaged. Because rows and columns are walked in order, both indices fill their
                // planes row by row.
                if ((row & 1) == 0 && (col & 1) == 0) {
                    yuvData[uIndex++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuvData[vIndex++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    private void initRender(SurfaceTexture surface, int width, int height) {
        // Both onResume and onSurfaceTextureAvailable call this, so the guard keeps it to one
        // renderer. The picture is drawn once right away because nothing is shown until a frame is
        // written.
        if (render == null) {
            videoRenderer = new VideoTextureSurfaceRenderer(this, surface, width, height);
            render = new QJShareRender(videoRenderer);
            drawPicture();
        }
    }

    private void releaseRender() {
        if (videoRenderer != null) {
            // The renderer is paused before both references are dropped; the next initRender
            // builds new ones.
            videoRenderer.onPause();
            videoRenderer = null;
        }
        render = null;
    }

    private void drawPicture() {
        // Between a pause or surface loss and the next initRender, render is null, so gestures and
        // buttons still send their codes but draw nothing.
        if (render != null && yuvData != null) {
            render.writeYuvDate(yuvData, picWidth, picHeight);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Starts in the top view with the ball mode and no cruise.
        NativeFisheye.nativeGetClickButtonType(7);
        // The view and mode held in the fields are sent before initRender, so the first frame it
        // draws comes after them. When the surface is created again, the last chosen view and mode
        // are sent again.
        NativeFisheye.nativeGetClickButtonType(topSlidTag);
        NativeFisheye.nativeGetClickButtonType(mClickType);
        showClickTpeyImage();
        initRender(surface, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // The renderer is not rebuilt with the new size here; the frame is only pushed again.
        drawPicture();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseRender();
        // Returning true lets the TextureView release the SurfaceTexture itself once the renderer
        // is dropped.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * A one-finger drag turns the view; the type is the direction (11 up, 12 down, 13 left, 14 right).
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceX is the old x minus the new x, so negating it gives the finger's move, positive
        // to the right. distanceY is kept as is, so it is positive when the finger moves up,
        // because screen y grows downward.
        float deltax = -distanceX;
        float deltay = distanceY;
        double angle = Math.atan2(deltay, deltax) * 180 / Math.PI;
        int touchType;
        // For example, a move of 3 left and 3 up gives atan2(3, -3) = 135 degrees, which lies past
        // the up range and falls to the last branch, 13 (left). Exactly 45 counts as up and
        // exactly -45 as right.
        if (-45 <= angle && angle < 45) {
            touchType = 14;
        } else if (45 <= angle && angle < 135) {
            touchType = 11;
        } else if (-135 <= angle && angle < -45) {
            touchType = 12;
        } else {
            touchType = 13;
        }
        // The sign-adjusted deltas and the finger's current position go along with the direction
        // code.
        NativeFisheye.nativeGetTouchcoor(touchType, deltax, deltay, 0, 0, e2.getX(), e2.getY());
        drawPicture();
        return true;
    }

    /**
     * A double tap returns to the whole picture.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        NativeFisheye.nativeGetTouchTypeAndRatio(24, 1);
        drawPicture();
        return true;
    }

    /**
     * 8 and 9 choose the top or side view; the modes switch back to the top view first.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.qj_top_iv) {
            topSlidTag = 8;
            NativeFisheye.nativeGetClickButtonType(topSlidTag);
        } else if (id == R.id.qj_side_iv) {
            topSlidTag = 9;
            NativeFisheye.nativeGetClickButtonType(topSlidTag);
        } else {
            // Any other id leaves mClickType unchanged, but the mode below is still sent again.
            if (id == R.id.qj_ball_iv) {
                mClickType = 1;
            } else if (id == R.id.qj_cylinder_iv) {
                mClickType = 2;
            } else if (id == R.id.qj_tow_iv) {
                mClickType = 3;
            } else if (id == R.id.qj_four_iv) {
                mClickType = 4;
            } else if (id == R.id.qj_bowl_iv) {
                mClickType = 5;
            }
            // From the side view, 8 is stored and sent before the mode code, so a mode is always
            // applied in the top view.
            if (topSlidTag == 9) {
                topSlidTag = 8;
                NativeFisheye.nativeGetClickButtonType(topSlidTag);
            }
            NativeFisheye.nativeGetClickButtonType(mClickType);
        }
        // Every click refreshes the button images and pushes the frame again.
        showClickTpeyImage();
        drawPicture();
    }

    private void showClickTpeyImage() {
        // Mode buttons look pressed only in the top view, so in the side view none of them does.
        // mClickType still keeps the last mode while the side view is shown.
        qj_four_iv.setImageResource(mClickType == 4 && topSlidTag == 8 ? R.mipmap.qj_four_pressed : R.mipmap.qj_four_normal);
        qj_tow_iv.setImageResource(mClickType == 3 && topSlidTag == 8 ? R.mipmap.qj_tow_pressed : R.mipmap.qj_tow_normal);
        qj_bowl_iv.setImageResource(mClickType == 5 && topSlidTag == 8 ? R.mipmap.qj_bowl_pressed : R.mipmap.qj_bowl_normal);
        qj_cylinder_iv.setImageResource(mClickType == 2 && topSlidTag == 8 ? R.mipmap.qj_cylinder_pressed : R.mipmap.qj_cylinder_normal);
        qj_ball_iv.setImageResource(mClickType == 1 && topSlidTag == 8 ? R.mipmap.qj_ball_pressed : R.mipmap.qj_ball_normal);
        qj_top_iv.setImageResource(topSlidTag == 8 ? R.mipmap.qj_top_pressed : R.mipmap.qj_top_normal);
        qj_side_iv.setImageResource(topSlidTag == 9 ? R.mipmap.qj_side_pressed : R.mipmap.qj_side_normal);
    }
}

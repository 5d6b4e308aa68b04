package com.camera.zxing;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fentevex.R;
import com.camera.activity.BaseActivity;
import com.camera.component.HeaderBar;
import com.camera.permission.PermissionUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * QR code scanner: decodes the camera preview frames and, on the first code read, finishes with
 * RESULT_OK and the code's text in the extra "result".
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceHolder holder;
    private boolean hasSurface = false;
    private Camera camera;
    private int previewWidth, previewHeight;
    private QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, which the fixed 90 degree display rotation in openCamera depends on.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.capture_screen);
        header_bar = (HeaderBar) findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.capture_title));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                finish();
            }
        });
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        holder = surfaceView.getHolder();
        holder.addCallback(this);
        PermissionUtils.requestCameraPermission(this, this, getTextString(R.string.capture_title));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is reopened on every resume because onPause always releases it.
        openCamera();
    }

    @Override
    protected void onPause() {
        // Camera.open holds the device exclusively, so the camera is released on every pause.
        closeCamera();
        super.onPause();
    }

    /**
     * The preview starts at once; the display is attached now or when the surface appears, which
     * Camera allows once after a preview started without one.
     */
    private void openCamera() {
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            // Refused or busy: the next onResume, e.g. after the permission answer, tries again.
            camera = null;
        }
        if (camera == null) {
            return;
        }
        // Read once per open. onPreviewFrame uses it to reject short frames, e.g. 640x480 needs
        // 307,200 luminance bytes at least.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // Only the on-screen preview is turned. The frames passed to onPreviewFrame keep the
        // sensor's orientation.
        camera.setDisplayOrientation(90);
        if (hasSurface) {
            setPreviewDisplay();
        }
        // The callback is set before startPreview, so the first frame is delivered too.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    private void setPreviewDisplay() {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared first, so no frame reaches a camera that is being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // A frame delivered after closeCamera finds camera null and is ignored.
        if (camera == null || data == null || data.length < previewWidth * previewHeight) {
            return;
        }
        // The luminance plane is the first width*height bytes of the NV21 frame; a QR code reads
        // in any orientation, so the frame is not rotated.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                0, 0, previewWidth, previewHeight, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Closed at once, so no later frame decodes and returns a second result.
            closeCamera();
            Intent intent = new Intent();
            intent.putExtra("result", result.getText());
            setResult(RESULT_OK, intent);
            finish();
        } catch (ReaderException e) {
            // No code in this frame; the next one is tried.
        } finally {
            // The reader's state is reset after every attempt, found or not.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Records the surface, so an openCamera run later attaches it before starting the preview.
        hasSurface = true;
        if (camera != null) {
            setPreviewDisplay();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this, the next openCamera starts the preview without a display until
        // surfaceCreated.
        hasSurface = false;
    }
}

/*
 * Two threads meet here, and `this` is the lock for the frame state. The stream thread writes each
 * frame into three direct buffers. The GL thread copies those buffers into textures in
 * onDrawFrame. Both touch yBuffer, uBuffer, vBuffer, videoWidth, videoHeight and hasFrame, so both
 * hold that lock. The zoom and pan values are volatile instead: the UI thread changes them in
 * moveTouchEvent, and the GL thread reads them. The view renders only when requestRender is
 * called, so each new frame, gesture step or reset asks for exactly one redraw.
 */
package com.camera.component;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the I420 frames a camera stream or record playback sends to writeYuvDate on a
 * GLSurfaceView (OpenGL ES 2: three luminance textures and a YUV to RGB shader), with pinch zoom
 * and pan. Every frame is reported to loadComplete, and after setTakeImage(true) the next frame
 * goes once to takeImage.
 */
public class ShaderRender implements GLSurfaceView.Renderer {

    /**
     * The full-screen quad is scaled about the centre and then shifted by uTrans, both in clip
     * space where the screen spans -1 to 1.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aCoord;\n" +
            "uniform float uScale;\n" +
            "uniform vec2 uTrans;\n" +
            "varying vec2 vCoord;\n" +
            "void main() {\n" +
            "  gl_Position = vec4(aPosition.xy * uScale + uTrans, 0.0, 1.0);\n" +
            "  vCoord = aCoord;\n" +
            "}\n";

    /**
     * Each plane arrives as a one-channel luminance texture, read from .r; u and v are centred by
     * subtracting 0.5 before the mix to RGB.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vCoord;\n" +
            "uniform sampler2D texY;\n" +
            "uniform sampler2D texU;\n" +
            "uniform sampler2D texV;\n" +
            "void main() {\n" +
            "  float y = texture2D(texY, vCoord).r;\n" +
            "  float u = texture2D(texU, vCoord).r - 0.5;\n" +
            "  float v = texture2D(texV, vCoord).r - 0.5;\n" +
            "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n" +
            "}\n";

    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture t runs top to bottom here: the bottom screen vertex (-1, -1) takes t = 1. Frame row
     * 0, uploaded first, therefore appears at the top.
     */
    private static final float[] COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    private static final float MAX_SCALE = 4f;

    private GLSurfaceView view;
    private RenderListener listener;
    private boolean isTakeImage = false;

    private ByteBuffer yBuffer, uBuffer, vBuffer;
    private int videoWidth, videoHeight;
    private boolean hasFrame = false;

    private FloatBuffer vertexBuffer, coordBuffer;
    private int program;
    private int[] textures = new int[3];
    private int positionHandle, coordHandle, scaleHandle, transHandle;

    /**
     * Volatile because moveTouchEvent and reset write these on the UI thread while onDrawFrame
     * reads them on the GL thread.
     */
    private volatile float scale = 1f, transX = 0f, transY = 0f;
    /**
     * Gesture state kept between touch events; it is used only by moveTouchEvent on the UI thread.
     */
    private float startDistance, startScale, lastX, lastY;
    private boolean isPinch = false;

    public ShaderRender(GLSurfaceView view) {
        this.view = view;
        // Must be called before the renderer is set on the view, so that an OpenGL ES 2 context is
        // created.
        view.setEGLContextClientVersion(2);
        vertexBuffer = floatBuffer(VERTICES);
        coordBuffer = floatBuffer(COORDS);
    }

    public void setListener(RenderListener listener) {
        this.listener = listener;
    }

    public void setTakeImage(boolean takeImage) {
        isTakeImage = takeImage;
    }

    public boolean isZoom() {
        return scale > 1f;
    }

    /**
     * Drops the current picture, zoom and any pending snapshot before the renderer is bound to
     * another stream.
     */
    public void reset() {
        // The frame flags share the lock with the writer and the drawer; the zoom fields are
        // volatile and need no lock.
        synchronized (this) {
            hasFrame = false;
            isTakeImage = false;
        }
        scale = 1f;
        transX = 0f;
        transY = 0f;
        view.requestRender();
    }

    /**
     * Called by the stream with one I420 frame: Y (width*height), then U and V (a quarter each).
     */
    public void writeYuvDate(byte[] yuvData, int width, int height) {
        if (yuvData == null || width == 0 || height == 0) {
            return;
        }
        // Plane layout, for example at 640x480: Y is 307200 bytes at offset 0, U is 76800 at
        // 307200, and V is 76800 at 384000. That makes 460800 bytes, or ySize*3/2.
        int ySize = width * height;
        byte[] image = null;
        synchronized (this) {
            // Buffers are reallocated only when the frame size changes; otherwise each frame
            // overwrites the same buffers.
            if (yBuffer == null || width != videoWidth || height != videoHeight) {
                yBuffer = ByteBuffer.allocateDirect(ySize);
                uBuffer = ByteBuffer.allocateDirect(ySize / 4);
                vBuffer = ByteBuffer.allocateDirect(ySize / 4);
                videoWidth = width;
                videoHeight = height;
            }
            yBuffer.clear();
            // The position goes back to 0 because glTexImage2D reads from the buffer's current
            // position.
            yBuffer.put(yuvData, 0, ySize).position(0);
            uBuffer.clear();
            uBuffer.put(yuvData, ySize, ySize / 4).position(0);
            vBuffer.clear();
            vBuffer.put(yuvData, ySize * 5 / 4, ySize / 4).position(0);
            hasFrame = true;
            // The flag is cleared here, so one request gives exactly one frame.
            if (isTakeImage) {
                isTakeImage = false;
                // Copied because the caller may reuse yuvData for the next frame.
                image = Arrays.copyOf(yuvData, ySize * 3 / 2);
            }
        }
        view.requestRender();
        // The listener is read once into a local and called outside the lock, so a slow callback
        // does not hold up onDrawFrame.
        RenderListener l = listener;
        if (l != null) {
            l.loadComplete(yuvData.length, width, height);
            if (image != null) {
                l.takeImage(image, width, height);
            }
        }
    }

    /**
     * Two fingers zoom the picture (1x to 4x); one finger pans it while it is zoomed.
     */
    public void moveTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                isPinch = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    startDistance = distance(event);
                    startScale = scale;
                    // A start distance of 10 pixels or less starts no pinch, which keeps the later
                    // division by startDistance away from tiny values.
                    isPinch = startDistance > 10f;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                isPinch = false;
                // Assumes two fingers: the one that stays becomes the pan anchor, so the picture
                // does not jump when panning resumes.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isPinch && event.getPointerCount() >= 2) {
                    // Example: at startScale 1, fingers going from 100 to 250 pixels apart give
                    // 2.5; anything past 4 stays at 4, and anything under 1 stays at 1.
                    scale = Math.max(1f, Math.min(MAX_SCALE, startScale * distance(event) / startDistance));
                } else if (!isPinch && scale > 1f && view.getWidth() > 0 && view.getHeight() > 0) {
                    // Pixel moves become clip-space units, since the view spans 2 units. On a
                    // 1000-pixel-wide view a 250-pixel drag shifts the picture by 0.5. Y is
                    // negated because screen y points down and clip-space y points up.
                    transX += (event.getX() - lastX) * 2f / view.getWidth();
                    transY -= (event.getY() - lastY) * 2f / view.getHeight();
                    lastX = event.getX();
                    lastY = event.getY();
                }
                // At scale s the quad spans s units each side of its centre, so a shift of at most
                // s-1 keeps the screen covered. For example, at scale 2 with transX 1 the left
                // edge sits at -1. This clamp also runs after a pinch, pulling the shift back in
                // as the picture shrinks.
                float limit = scale - 1f;
                transX = Math.max(-limit, Math.min(limit, transX));
                transY = Math.max(-limit, Math.min(limit, transY));
                view.requestRender();
                break;
        }
    }

    private float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The GL thread draws only on requestRender, which writeYuvDate, moveTouchEvent and reset
        // call.
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        coordHandle = GLES20.glGetAttribLocation(program, "aCoord");
        scaleHandle = GLES20.glGetUniformLocation(program, "uScale");
        transHandle = GLES20.glGetUniformLocation(program, "uTrans");
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Rows are tightly packed. A half-width chroma plane, for example 175 bytes wide for a
        // 350-pixel frame, is not a multiple of the default 4-byte alignment.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (this) {
            if (!hasFrame) {
                // Until the first frame arrives, or after reset, the screen stays cleared to
                // black.
                return;
            }
            // The program must be in use before uploadTexture sets its sampler uniforms.
            GLES20.glUseProgram(program);
            uploadTexture(0, "texY", yBuffer, videoWidth, videoHeight);
            // The chroma planes are half the width and half the height of the frame, matching the
            // quarter-size planes copied in writeYuvDate.
            uploadTexture(1, "texU", uBuffer, videoWidth / 2, videoHeight / 2);
            uploadTexture(2, "texV", vBuffer, videoWidth / 2, videoHeight / 2);
        }
        GLES20.glUniform1f(scaleHandle, scale);
        GLES20.glUniform2f(transHandle, transX, transY);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(coordHandle);
        GLES20.glVertexAttribPointer(coordHandle, 2, GLES20.GL_FLOAT, false, 0, coordBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(coordHandle);
    }

    private void uploadTexture(int unit, String name, ByteBuffer data, int width, int height) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[unit]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
        // Points the shader's sampler at the texture unit the plane was just bound to.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, name), unit);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public interface RenderListener {
        /** Called off the UI thread for every frame drawn; size is the frame's byte count. */
        void loadComplete(int size, int width, int height);

        /** One I420 frame, after setTakeImage(true). */
        void takeImage(byte[] buf, int width, int height);
    }
}

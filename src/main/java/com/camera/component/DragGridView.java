/*
 * Lets the user drag a camera from this grid onto a quad video layout. A long press captures the
 * pressed item as a bitmap and shows it in a translucent overlay window. While that overlay
 * exists, onTouchEvent moves it with the finger. On release, dropIndex turns the finger's screen
 * point into a tile number and hands it to the DragListener. dispatchTouchEvent records the latest
 * raw finger position in lastRawX and lastRawY, which every other step reads.
 */
package com.camera.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Camera list beside the video: a long press lifts an item, and dropping it on the video area
 * (x below the screen width given by setScreenWidth) reports the quad tile under the finger,
 * 1 top-left, 2 top-right, 3 bottom-left, 4 bottom-right.
 */
public class DragGridView extends GridView implements AdapterView.OnItemLongClickListener {

    private DragListener dragListener;
    private int screenWidth;
    private WindowManager windowManager;
    private WindowManager.LayoutParams dragParams;
    private ImageView dragView;
    /**
     * Item position being dragged, or -1 when no drag is active; onTouchEvent uses the -1 to pass
     * touches to the plain GridView.
     */
    private int dragPosition = -1;
    /**
     * Distance from the finger to the item's top-left corner at the moment of the long press, so
     * the overlay keeps that grip while it moves.
     */
    private int offsetX, offsetY;
    /**
     * Filled in dispatchTouchEvent, because onItemLongClick receives no MotionEvent and needs the
     * finger position from the event before it.
     */
    private int lastRawX, lastRawY;

    public DragGridView(Context context) {
        super(context);
        init(context);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setOnItemLongClickListener(this);
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Bitmap.createBitmap throws for a zero width or height, so an item that is not laid out
        // yet starts no drag.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        offsetX = lastRawX - location[0];
        offsetY = lastRawY - location[1];
        dragView = new ImageView(getContext());
        dragView.setImageBitmap(bitmap);
        dragView.setAlpha(0.7f);
        dragParams = new WindowManager.LayoutParams();
        dragParams.gravity = Gravity.TOP | Gravity.LEFT;
        dragParams.x = location[0];
        dragParams.y = location[1];
        dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.format = PixelFormat.TRANSLUCENT;
        // FLAG_NOT_TOUCHABLE lets the touches under the overlay keep reaching this grid, which
        // drives the drag.
        dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // The grid's window token lets the overlay be added as a sub-window of the current screen.
        dragParams.token = getWindowToken();
        windowManager.addView(dragView, dragParams);
        // Set last, so onTouchEvent starts dragging only once the overlay has actually been added.
        dragPosition = position;
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        lastRawX = (int) ev.getRawX();
        lastRawY = (int) ev.getRawY();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == -1) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Example: with the finger at (300, 500) and a grip offset of (20, 30), the
                // overlay's top-left goes to (280, 470).
                dragParams.x = lastRawX - offsetX;
                dragParams.y = lastRawY - offsetY;
                windowManager.updateViewLayout(dragView, dragParams);
                break;
            case MotionEvent.ACTION_UP:
                int index = dropIndex(lastRawX, lastRawY);
                // Copied before stopDrag, which resets dragPosition to -1.
                int position = dragPosition;
                stopDrag();
                if (index != 0 && dragListener != null) {
                    dragListener.dragComplete(position, index);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
        // Every event is consumed during a drag, so the grid does not scroll or click under the
        // lifted item.
        return true;
    }

    /**
     * The tile under a screen point, or 0 when the point is outside the video area.
     */
    private int dropIndex(int x, int y) {
        // If setScreenWidth was never called, screenWidth is 0, so every drop lands here and is
        // ignored.
        if (x < 0 || x >= screenWidth) {
            return 0;
        }
        DisplayMetrics metric = getResources().getDisplayMetrics();
        // Example: with screenWidth 1200 and a display height of 800, the point (700, 300) gives
        // column 2 in the top half, so tile 2; the point (700, 500) gives tile 4.
        int column = x < screenWidth / 2 ? 1 : 2;
        return y < metric.heightPixels / 2 ? column : column + 2;
    }

    /**
     * This can run with no drag active; the null check skips removing an overlay that was never
     * added.
     */
    private void stopDrag() {
        if (dragView != null) {
            windowManager.removeView(dragView);
            dragView = null;
        }
        dragPosition = -1;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the overlay before the window it belongs to goes away.
        stopDrag();
        super.onDetachedFromWindow();
    }

    public interface DragListener {
        /** index 1-4 is the tile the item at position was dropped on (0 is used for a plain click). */
        void dragComplete(int position, int index);
    }
}

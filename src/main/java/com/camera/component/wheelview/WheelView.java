package com.camera.component.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel picker view the listeners in this package report on.
 */
public class WheelView extends View {

    /**
     * No drawing, measuring or touch handling of its own; View's defaults apply.
     */
    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

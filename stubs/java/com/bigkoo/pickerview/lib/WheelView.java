// Stand-in for Android-PickerView's com.bigkoo.pickerview.lib.WheelView (not served by the
// registry): the wheel a picker layout holds (ids options1..options3), here a NumberPicker.
package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A NumberPicker here; the library's WheelView extends View.
 */
public class WheelView extends NumberPicker {
    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

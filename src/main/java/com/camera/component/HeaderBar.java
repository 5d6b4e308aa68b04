/*
 * Compound title bar inflated from header_bar into itself. setTitleText and hideBack change its
 * contents, and the back arrow's clicks are forwarded as back() to the listener.
 */
package com.camera.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevex.R;

/**
 * Title bar with a back arrow; a click on the arrow goes to the listener, which may be null.
 */
public class HeaderBar extends FrameLayout implements View.OnClickListener {

    private TextView title_txt;
    private ImageView back_iv;

    private OnHeaderBarClickListener clickListener;

    public void setClickListener(OnHeaderBarClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The only constructors take an AttributeSet, so the bar is built from XML layouts.
     */
    public HeaderBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeaderBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // attachToRoot is true, so the inflated views become children of this FrameLayout and the
        // returned root is this bar itself.
        View mRootView = LayoutInflater.from(context).inflate(R.layout.header_bar, this, true);
        back_iv = (ImageView) mRootView.findViewById(R.id.back_iv);
        title_txt = (TextView) mRootView.findViewById(R.id.title_txt);
        back_iv.setOnClickListener(this);
    }

    public void setTitleText(String title) {
        title_txt.setText(title);
    }

    public void hideBack() {
        // GONE removes the arrow from the layout, so the title can take its space rather than
        // leaving a gap.
        back_iv.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the arrow has this listener attached, but the id check keeps other views from
        // triggering back().
        if (v.getId() == R.id.back_iv) {
            if (clickListener != null) {
                clickListener.back();
            }
        }
    }

    public interface OnHeaderBarClickListener {
        void back();
    }
}

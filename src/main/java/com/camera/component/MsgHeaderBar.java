/*
 * A header bar view that shows a back button, a title, and a check box and delete button for edit
 * mode. It also has a two-segment alarm toggle that can replace the title. The public show/hide
 * methods switch between title mode and alarm mode, and between normal mode (back visible) and
 * edit mode (check box and delete visible, back hidden). onClick routes back, delete and check box
 * taps to an OnHeaderBarClickListener. Taps on an alarm segment first restyle both segments so
 * only the tapped one looks pressed, then notify an OnAlarmBarClickListener. Either listener may
 * be null, and then the tap only does the restyling.
 */
package com.camera.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevex.R;

public class MsgHeaderBar extends FrameLayout implements View.OnClickListener {

    private TextView title_txt;
    private ImageView back_iv;
    private ImageView delete_btn;
    private CheckBox selected_cb;
    /**
     * Kept from the constructor because init() inflates the layout with it, so every constructor
     * assigns it before calling init().
     */
    private Context context;

    private View alarm_msg_view;
    private TextView alarm_left_btn, alarm_right_btn;

    /**
     * Stays null until setClickListener is called, which is why every branch of onClick that uses
     * it checks for null first.
     */
    private OnHeaderBarClickListener clickListener;

    public void setClickListener(OnHeaderBarClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public MsgHeaderBar(@NonNull Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MsgHeaderBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public MsgHeaderBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // The layout is inflated with no parent and then added as this FrameLayout's only child,
        // so the layout_* attributes on the XML root are not applied from a parent at inflation
        // time.
        View mRootView = LayoutInflater.from(context).inflate(R.layout.msg_header_bar, null);
        addView(mRootView);
        back_iv = (ImageView) mRootView.findViewById(R.id.back_iv);
        title_txt = (TextView) mRootView.findViewById(R.id.title_txt);
        selected_cb = (CheckBox) mRootView.findViewById(R.id.selected_cb);
        delete_btn = (ImageView) mRootView.findViewById(R.id.delete_btn);

        alarm_msg_view = mRootView.findViewById(R.id.alarm_msg_view);
        alarm_left_btn = (TextView) mRootView.findViewById(R.id.alarm_left_btn);
        alarm_right_btn = (TextView) mRootView.findViewById(R.id.alarm_right_btn);


        // All five controls share this view's single onClick, which tells them apart by view id.
        back_iv.setOnClickListener(this);
        delete_btn.setOnClickListener(this);
        selected_cb.setOnClickListener(this);
        alarm_left_btn.setOnClickListener(this);
        alarm_right_btn.setOnClickListener(this);

        // Starts with the left segment selected, styled the same way a left tap styles it, but no
        // listener is called.
        alarm_left_btn.setBackgroundResource(R.drawable.alarm_left_pressed);
        alarm_left_btn.setTextColor(getResources().getColor(R.color.color_white));
        alarm_right_btn.setBackgroundResource(R.drawable.alarm_right_normal);
        alarm_right_btn.setTextColor(getResources().getColor(R.color.color_black));
    }

    /**
     * Only swaps which of the title and the alarm segments is visible, and keeps whichever segment
     * was last selected.
     */
    public void showAlarmView() {
        title_txt.setVisibility(GONE);
        alarm_msg_view.setVisibility(VISIBLE);
    }

    public void hidAlarmView() {
        title_txt.setVisibility(VISIBLE);
        alarm_msg_view.setVisibility(GONE);
    }

    public void setTitleText(String title) {
        title_txt.setText(title);
    }

    public void hideBack() {
        back_iv.setVisibility(GONE);
    }

    /**
     * Enters edit mode: back is hidden while the check box and delete button take its place.
     */
    public void showFunView() {
        selected_cb.setVisibility(VISIBLE);
        delete_btn.setVisibility(VISIBLE);
        back_iv.setVisibility(GONE);
    }

    public void hideFunView() {
        // setChecked does not fire the OnClickListener, so onCheckedChanged is not called for this
        // reset.
        selected_cb.setChecked(false);
        selected_cb.setVisibility(GONE);
        delete_btn.setVisibility(GONE);
        back_iv.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_iv) {
            if (clickListener != null) {
                clickListener.back();
            }
        } else if (v.getId() == R.id.delete_btn) {
            if (clickListener != null) {
                clickListener.delete();
            }
        } else if (v.getId() == R.id.selected_cb) {
            if (clickListener != null) {
                // By the time the click listener runs, the CheckBox has already toggled itself, so
                // isChecked() gives the new state.
                clickListener.onCheckedChanged(selected_cb.isChecked());
            }
        } else if (v.getId() == R.id.alarm_left_btn) {
            // Left and right styles are always set as a mutually exclusive pair, so exactly one
            // segment shows white text on the pressed background.
            alarm_left_btn.setBackgroundResource(R.drawable.alarm_left_pressed);
            alarm_left_btn.setTextColor(getResources().getColor(R.color.color_white));
            alarm_right_btn.setBackgroundResource(R.drawable.alarm_right_normal);
            alarm_right_btn.setTextColor(getResources().getColor(R.color.color_black));
            if (alarmBarClickListener != null) {
                alarmBarClickListener.onLeft();
            }
        } else if (v.getId() == R.id.alarm_right_btn) {
            alarm_left_btn.setBackgroundResource(R.drawable.alarm_left_normal);
            alarm_left_btn.setTextColor(getResources().getColor(R.color.color_black));
            alarm_right_btn.setBackgroundResource(R.drawable.alarm_right_pressed);
            alarm_right_btn.setTextColor(getResources().getColor(R.color.color_white));
            if (alarmBarClickListener != null) {
                alarmBarClickListener.onRigth();
            }
        }
    }

    /**
     * Kept apart from clickListener, so alarm segment taps reach only this listener, and it may be
     * null.
     */
    private OnAlarmBarClickListener alarmBarClickListener;

    public void setAlarmBarClickListener(OnAlarmBarClickListener alarmBarClickListener) {
        this.alarmBarClickListener = alarmBarClickListener;
    }

    public interface OnHeaderBarClickListener {
        void back();

        void delete();

        void onCheckedChanged(boolean on);
    }

    public interface OnAlarmBarClickListener {
        void onLeft();

        void onRigth();
    }
}

/*
 * Row of seven day cells ending at endDate, with a month title taken from endDate and arrow
 * buttons. The arrows move endDate by a week and redraw. A day cell holds its date as a tag, so a
 * tap copies that tag into selectedDate, redraws and calls the listener. showDays is the one place
 * that redraws all cells and enables or disables the forward arrow. All dates come from today(),
 * at local midnight, so equality and before/after checks compare whole days.
 */
package com.camera.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentevex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date strip for picking the day whose TF-card records or alarm log are shown: a month title and
 * seven days ending at today, with arrows that move a week back or forward (never past today).
 * Today starts selected; tapping a day selects it and reports it with a 1-based month.
 */
public class TFCalendarLayout extends LinearLayout implements View.OnClickListener {

    private static final int DAYS = 7;

    private TextView title_tv, prev_tv, next_tv;
    private TextView[] dayViews = new TextView[DAYS];
    /**
     * Last day shown; it is never later than today. The back arrow moves it back without limit.
     */
    private Calendar endDate;
    private Calendar selectedDate;
    private OnSelectedDateListener listener;
    private SimpleDateFormat titleFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
    private SimpleDateFormat weekFormat = new SimpleDateFormat("EEE", Locale.getDefault());

    public TFCalendarLayout(Context context) {
        super(context);
        init(context);
    }

    public TFCalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        endDate = today();
        selectedDate = today();
        title_tv = newText(context, 16);
        addView(title_tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        prev_tv = newText(context, 18);
        prev_tv.setText("<");
        prev_tv.setOnClickListener(this);
        // The arrows take weight 0.6 each and the days 1 each, so the seven days share most of the
        // width.
        row.addView(prev_tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.6f));
        for (int i = 0; i < DAYS; i++) {
            dayViews[i] = newText(context, 14);
            dayViews[i].setOnClickListener(this);
            row.addView(dayViews[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        next_tv = newText(context, 18);
        next_tv.setText(">");
        next_tv.setOnClickListener(this);
        row.addView(next_tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.6f));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        showDays();
    }

    public void setOnSelectedDateListener(OnSelectedDateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == prev_tv) {
            endDate.add(Calendar.DAY_OF_MONTH, -DAYS);
            showDays();
        } else if (v == next_tv) {
            endDate.add(Calendar.DAY_OF_MONTH, DAYS);
            Calendar today = today();
            if (endDate.after(today)) {
                // Example: if a week forward would pass today, the strip is clamped to end at
                // today.
                endDate = today;
            }
            showDays();
        } else {
            // Only the day cells remain here, since those two arrows are the only other views with
            // this listener. The clone keeps selectedDate separate from the cell's tag.
            selectedDate = (Calendar) ((Calendar) v.getTag()).clone();
            showDays();
            if (listener != null) {
                // Calendar.MONTH counts from 0, so 1 is added.
                listener.onSelectedDate(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH) + 1,
                        selectedDate.get(Calendar.DAY_OF_MONTH));
            }
        }
    }

    private void showDays() {
        Calendar day = (Calendar) endDate.clone();
        // Example: if endDate is the 10th, the cells show the 4th to the 10th.
        day.add(Calendar.DAY_OF_MONTH, 1 - DAYS);
        title_tv.setText(titleFormat.format(endDate.getTime()));
        for (int i = 0; i < DAYS; i++) {
            TextView tv = dayViews[i];
            // A clone, because `day` keeps moving forward in this loop.
            tv.setTag(day.clone());
            tv.setText(weekFormat.format(day.getTime()) + "\n" + day.get(Calendar.DAY_OF_MONTH));
            // Both dates are at midnight from today(), so equals matches the same calendar day.
            if (day.equals(selectedDate)) {
                tv.setBackgroundResource(R.drawable.record_week_select_bg);
                tv.setTextColor(Color.WHITE);
            } else {
                tv.setBackgroundResource(0);
                tv.setTextColor(getResources().getColor(R.color.color_black));
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // endDate and today() are both at midnight, so the forward arrow turns off exactly when
        // the strip ends at today.
        next_tv.setEnabled(endDate.before(today()));
    }

    private TextView newText(Context context, int sp) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(getResources().getColor(R.color.color_black));
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    private static Calendar today() {
        Calendar c = Calendar.getInstance();
        // Clearing the time fields makes every date in this view comparable as a whole day.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public interface OnSelectedDateListener {
        /** month is 1-based, for example March is 3. */
        void onSelectedDate(int year, int month, int day);
    }
}

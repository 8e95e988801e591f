/*
 * Renders one month as a seven-column grid under a header of two arrow buttons and a month label.
 * The month Calendar is the only navigation state: the arrows and SetDate change it and then call
 * updateCalendar, which rebuilds the whole grid from it, so a change shows only after that call.
 * selectedDate only decides which cell is highlighted and is kept across month changes.
 */
package com.valtarex.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A month grid. Arrows move a month back or forward; a tapped day goes to the EventHandler.
 */
public class CalendarView extends LinearLayout {

    public interface EventHandler {
        void onDayPress(Date date);
    }

    /**
     * Starts at the current time, so a new view shows this month; only its year and month decide
     * the grid.
     */
    private final Calendar month = Calendar.getInstance();
    /**
     * Null until SetDate is called; while null no day is highlighted.
     */
    private Date selectedDate;
    private EventHandler eventHandler;
    private final TextView lblMonth;
    private final GridLayout gridDays;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        Button btnPrevious = new Button(context);
        btnPrevious.setText("<");
        lblMonth = new TextView(context);
        lblMonth.setGravity(Gravity.CENTER);
        lblMonth.setTextSize(18);
        Button btnNext = new Button(context);
        btnNext.setText(">");
        header.addView(btnPrevious);
        // Width 0 with weight 1 lets the label take all the space left between the two buttons.
        header.addView(lblMonth, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        header.addView(btnNext);
        addView(header);

        gridDays = new GridLayout(context);
        gridDays.setColumnCount(7);
        addView(gridDays);

        btnPrevious.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add keeps the day in range, e.g. moving back from March 31 lands on the
                // last day of February.
                month.add(Calendar.MONTH, -1);
                updateCalendar();
            }
        });
        btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, 1);
                updateCalendar();
            }
        });
        // Filled here, so the grid is never empty before SetDate.
        updateCalendar();
    }

    /** Shows the month of date with that day marked. */
    public void SetDate(Date date) {
        selectedDate = date;
        month.setTime(date);
        updateCalendar();
    }

    public void setEventHandler(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Removes every cell and re-adds seven headings, the leading blanks and one cell per day; the
     * click handlers are rebuilt with them.
     */
    private void updateCalendar() {
        lblMonth.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        gridDays.removeAllViews();
        String[] names = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
        for (String name : names)
            gridDays.addView(cell(name));

        Calendar day = (Calendar) month.clone();
        // The clone is moved to midnight on the 1st, so each date handed to onDayPress is the
        // start of its day and the blank count below comes from the 1st.
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // DAY_OF_WEEK counts Sunday as 1, matching the Sun-first headings: a month starting on
        // Wednesday (4) gets three blank cells.
        for (int i = 1; i < day.get(Calendar.DAY_OF_WEEK); i++)
            gridDays.addView(cell(""));

        Calendar selected = Calendar.getInstance();
        if (selectedDate != null)
            selected.setTime(selectedDate);
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            // Captured per day because day itself keeps changing in the loop.
            final Date date = day.getTime();
            TextView lblDay = cell(String.valueOf(d));
            // Matching on year and day of year ignores the time of day in selectedDate.
            if (selectedDate != null && selected.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                    && selected.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR))
                lblDay.setBackgroundColor(Color.rgb(173, 255, 47));
            lblDay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at tap time, so a handler set after the grid was built still
                    // receives taps.
                    if (eventHandler != null)
                        eventHandler.onDayPress(date);
                }
            });
            gridDays.addView(lblDay);
        }
    }

    private TextView cell(String text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 16, 0, 16);
        // Column weight 1 with width 0 makes the seven columns share the width equally.
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
        params.width = 0;
        cell.setLayoutParams(params);
        return cell;
    }
}

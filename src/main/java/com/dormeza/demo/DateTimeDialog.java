/*
 * Builds a dialog of five wheels for year, month, day, hour and minute, set to a parsed start time
 * or the current time, and on OK formats the chosen values back into one string for the registered
 * listener. The year wheel spans ten years either side of the start year, and the day wheel is
 * rebuilt whenever year or month changes so its length fits that month. Each init call builds and
 * shows a new dialog.
 */
package com.dormeza.demo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormeza.demo.wheelview.NumericWheelAdapter;
import com.dormeza.demo.wheelview.OnWheelChangedListener;
import com.dormeza.demo.wheelview.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框: year-month-day and hour:minute wheels; OK hands "yyyy-MM-dd HH:mm" to the listener.
 */
public class DateTimeDialog {

    private final Context context;
    private DateTimeChange dateTimeChange;
    private int startYear;
    private WheelView wvYear, wvMonth, wvDay, wvHour, wvMinute;

    public interface DateTimeChange {
        void onDateTimeChange(String time);
    }

    public DateTimeDialog(Context context) {
        this.context = context;
    }

    public void setOnDateTimeChanged(DateTimeChange dateTimeChange) {
        this.dateTimeChange = dateTimeChange;
    }

    /**
     * Shows the dialog at the given time ("yyyy-MM-dd HH:mm"), or at now when it is null.
     */
    public void init(String time) {
        Calendar calendar = Calendar.getInstance();
        if (time != null) {
            try {
                // A string that fails to parse is only logged, leaving the calendar at the current
                // time.
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The year wheel covers startYear to startYear + 20, 21 values, so index 10 is the start
        // year itself.
        startYear = calendar.get(Calendar.YEAR) - 10;
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        wvYear = addWheel(layout, new NumericWheelAdapter(startYear, startYear + 20, "%04d"), 10, false, "-");
        // Calendar.MONTH is already 0-based, so it is the wheel index directly; the + 1 on output
        // turns it back into 1 to 12.
        wvMonth = addWheel(layout, new NumericWheelAdapter(1, 12, "%02d"), calendar.get(Calendar.MONTH), true, "-");
        // dayAdapter reads wvYear and wvMonth, so this line must come after both are built.
        wvDay = addWheel(layout, dayAdapter(), calendar.get(Calendar.DAY_OF_MONTH) - 1, false, "  ");
        wvHour = addWheel(layout, new NumericWheelAdapter(0, 23, "%02d"), calendar.get(Calendar.HOUR_OF_DAY), true, ":");
        wvMinute = addWheel(layout, new NumericWheelAdapter(0, 59, "%02d"), calendar.get(Calendar.MINUTE), true, null);
        OnWheelChangedListener monthChanged = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // setAdapter clamps the current day to the new length: day 31 (index 30) becomes
                // day 30 (index 29) when a 30-day month is chosen.
                wvDay.setAdapter(dayAdapter());
            }
        };
        // Listeners are added after the wheels are positioned, so the initial setup triggers no
        // rebuild.
        wvYear.addChangingListener(monthChanged);
        wvMonth.addChangingListener(monthChanged);

        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dateTimeChange != null) {
                            dateTimeChange.onDateTimeChange(String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d",
                                    startYear + wvYear.getCurrentItem(), wvMonth.getCurrentItem() + 1,
                                    wvDay.getCurrentItem() + 1, wvHour.getCurrentItem(), wvMinute.getCurrentItem()));
                        }
                    }
                })
                .show();
    }

    private NumericWheelAdapter dayAdapter() {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields so only the set year, month and day 1 count;
        // getActualMaximum then gives 28 to 31 for that month.
        c.clear();
        c.set(startYear + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
        return new NumericWheelAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d");
    }

    private WheelView addWheel(LinearLayout layout, NumericWheelAdapter adapter, int current, boolean cyclic, String separator) {
        WheelView wheel = new WheelView(context);
        wheel.setAdapter(adapter);
        wheel.setCyclic(cyclic);
        wheel.setCurrentItem(current);
        layout.addView(wheel);
        if (separator != null) {
            TextView tv = new TextView(context);
            tv.setText(separator);
            layout.addView(tv);
        }
        return wheel;
    }
}

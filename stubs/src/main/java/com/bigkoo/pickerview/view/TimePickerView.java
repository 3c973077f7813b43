// Stand-in for PickerView's date and time picker (com.bigkoo.pickerview.view.TimePickerView): a small
// working replacement. It shows a wheel for each field switched on by the type (year, month, day,
// hours, minutes, seconds) within the range given, starting at the date given (today if none), and
// submit reports the chosen date; fields without a wheel keep the starting date's values.
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * mWheels[i] holds the wheel for FIELDS[i], or null when type[i] is off. The year wheel lists
 * offsets from the start year, the month index is the zero-based Calendar month, and refreshDays
 * rebuilds the days after either moves. Both the starting date and the submitted date are clamped
 * into start..end, so with an end of 15 June, picking 30 June submits 15 June.
 */
public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final WheelView[] mWheels = new WheelView[6];
    private final Calendar mStart;
    private final Calendar mEnd;
    private final Calendar mDate;

    public TimePickerView(PickerOptions pickerOptions) {
        super(pickerOptions, pickerOptions.context);
        mStart = copyOr(pickerOptions.startDate, 1900, Calendar.JANUARY, 1);
        mEnd = copyOr(pickerOptions.endDate, 2100, Calendar.DECEMBER, 31);
        if (mEnd.before(mStart)) {
            mEnd.setTimeInMillis(mStart.getTimeInMillis());
        }
        mDate = pickerOptions.date != null ? (Calendar) pickerOptions.date.clone() : Calendar.getInstance();
        clamp(mDate);
        initWheels();
    }

    private static Calendar copyOr(Calendar calendar, int year, int month, int day) {
        if (calendar != null) {
            return (Calendar) calendar.clone();
        }
        Calendar result = Calendar.getInstance();
        result.set(year, month, day);
        return result;
    }

    private void clamp(Calendar calendar) {
        if (calendar.before(mStart)) {
            calendar.setTimeInMillis(mStart.getTimeInMillis());
        } else if (calendar.after(mEnd)) {
            calendar.setTimeInMillis(mEnd.getTimeInMillis());
        }
    }

    /**
     * Only the labels and type are read here, so the cyclic, colour and text size options never
     * reach the wheels, unlike PickerView, which styles each wheel from them.
     */
    private void initWheels() {
        String[] labels = {mPickerOptions.labelYear, mPickerOptions.labelMonth, mPickerOptions.labelDay,
                mPickerOptions.labelHours, mPickerOptions.labelMinutes, mPickerOptions.labelSeconds};
        boolean[] type = mPickerOptions.type;
        for (int i = 0; i < FIELDS.length; i++) {
            if (type != null && i < type.length && type[i]) {
                mWheels[i] = addWheel(labels[i]);
            }
        }
        WheelView year = mWheels[0];
        if (year != null) {
            year.setItems(numbers(mStart.get(Calendar.YEAR), mEnd.get(Calendar.YEAR), labels[0]));
            year.setCurrentItem(mDate.get(Calendar.YEAR) - mStart.get(Calendar.YEAR));
            year.setOnValueChangedListener((picker, oldVal, newVal) -> refreshDays());
        }
        if (mWheels[1] != null) {
            mWheels[1].setItems(numbers(1, 12, labels[1]));
            mWheels[1].setCurrentItem(mDate.get(Calendar.MONTH));
            mWheels[1].setOnValueChangedListener((picker, oldVal, newVal) -> refreshDays());
        }
        refreshDays();
        int[][] ranges = {{0, 23}, {0, 59}, {0, 59}};
        for (int i = 3; i < 6; i++) {
            if (mWheels[i] != null) {
                mWheels[i].setItems(numbers(ranges[i - 3][0], ranges[i - 3][1], labels[i]));
                mWheels[i].setCurrentItem(mDate.get(FIELDS[i]));
            }
        }
    }

    /**
     * The day wheel holds the days of the chosen month, e.g. 29 for February of a leap year.
     */
    private void refreshDays() {
        WheelView day = mWheels[2];
        if (day == null) {
            return;
        }
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(selectedYear(), selectedMonth(), 1);
        int current = day.getItemsCount() == 0 ? mDate.get(Calendar.DAY_OF_MONTH) - 1 : day.getCurrentItem();
        day.setItems(numbers(1, month.getActualMaximum(Calendar.DAY_OF_MONTH), mPickerOptions.labelDay));
        day.setCurrentItem(current);
    }

    private int selectedYear() {
        return mWheels[0] != null ? mStart.get(Calendar.YEAR) + mWheels[0].getCurrentItem() : mDate.get(Calendar.YEAR);
    }

    private int selectedMonth() {
        return mWheels[1] != null ? mWheels[1].getCurrentItem() : mDate.get(Calendar.MONTH);
    }

    private List<String> numbers(int from, int to, String label) {
        List<String> texts = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            texts.add(itemText(String.valueOf(i), label));
        }
        return texts;
    }

    @Override
    protected void returnData(View submitView) {
        if (mPickerOptions.timeSelectListener == null) {
            return;
        }
        Calendar result = (Calendar) mDate.clone();
        result.set(Calendar.DAY_OF_MONTH, 1);
        result.set(Calendar.YEAR, selectedYear());
        result.set(Calendar.MONTH, selectedMonth());
        result.set(Calendar.DAY_OF_MONTH, mWheels[2] != null ? mWheels[2].getCurrentItem() + 1
                : Math.min(mDate.get(Calendar.DAY_OF_MONTH), result.getActualMaximum(Calendar.DAY_OF_MONTH)));
        for (int i = 3; i < 6; i++) {
            if (mWheels[i] != null) {
                result.set(FIELDS[i], mWheels[i].getCurrentItem());
            }
        }
        clamp(result);
        mPickerOptions.timeSelectListener.onTimeSelect(result.getTime(), submitView);
    }
}

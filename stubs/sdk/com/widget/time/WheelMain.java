// Stand-in for com.widget.time.WheelMain (date-time wheel library), which is not available here.
// Only the members the app calls. It drives the NumberPickers with the ids year, month, day, hour
// and min inside the view the app inflates from its timepicker layout.
package com.widget.time;

import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

public class WheelMain {

	/** Screen height, set by the app as a sizing hint. */
	public int screenheight;
	private final NumberPicker year;
	private final NumberPicker month;
	private final NumberPicker day;
	private final NumberPicker hour;
	private final NumberPicker min;

	/** hasSelectTime false hides the hour and minute pickers. */
	public WheelMain(View view, boolean hasSelectTime) {
		year = picker(view, "year");
		month = picker(view, "month");
		day = picker(view, "day");
		hour = picker(view, "hour");
		min = picker(view, "min");
		if (!hasSelectTime) {
			hour.setVisibility(View.GONE);
			min.setVisibility(View.GONE);
		}
	}

	private static NumberPicker picker(View view, String name) {
		int id = view.getResources().getIdentifier(name, "id", view.getContext().getPackageName());
		return (NumberPicker) view.findViewById(id);
	}

	/** month0 is 0-based, as Calendar.MONTH. */
	public void initDateTimePicker(int y, int month0, int d, int h, int m) {
		NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format(Locale.US, "%02d", value);
			}
		};
		setUp(year, Math.min(1970, y), Math.max(2100, y), y, null);
		setUp(month, 1, 12, month0 + 1, twoDigits);
		setUp(day, 1, daysInMonth(y, month0 + 1), d, twoDigits);
		setUp(hour, 0, 23, h, twoDigits);
		setUp(min, 0, 59, m, twoDigits);
		NumberPicker.OnValueChangeListener clampDay = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// setMaxValue also lowers the day when it is past the new month's end
				day.setMaxValue(daysInMonth(year.getValue(), month.getValue()));
			}
		};
		year.setOnValueChangedListener(clampDay);
		month.setOnValueChangedListener(clampDay);
	}

	private static void setUp(NumberPicker picker, int minValue, int maxValue, int value,
			NumberPicker.Formatter formatter) {
		picker.setMinValue(minValue);
		picker.setMaxValue(maxValue);
		picker.setFormatter(formatter);
		picker.setValue(Math.max(minValue, Math.min(maxValue, value)));
	}

	private static int daysInMonth(int y, int month1) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, month1 - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** The chosen time as "yyyy-MM-dd HH:mm". */
	public String getTime() {
		return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", year.getValue(), month.getValue(),
				day.getValue(), hour.getValue(), min.getValue());
	}
}

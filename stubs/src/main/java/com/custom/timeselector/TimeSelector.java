// Stand-in for the time selector library: a dialog with day, hour and minute wheels between a start and an end time; the choice goes to ResultHandler as "yyyy-MM-dd HH:mm".
package com.custom.timeselector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TimeSelector {

	public interface ResultHandler {
		void handle(String time);
	}

	private static final String FORMAT = "yyyy-MM-dd HH:mm";

	private final Context context;
	private final ResultHandler handler;
	private final Date start;
	private final Date end;
	private boolean loop = true;

	public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
		this.context = context;
		this.handler = resultHandler;
		this.start = parse(startDate);
		this.end = parse(endDate);
	}

	public void setIsLoop(boolean isLoop) {
		this.loop = isLoop;
	}

	/**
	 * This uses one day wheel plus hour and minute wheels in an AlertDialog; the library has its
	 * own dialog with separate year, month, day, hour and minute pickers.
	 */
	public void show() {
		final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		final List<String> days = new ArrayList<String>();
		Calendar c = Calendar.getInstance();
		c.setTime(start);
		String last = dayFormat.format(end);
		for (; dayFormat.format(c.getTime()).compareTo(last) <= 0; c.add(Calendar.DAY_OF_YEAR, 1)) {
			days.add(dayFormat.format(c.getTime()));
		}
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(start);

		final NumberPicker dayPicker = picker(0, days.size() - 1, 0);
		dayPicker.setDisplayedValues(days.toArray(new String[days.size()]));
		final NumberPicker hourPicker = picker(0, 23, startCal.get(Calendar.HOUR_OF_DAY));
		final NumberPicker minutePicker = picker(0, 59, startCal.get(Calendar.MINUTE));

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(dayPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
		layout.addView(hourPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(minutePicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		new AlertDialog.Builder(context)
				.setTitle("选择时间")
				.setView(layout)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String time = String.format(Locale.CHINA, "%s %02d:%02d", days.get(dayPicker.getValue()),
								hourPicker.getValue(), minutePicker.getValue());
						Date picked = parse(time);
						if (picked.before(start)) {
							picked = start;
						} else if (picked.after(end)) {
							picked = end;
						}
						handler.handle(new SimpleDateFormat(FORMAT, Locale.CHINA).format(picked));
					}
				})
				.show();
	}

	private NumberPicker picker(int min, int max, int value) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		picker.setWrapSelectorWheel(loop);
		return picker;
	}

	private static Date parse(String time) {
		try {
			return new SimpleDateFormat(FORMAT, Locale.CHINA).parse(time);
		} catch (ParseException e) {
			throw new IllegalArgumentException(time, e);
		}
	}
}

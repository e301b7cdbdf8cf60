/*
 * Builds an AlertDialog whose custom view holds a date picker and a 24-hour time picker. The OK
 * button reads both pickers at click time and hands the values to whatever listener is set then,
 * so setTimePickListener may be called any time before the click. Cancel only closes the dialog.
 */
package com.pelretor.util.timedialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.pelretor.homeLife.R;

/**
 * 选择预约日期和时间的对话框。点确定时把年、月（从1起）、日和两位的时、分交给监听器。
 */
public class TimePickerDialog extends AlertDialog {
	private final DatePicker m_datePicker;
	private final TimePicker m_timePicker;
	private OnTimePickListener m_listener;

	public TimePickerDialog(Context context) {
		super(context);
		View view = View.inflate(context, R.layout.dialog_time_picker, null);
		m_datePicker = (DatePicker) view.findViewById(R.id.dp_date);
		m_timePicker = (TimePicker) view.findViewById(R.id.tp_time);
		m_timePicker.setIs24HourView(true);
		setTitle(R.string.util_time_picker_title);
		setView(view);
		setButton(BUTTON_POSITIVE, context.getString(R.string.util_ok), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (m_listener != null) {
					// DatePicker months run 0–11, hence the +1; hours and minutes are zero-padded,
					// so 9:05 arrives as "09" and "05".
					m_listener.onClick(m_datePicker.getYear(), m_datePicker.getMonth() + 1, m_datePicker.getDayOfMonth(),
							String.format("%02d", m_timePicker.getCurrentHour()),
							String.format("%02d", m_timePicker.getCurrentMinute()));
				}
			}
		});
		// A null listener still lets the button dismiss the dialog.
		setButton(BUTTON_NEGATIVE, context.getString(R.string.util_cancel), (OnClickListener) null);
	}

	public void setTimePickListener(OnTimePickListener listener) {
		m_listener = listener;
	}

	public interface OnTimePickListener {
		void onClick(int year, int month, int day, String hour, String min);
	}
}

package com.melleria.numr.scanreceipt;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Suppresses the warning for reading LAYOUT_INFLATER_SERVICE through the mcontext instance instead
 * of through Context.
 */
@SuppressWarnings("static-access")
public class ReceiptDetailCrop {
	 /**
	  * Shared by every instance. It holds the last date picked by a non-paid user, formatted as
	  * "dd/MM/yyyy kk:mm:ss".
	  */
	 public static String date;
	/**
	 * This field is named Date, so where an expression is expected the name means this TextView.
	 * In a declaration such as "Date inputDate" it still means java.util.Date.
	 */
	TextView Date, sc_date;
	TimePicker TPic;
	DatePicker DPic;
	Button Set, ReSet, Cancel, ShowDatePicker, ShowTimePicker;
	private ViewSwitcher switcher;
	AlertDialog.Builder dialog;
	AlertDialog alert = null;
	View layout;
	public InboxItem mCurrentInboxItem = null;
	SimpleDateFormat sdf;
	String d;
	Calendar startCalender = null;
	Calendar calender = null;
	Context mcontext = null;
	Calendar c = Calendar.getInstance();
	/**
	 * "kk" is the 1-24 hour, so a time of 00:15 formats as "24:15".
	 */
	SimpleDateFormat dfDate = new SimpleDateFormat(
			"dd-MMM-yyyy kk:mm:ss", Locale.US);

	/**
	 * Fills the container's date row and builds a date/time dialog that opens when the row is
	 * tapped. The handlers read the shared fields DPic, TPic, alert and c, so each instance serves
	 * only the container from its latest call.
	 */
	public void setDateTimePickerAlert( Context mcontext,View contain) {
		final View containers=contain;
		final Context context = mcontext;	
		LinearLayout layout = (LinearLayout) containers.findViewById(R.id.datepicker);
		if (c == null) {
			c = Calendar.getInstance();
		}
		
		Date = (TextView) containers.findViewById(R.id.date);
		sc_date = (TextView) containers.findViewById(R.id.sc_date);		
		if (mCurrentInboxItem != null) {
			((TextView) containers.findViewById(R.id.monthname))
					.setText(new SimpleDateFormat("MMM")
							.format(mCurrentInboxItem.date));
			((TextView) containers.findViewById(R.id.dateonly))
					.setText(String.valueOf(mCurrentInboxItem.date.getDate()));
			Date.setText(dfDate.format(mCurrentInboxItem.date));
			
			sc_date.setText(new SimpleDateFormat("dd-MMM-yyyy").format(mCurrentInboxItem.date));

		} else {
			((TextView) containers.findViewById(R.id.monthname))
					.setText(new SimpleDateFormat("MMM").format(c.getTime()));
			((TextView) containers.findViewById(R.id.dateonly)).setText(dfDate
					.format(c.getTime()).substring(0, 2));
			Date.setText(dfDate.format(c.getTime()));
			
			sc_date.setText(new SimpleDateFormat("dd-MMM-yyyy").format(c.getTime()));

		}
		
		

		dialog = new AlertDialog.Builder(context);
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(mcontext.LAYOUT_INFLATER_SERVICE);
		View view1 = inflater.inflate(R.layout.datetimepicker, null);
		dialog.setView(view1);

		switcher = (ViewSwitcher) view1.findViewById(R.id.DateTimePickerVS);
		DPic = (DatePicker) view1.findViewById(R.id.DatePicker);

		// Hide the calendar view where the platform supports it
		if (Build.VERSION.SDK_INT >= 11) {
			try {				
				// setCalendarViewShown is called by reflection so the class loads where the method
				// is absent. Any failure is ignored and the calendar view stays visible.
				DPic.getClass()
						.getMethod("setCalendarViewShown", boolean.class)
						.invoke(DPic, false);
				
			} catch (Exception e) {
			}
		}

		TPic = (TimePicker) view1.findViewById(R.id.TimePicker);

		ShowDatePicker = (Button) view1.findViewById(R.id.SwitchToDate);
		ShowDatePicker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The switcher goes back to the date view. The button then disables itself because
				// there is no earlier view to show.
				switcher.showPrevious();
				ShowDatePicker.setEnabled(false);
			}
		});
		ShowTimePicker = (Button) view1.findViewById(R.id.SwitchToTime);
		// The time view is never reachable from this button.
		ShowTimePicker.setVisibility(View.GONE);

		Set = (Button) view1.findViewById(R.id.SetDateTime);
		Set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// DatePicker months are zero-based, like Calendar.MONTH, so they pass straight
				// through.
				c.set(DPic.getYear(), DPic.getMonth(), DPic.getDayOfMonth(),
						TPic.getCurrentHour().intValue(), TPic
								.getCurrentMinute().intValue());
				
				((TextView) containers.findViewById(R.id.monthname))
						.setText(new SimpleDateFormat("MMM").format(c.getTime()));
				((TextView) containers.findViewById(R.id.dateonly)).setText(dfDate
						.format(c.getTime()).substring(0, 2));				


				SimpleDateFormat df1 = new SimpleDateFormat(
						"dd-MMM-yyyy kk:mm:ss", Locale.US);
				Date.setText(df1.format(c.getTime()));
				
				sc_date.setText(new SimpleDateFormat("dd-MMM-yyyy").format(c.getTime()));
				
				Log.e("Jordan", "Settingdate :: "+ new SimpleDateFormat("MMM").format(c.getTime())+" :: "+dfDate
						.format(c.getTime()).substring(0, 2)+" :: "+dfDate.format(c.getTime())+" :: "+new SimpleDateFormat("dd-MMM-yyyy").format(c.getTime()));

				// The Set handler only runs after the dialog has been shown, and alert is assigned
				// at the end of this method, so it is not null here.
				alert.dismiss();
			}
		});

		ReSet = (Button) view1.findViewById(R.id.ResetDateTime);
		ReSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Replaces c with the current moment and moves the pickers to it. The row text
				// only changes if Set is pressed afterwards.
				c = Calendar.getInstance();
				DPic.updateDate(c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				TPic.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
				TPic.setCurrentMinute(c.get(Calendar.MINUTE));
			}
		});

		Cancel = (Button) view1.findViewById(R.id.CancelDialog);
		Cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				alert.dismiss();
			}
		});

		layout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
					try {
						
						// The picker opens on the date shown in the row, not on c. If parsing
						// fails, c keeps its previous value.
						c.setTime(dfDate.parse(((TextView)containers.findViewById(R.id.date)).getText().toString()));
						
					} catch (ParseException e) {
						e.printStackTrace();
					}
								
				DPic.updateDate(c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				TPic.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
				TPic.setCurrentMinute(c.get(Calendar.MINUTE));
				alert.show();

			}
		});

		// The dialog is created last, after every view and listener is wired. The click handlers
		// above use the alert field only once a click happens, which is after this point.
		alert = dialog.create();

	}
	
	/**
	 * OCR variant. It shows only a date and takes its start date from the inbox item, then the OCR
	 * date, then today.
	 */
	public void set_DateTime_Picker_Alert_Ocr( Context mcontext,View contains) {
		final View containers=contains;
		final Context context = mcontext;	
		TextView txt_date_month;
		txt_date_month = (TextView) containers.findViewById(R.id.txt_date_month);				
		LinearLayout layout = (LinearLayout) containers.findViewById(R.id.ln_date_month);
		if (c == null) {
			c = Calendar.getInstance();
		}
		
		
		
		if (mCurrentInboxItem != null) {
			sdf = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.US);
			d = sdf.format(mCurrentInboxItem.date);
			calender = Calendar.getInstance();
			calender.setTime(mCurrentInboxItem.date);
			txt_date_month.setText(d);
		} else if (ScanAndUpload.ocredDate != null && !ScanAndUpload.ocredDate.equals("") && !ScanAndUpload.ocredDate.equals("0.0")) {			
			try {
				
				// If the OCR text does not match CropImage.selectedDateformat, the row text is
				// left unchanged and calender is not set.
				final SimpleDateFormat dateFormat=new SimpleDateFormat(CropImage.selectedDateformat, Locale.US);				
				Date inputDate = dateFormat.parse(ScanAndUpload.ocredDate);
				
				sdf = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.US);
				d = sdf.format(inputDate);
				calender = Calendar.getInstance();
				calender.setTime(inputDate);
				txt_date_month.setText(d);
				
			} catch (ParseException e) {
								
				e.printStackTrace();
			}
		} else {
			sdf = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.US);
			startCalender = Calendar.getInstance();
			d = sdf.format(startCalender.getTime());
			calender = Calendar.getInstance();
			txt_date_month.setText(d);
		}
		
		

		dialog = new AlertDialog.Builder(context);
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(mcontext.LAYOUT_INFLATER_SERVICE);
		View view2 = inflater.inflate(R.layout.datetimepicker, null);
		dialog.setView(view2);

		switcher = (ViewSwitcher) view2.findViewById(R.id.DateTimePickerVS);
		DPic = (DatePicker) view2.findViewById(R.id.DatePicker);

		// Hide the calendar view where the platform supports it
		if (Build.VERSION.SDK_INT >= 11) {
			try {				
				DPic.getClass()
						.getMethod("setCalendarViewShown", boolean.class)
						.invoke(DPic, false);
				
			} catch (Exception e) {
			}
		}

		TPic = (TimePicker) view2.findViewById(R.id.TimePicker);

		ShowDatePicker = (Button) view2.findViewById(R.id.SwitchToDate);
		ShowDatePicker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switcher.showPrevious();
				ShowDatePicker.setEnabled(false);
			}
		});
		ShowTimePicker = (Button) view2.findViewById(R.id.SwitchToTime);
		ShowTimePicker.setVisibility(View.GONE);

		Set = (Button) view2.findViewById(R.id.SetDateTime);
		Set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				c.set(DPic.getYear(), DPic.getMonth(), DPic.getDayOfMonth(),
						TPic.getCurrentHour().intValue(), TPic
								.getCurrentMinute().intValue());

				
				sdf = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.US);
				startCalender = Calendar.getInstance();
				d = sdf.format(c.getTime());
				calender = Calendar.getInstance();
				txt_date_month.setText(d);
				// Paid users get the pick written back into ScanAndUpload.ocredDate. Other users
				// get it in the static date field. Both use the same format.
				if(CropImage.isPaidUser)
{					ScanAndUpload.ocredDate = new SimpleDateFormat("dd/MM/yyyy kk:mm:ss", Locale.US).format(c.getTime());
}
				else
				 date = new SimpleDateFormat("dd/MM/yyyy kk:mm:ss", Locale.US).format(c.getTime());				
				alert.dismiss();
			}
		});

		ReSet = (Button) view2.findViewById(R.id.ResetDateTime);
		ReSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				c = Calendar.getInstance();
				DPic.updateDate(c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));				
			}
		});

		Cancel = (Button) view2.findViewById(R.id.CancelDialog);
		Cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				alert.dismiss();
			}
		});

		layout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
					try {
						// This reads the date back from the same place the Set handler stored it.
						if(CropImage.isPaidUser)
						{
						c.setTime(dfDate.parse(ScanAndUpload.ocredDate));
						}
						else
						{
							c.setTime(dfDate.parse(date));
						}
						
					} catch (ParseException e) {
						e.printStackTrace();
					}
								
				DPic.updateDate(c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));				
				alert.show();

			}
		});

		alert = dialog.create();

	}
	
	/**
	 * Same as the OCR variant but backed by ScanExpenseNew. Its paid branch parses with
	 * ScanExpenseNew.selectedDateformat.
	 */
	public void set_DateTime_Picker_Alert_Ocr_ScanExpenseBeta(Context mcontext,View contains) {
		final View containers=contains;
		final Context context = mcontext;	
		TextView txt_date_month;
		txt_date_month = (TextView) containers.findViewById(R.id.txt_date_month);				
		LinearLayout layout = (LinearLayout) containers.findViewById(R.id.ln_date_month);
		if (c == null) {
			c = Calendar.getInstance();
		}
		
		
		
		if (mCurrentInboxItem != null) {
			sdf = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.US);
			d = sdf.format(mCurrentInboxItem.date);
			calender = Calendar.getInstance();
			calender.setTime(mCurrentInboxItem.date);
			txt_date_month.setText(d);
		} else if (ScanExpenseNew.ocredDate != null && !ScanExpenseNew.ocredDate.equals("") && !ScanExpenseNew.ocredDate.equals("0.0")) {			
			try {
				
				final SimpleDateFormat dateFormat=new SimpleDateFormat(ScanExpenseNew.selectedDateformat, Locale.US);				
				Date inputDate = dateFormat.parse(ScanExpenseNew.ocredDate);
				
				sdf = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.US);
				d = sdf.format(inputDate);
				calender = Calendar.getInstance();
				calender.setTime(inputDate);
				txt_date_month.setText(d);
				
			} catch (ParseException e) {
								
				e.printStackTrace();
			}
		} else {
			sdf = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.US);
			startCalender = Calendar.getInstance();
			d = sdf.format(startCalender.getTime());
			calender = Calendar.getInstance();
			txt_date_month.setText(d);
		}
		
		

		dialog = new AlertDialog.Builder(context);
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(mcontext.LAYOUT_INFLATER_SERVICE);
		View view2 = inflater.inflate(R.layout.datetimepicker, null);
		dialog.setView(view2);

		switcher = (ViewSwitcher) view2.findViewById(R.id.DateTimePickerVS);
		DPic = (DatePicker) view2.findViewById(R.id.DatePicker);

		// Hide the calendar view where the platform supports it
		if (Build.VERSION.SDK_INT >= 11) {
			try {				
				DPic.getClass()
						.getMethod("setCalendarViewShown", boolean.class)
						.invoke(DPic, false);
				
			} catch (Exception e) {
			}
		}

		TPic = (TimePicker) view2.findViewById(R.id.TimePicker);

		ShowDatePicker = (Button) view2.findViewById(R.id.SwitchToDate);
		ShowDatePicker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switcher.showPrevious();
				ShowDatePicker.setEnabled(false);
			}
		});
		ShowTimePicker = (Button) view2.findViewById(R.id.SwitchToTime);
		ShowTimePicker.setVisibility(View.GONE);

		Set = (Button) view2.findViewById(R.id.SetDateTime);
		Set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				c.set(DPic.getYear(), DPic.getMonth(), DPic.getDayOfMonth(),
						TPic.getCurrentHour().intValue(), TPic
								.getCurrentMinute().intValue());

				
				sdf = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.US);
				startCalender = Calendar.getInstance();
				d = sdf.format(c.getTime());
				calender = Calendar.getInstance();
				txt_date_month.setText(d);
				if(ScanExpenseNew.isPaidUser)
{					ScanExpenseNew.ocredDate = new SimpleDateFormat("dd/MM/yyyy kk:mm:ss", Locale.US).format(c.getTime());
}
				else
				 date = new SimpleDateFormat("dd/MM/yyyy kk:mm:ss", Locale.US).format(c.getTime());				
				alert.dismiss();
			}
		});

		ReSet = (Button) view2.findViewById(R.id.ResetDateTime);
		ReSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				c = Calendar.getInstance();
				DPic.updateDate(c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));				
			}
		});

		Cancel = (Button) view2.findViewById(R.id.CancelDialog);
		Cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				alert.dismiss();
			}
		});

		layout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
					try {
						if(ScanExpenseNew.isPaidUser)
						{
							// This uses the same pattern that parsed the OCR date for the initial
							// display.
							final SimpleDateFormat df=new SimpleDateFormat(ScanExpenseNew.selectedDateformat, Locale.US);
						c.setTime(df.parse(ScanExpenseNew.ocredDate));
						}
						else
						{
							c.setTime(dfDate.parse(date));
						}
						
					} catch (ParseException e) {
						e.printStackTrace();
					}
								
				DPic.updateDate(c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));				
				alert.show();

			}
		});

		alert = dialog.create();

	}
}

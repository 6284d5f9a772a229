package com.melleria.numr.scanreceipt;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Fragment that displays a Calendar view
 *
 */
public class Calender extends Fragment {

	/**
	 * Amounts per day, keyed by "dd/MM/yyyy" with a zero-padded day, which is the form fulldf
	 * produces in setView. setView only reads this map, so it must be filled before the call. A
	 * shown day with no key gets no amount and adds nothing to the month total.
	 */
	HashMap<String, Double> finallist = new HashMap<String, Double>();//HashMap with formatted date as key

	/**
	 * Sum of the amounts of the days shown by the latest setView call. It is reset at the start of
	 * each call and written into headertotal at the end, so calls never accumulate.
	 */
	double currentmonthtotal = 0;

	/**
	 * Read for "Default Currency", with "USD" as the fallback, to pick the symbol appended to
	 * every amount. It must be assigned before setView, which always reads it for the header
	 * total.
	 */
	SharedPreferences settings = null;

	/**
	 * Root view holding the 42 day cells (textView1..42, expensetextView1..42, linearLayout1..42)
	 * and headertotal. It must be set before setView, which looks every cell up through it.
	 */
	ViewGroup container = null;

	/**
	 * Method to dynamically set the calendar view when the fragment is loaded
	 * @param month Month to show calendar view for
	 * @param current Current date
	 */
	public void setView(String month, Date current){
		// The grid has 42 cells, six rows of seven. Day 1 goes into the cell whose index equals
		// its weekday number, and each following cell gets the next day until numday is passed.
		// For example, if the first has weekday 7, cells 1 to 6 stay blank, day 1 lands in cell 7
		// and day 31 in cell 37.
		currentmonthtotal = 0;
		// Used only to read the day of month of current as a plain number, so "09" becomes 9.
		SimpleDateFormat df = new SimpleDateFormat("dd");
		// Shared format for the finallist keys, for today's date and for parsing month.
		// SimpleDateFormat is lenient by default, so an out-of-range day rolls over into the next
		// month instead of failing.
		SimpleDateFormat fulldf = new SimpleDateFormat("dd/MM/yyyy");
		// Supplies the "/MM/yyyy" tail that is appended to a bare day number to build each cell's
		// date string. The day part is not padded, so day 5 gives "5/MM/yyyy"; cells that can hold
		// one-digit days pad it through fulldf before any lookup.
		SimpleDateFormat sdf = new SimpleDateFormat("/MM/yyyy");

		// The catch below swallows a ParseException, and in practice only month can trigger one.
		// All other parsed strings are built from fulldf and sdf output.
		try {
			//find what would be the start day of week of the month we received for display
			int numday = Integer.parseInt(df.format(current)); //pick current day just to use in out calculation of days to display
			// month must match "dd/MM/yyyy" or parsing fails here, before any view is changed, so
			// the grid and header keep their previous content. It should be the first day of the
			// month: its weekday picks the starting cell, while numbering always starts at 1.
			Date selectedmonth = fulldf.parse(month);

			Calendar lc = Calendar.getInstance();
			lc.setTime(selectedmonth);

			// DAY_OF_WEEK is 1 for Sunday through 7 for Saturday in java.util.Calendar, whatever
			// the locale. It is used directly as the index of the first filled cell, so the grid's
			// first column is Sunday. A first day falling on a Wednesday gives 4, leaving cells 1
			// to 3 blank.
			int day = lc.get(Calendar.DAY_OF_WEEK);   

			// Day number for the next filled cell. It moves only in filled cells and stops the
			// filling once it exceeds numday. If current's day of month is 15, days 16 onward stay
			// blank and are left out of the total. numday should not exceed the length of the
			// shown month, because fulldf parses leniently: day 31 of a 30-day month turns into
			// the 1st of the next month wherever it is passed through fulldf.
			int dayscount = 1;

			// Today's date from the device clock in fulldf form, which is independent of current.
			// Only the cell matching it is greyed and passed to updatebottomview, so no cell is
			// greyed while another month is shown.
			String currentfulldate = fulldf.format(Calendar.getInstance().getTime());
			//main calendar logic to fill data for each day that needs to be shown
			String topcategory = "";
			// topcategory is a comma-separated list of cell indices (1 to 42, not day numbers)
			// holding the largest amount seen so far; topcategory_amt is that amount. A strictly
			// larger amount replaces the list and an equal one is appended to it. Because the
			// start is 0, zero-amount days are listed until a positive amount appears. The final
			// highlight needs an amount above 0, so nothing turns orange when no day is positive,
			// and a negative amount never leads.
			double topcategory_amt = 0;
			// 42 is six weeks of seven cells: a 31-day month starting in cell 7 runs to cell 37,
			// so six rows are needed. Each case below fills one cell. The cases differ only in
			// view ids and in the cell index recorded in topcategory.
			for(int i=1;i<=42;i++){
				// When filled, cell i holds day i - day + 1. With day between 1 and 7, that gives
				// a day between i - 6 and i.
				switch(i){
				case 1:
					// A cell is filled once the month has begun (day <= i) and while days remain
					// (dayscount <= numday). Otherwise its labels are cleared.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						// Raw cell date without a leading zero, for example day 1 gives
						// "1/MM/yyyy".
						String dayevent = dayscount + sdf.format(dt);

						// With an empty finallist this whole block is skipped, so the expense
						// label of a filled cell keeps whatever text and colour it already had.
						if(finallist.size() > 0){
							// Parsing and re-formatting pads the day to two digits so it matches
							// the map key: "1/MM/yyyy" becomes "01/MM/yyyy". Looking up the raw
							// string would miss every one-digit day.
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								// Each shown day with an entry adds its stored Double to the month
								// total.
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));

								((TextView)container.findViewById(R.id.expensetextView1)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView1)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));
								// The comparison uses Global.getDouble on the stored value's
								// string form, while the total above adds the stored Double
								// itself. A strictly larger amount starts a new list holding only
								// this cell.
								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "1";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									// For an equal amount, the first entry gets no leading comma
									// and later ones are joined with commas. A tie between cells 3
									// and 17 gives "3,17".
									if(topcategory.equals("")){
										topcategory = topcategory + "1";
									} else {
										topcategory = topcategory + "," + "1";
									}
								}
							} else{

								((TextView)container.findViewById(R.id.expensetextView1)).setText("");
								((TextView)container.findViewById(R.id.expensetextView1)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 


						((TextView)container.findViewById(R.id.textView1)).setText((dayscount)+"");

						// Padded for the same reason as the lookup above, because currentfulldate
						// is in fulldf form.
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout1)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout1)).setBackgroundColor(getResources().getColor(R.color.grey));
							// Receives the day number as a string, for example "9", not the cell
							// index. It is called at most once per setView, because only one cell
							// can match today.
							updatebottomview(String.valueOf(dayscount));
						}
						// Advanced only in filled cells, so the blank leading cells do not use up
						// day numbers.
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView1)).setText("");
						((TextView)container.findViewById(R.id.expensetextView1)).setText("");
					}
					break;
				case 2:
					// Same filling rule as cell 1. The day-to-cell offset is day - 1, so day 1 in
					// cell 2 means the month starts on weekday 2.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));
								((TextView)container.findViewById(R.id.expensetextView2)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView2)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));
								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "2";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "2";
									} else {
										topcategory = topcategory + "," + "2";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView2)).setText("");
								((TextView)container.findViewById(R.id.expensetextView2)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 


						((TextView)container.findViewById(R.id.textView2)).setText((dayscount)+"");

						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout2)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout2)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}

						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView2)).setText("");
						((TextView)container.findViewById(R.id.expensetextView2)).setText("");
					}
					break;
				case 3:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));
								((TextView)container.findViewById(R.id.expensetextView3)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView3)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "3";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "3";
									} else {
										topcategory = topcategory + "," + "3";
									}
								}
							} else{

								((TextView)container.findViewById(R.id.expensetextView3)).setText("");
								((TextView)container.findViewById(R.id.expensetextView3)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 


						((TextView)container.findViewById(R.id.textView3)).setText((dayscount)+"");

						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout3)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout3)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}

						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView3)).setText("");
						((TextView)container.findViewById(R.id.expensetextView3)).setText("");
					}
					break;
				case 4:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));

								((TextView)container.findViewById(R.id.expensetextView4)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView4)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "4";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "4";
									} else {
										topcategory = topcategory + "," + "4";
									}
								}
							} else{

								((TextView)container.findViewById(R.id.expensetextView4)).setText("");
								((TextView)container.findViewById(R.id.expensetextView4)).setBackgroundColor(Color.TRANSPARENT);
							}

						}


						((TextView)container.findViewById(R.id.textView4)).setText((dayscount)+"");
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout4)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout4)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}

						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView4)).setText("");
						((TextView)container.findViewById(R.id.expensetextView4)).setText("");
					}
					break;
				case 5:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));

								((TextView)container.findViewById(R.id.expensetextView5)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView5)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "5";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "5";
									} else {
										topcategory = topcategory + "," + "5";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView5)).setText("");
								((TextView)container.findViewById(R.id.expensetextView5)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 



						((TextView)container.findViewById(R.id.textView5)).setText((dayscount)+"");
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout5)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout5)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;


					} else{
						((TextView)container.findViewById(R.id.textView5)).setText("");
						((TextView)container.findViewById(R.id.expensetextView5)).setText("");
					}
					break;
				case 6:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));

								((TextView)container.findViewById(R.id.expensetextView6)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView6)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "6";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "6";
									} else {
										topcategory = topcategory + "," + "6";
									}
								}
							} else{

								((TextView)container.findViewById(R.id.expensetextView6)).setText("");
								((TextView)container.findViewById(R.id.expensetextView6)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 



						((TextView)container.findViewById(R.id.textView6)).setText((dayscount)+"");
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout6)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout6)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;

					} else{
						((TextView)container.findViewById(R.id.textView6)).setText("");
						((TextView)container.findViewById(R.id.expensetextView6)).setText("");
					}
					break;
				// Cell 7 is the last one that can be blank before the month starts. Since day is
				// at most 7, it always satisfies day <= i and is filled whenever numday is at
				// least 1.
				case 7:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));

								((TextView)container.findViewById(R.id.expensetextView7)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView7)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "7";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "7";
									} else {
										topcategory = topcategory + "," + "7";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView7)).setText("");
								((TextView)container.findViewById(R.id.expensetextView7)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 



						((TextView)container.findViewById(R.id.textView7)).setText((dayscount)+"");
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout7)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout7)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;

					} else{
						((TextView)container.findViewById(R.id.textView7)).setText("");
						((TextView)container.findViewById(R.id.expensetextView7)).setText("");
					}
					break;
				// From cell 8 on, day <= i always holds, so only numday decides whether a cell is
				// filled. In the blank branch of cells 8 to 29 only the day number is cleared.
				case 8:
					// Cell 8 holds a day between 2 and 8, so one-digit days still occur here and
					// the lookups pad through fulldf.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);
						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));

								((TextView)container.findViewById(R.id.expensetextView8)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView8)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "8";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "8";
									} else {
										topcategory = topcategory + "," + "8";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView8)).setText("");
								((TextView)container.findViewById(R.id.expensetextView8)).setBackgroundColor(Color.TRANSPARENT);
							}

						}




						((TextView)container.findViewById(R.id.textView8)).setText((dayscount)+"");
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout8)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout8)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;

					} else{
						((TextView)container.findViewById(R.id.textView8)).setText("");
					}
					break;
				case 9:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));
								((TextView)container.findViewById(R.id.expensetextView9)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView9)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "9";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "9";
									} else {
										topcategory = topcategory + "," + "9";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView9)).setText("");
								((TextView)container.findViewById(R.id.expensetextView9)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 

						((TextView)container.findViewById(R.id.textView9)).setText((dayscount)+"");
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout9)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout9)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;

					} else{
						((TextView)container.findViewById(R.id.textView9)).setText("");
					}
					break;
				case 10:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));
								((TextView)container.findViewById(R.id.expensetextView10)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView10)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "10";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "10";
									} else {
										topcategory = topcategory + "," + "10";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView10)).setText("");
								((TextView)container.findViewById(R.id.expensetextView10)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 

						((TextView)container.findViewById(R.id.textView10)).setText((dayscount)+"");
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout10)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout10)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView10)).setText("");
					}
					break;
				case 11:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));
								((TextView)container.findViewById(R.id.expensetextView11)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView11)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "11";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "11";
									} else {
										topcategory = topcategory + "," + "11";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView11)).setText("");
								((TextView)container.findViewById(R.id.expensetextView11)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 


						((TextView)container.findViewById(R.id.textView11)).setText((dayscount)+"");	
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout11)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout11)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView11)).setText("");
					}
					break;
				case 12:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));
								((TextView)container.findViewById(R.id.expensetextView12)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView12)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "12";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "12";
									} else {
										topcategory = topcategory + "," + "12";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView12)).setText("");
								((TextView)container.findViewById(R.id.expensetextView12)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 



						((TextView)container.findViewById(R.id.textView12)).setText((dayscount)+"");
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout12)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout12)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView12)).setText("");
					}

					break;
				case 13:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));
								((TextView)container.findViewById(R.id.expensetextView13)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView13)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "13";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "13";
									} else {
										topcategory = topcategory + "," + "13";
									}
								}
							} else{

								((TextView)container.findViewById(R.id.expensetextView13)).setText("");
								((TextView)container.findViewById(R.id.expensetextView13)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 


						((TextView)container.findViewById(R.id.textView13)).setText((dayscount)+"");	
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout13)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout13)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView13)).setText("");
					}
					break;
				case 14:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));
								((TextView)container.findViewById(R.id.expensetextView14)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView14)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "14";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "14";
									} else {
										topcategory = topcategory + "," + "14";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView14)).setText("");
								((TextView)container.findViewById(R.id.expensetextView14)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 		

						((TextView)container.findViewById(R.id.textView14)).setText((dayscount)+"");
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout14)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout14)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView14)).setText("");
					}
					break;
				case 15:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));
								((TextView)container.findViewById(R.id.expensetextView15)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView15)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "15";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "15";
									} else {
										topcategory = topcategory + "," + "15";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView15)).setText("");
								((TextView)container.findViewById(R.id.expensetextView15)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 


						((TextView)container.findViewById(R.id.textView15)).setText((dayscount)+"");	
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout15)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout15)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView15)).setText("");
					}
					break;
				// Cell 16 holds a day between 10 and 16, so from here every day number has two
				// digits. The padding round-trip remains but yields the same string.
				case 16:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));
								((TextView)container.findViewById(R.id.expensetextView16)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView16)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "16";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "16";
									} else {
										topcategory = topcategory + "," + "16";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView16)).setText("");
								((TextView)container.findViewById(R.id.expensetextView16)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 



						((TextView)container.findViewById(R.id.textView16)).setText((dayscount)+"");
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout16)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout16)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView16)).setText("");
					}
					break;
				case 17:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(fulldf.format(fulldf.parse(dayevent)))){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(fulldf.format(fulldf.parse(dayevent))));
								((TextView)container.findViewById(R.id.expensetextView17)).setText(Global.formatDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView17)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "17";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "17";
									} else {
										topcategory = topcategory + "," + "17";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView17)).setText("");
								((TextView)container.findViewById(R.id.expensetextView17)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 



						((TextView)container.findViewById(R.id.textView17)).setText((dayscount)+"");	
						if(currentfulldate.equals(fulldf.format(fulldf.parse(dayevent)))){
							((LinearLayout)container.findViewById(R.id.linearLayout17)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout17)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView17)).setText("");
					}
					break;
				// From cell 18 the day number is at least 12 (18 - 7 + 1). dayevent therefore
				// already has two digits and equals the padded map key, so it is used directly.
				case 18:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							// Same key the padded form would produce, because the day here has two
							// digits.
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView18)).setText(Global.formatDouble(Global.formatDouble(finallist.get(dayevent).toString())) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView18)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								// The comparison still pads, which gives the same key as dayevent
								// in this cell.
								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "18";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "18";
									} else {
										topcategory = topcategory + "," + "18";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView18)).setText("");
								((TextView)container.findViewById(R.id.expensetextView18)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 




						((TextView)container.findViewById(R.id.textView18)).setText((dayscount)+"");
						// Compared unpadded for the same reason: at this cell the day has two
						// digits, so dayevent already equals the fulldf form of the date.
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout18)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout18)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView18)).setText("");
					}
					break;
				case 19:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView19)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView19)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "19";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "19";
									} else {
										topcategory = topcategory + "," + "19";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView19)).setText("");
								((TextView)container.findViewById(R.id.expensetextView19)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 


						((TextView)container.findViewById(R.id.textView19)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout19)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout19)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView19)).setText("");
					}
					break;
				case 20:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView20)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView20)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "20";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "20";
									} else {
										topcategory = topcategory + "," + "20";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView20)).setText("");
								((TextView)container.findViewById(R.id.expensetextView20)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 


						((TextView)container.findViewById(R.id.textView20)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout20)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout20)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView20)).setText("");
					}
					break;
				case 21:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView21)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView21)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "21";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "21";
									} else {
										topcategory = topcategory + "," + "21";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView21)).setText("");
								((TextView)container.findViewById(R.id.expensetextView21)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 

						((TextView)container.findViewById(R.id.textView21)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout21)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout21)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView21)).setText("");
					}
					break;
				case 22:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView22)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView22)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "22";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "22";
									} else {
										topcategory = topcategory + "," + "22";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView22)).setText("");
								((TextView)container.findViewById(R.id.expensetextView22)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 


						((TextView)container.findViewById(R.id.textView22)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout22)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout22)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;

					} else{
						((TextView)container.findViewById(R.id.textView22)).setText("");
					}
					break;
				case 23:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView23)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView23)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "23";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "23";
									} else {
										topcategory = topcategory + "," + "23";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView23)).setText("");
								((TextView)container.findViewById(R.id.expensetextView23)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 



						((TextView)container.findViewById(R.id.textView23)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout23)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout23)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView23)).setText("");
					}
					break;
				case 24:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView24)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView24)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "24";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "24";
									} else {
										topcategory = topcategory + "," + "24";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView24)).setText("");
								((TextView)container.findViewById(R.id.expensetextView24)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 


						((TextView)container.findViewById(R.id.textView24)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout24)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout24)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView24)).setText("");
					}
					break;
				case 25:
					if(day <= i && dayscount <= numday ){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView25)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView25)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "25";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "25";
									} else {
										topcategory = topcategory + "," + "25";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView25)).setText("");
								((TextView)container.findViewById(R.id.expensetextView25)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 


						((TextView)container.findViewById(R.id.textView25)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout25)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout25)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView25)).setText("");
					}
					break;
				case 26:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView26)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView26)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "26";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "26";
									} else {
										topcategory = topcategory + "," + "26";
									}
								}

							} else{
								((TextView)container.findViewById(R.id.expensetextView26)).setText("");
								((TextView)container.findViewById(R.id.expensetextView26)).setBackgroundColor(Color.TRANSPARENT);
							}


						} 

						((TextView)container.findViewById(R.id.textView26)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout26)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout26)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView26)).setText("");
					}
					break;
				case 27:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView27)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView27)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "27";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "27";
									} else {
										topcategory = topcategory + "," + "27";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView27)).setText("");
								((TextView)container.findViewById(R.id.expensetextView27)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 


						((TextView)container.findViewById(R.id.textView27)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout27)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout27)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView27)).setText("");
					}
					break;
				case 28:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView28)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView28)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "28";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "28";
									} else {
										topcategory = topcategory + "," + "28";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView28)).setText("");
								((TextView)container.findViewById(R.id.expensetextView28)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 


						((TextView)container.findViewById(R.id.textView28)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout28)).setBackgroundColor(Color.TRANSPARENT);		
							((LinearLayout)container.findViewById(R.id.linearLayout28)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView28)).setText("");
					}
					break;
				// Cell 29 holds a day between 23 and 29. With day 1 and numday 28 it is the first
				// cell past the end of the month.
				case 29:
					if(day <= i && dayscount <= numday){


						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView29)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView29)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "29";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "29";
									} else {
										topcategory = topcategory + "," + "29";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView29)).setText("");
								((TextView)container.findViewById(R.id.expensetextView29)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 


						((TextView)container.findViewById(R.id.textView29)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout29)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout29)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView29)).setText("");
					}
					break;
				// From cell 30 on, the blank branch also clears the amount label, since these
				// trailing cells fall after the last day in many months.
				case 30:
					// Cell 30 holds a day between 24 and 30.
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView30)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView30)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "30";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "30";
									} else {
										topcategory = topcategory + "," + "30";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView30)).setText("");
								((TextView)container.findViewById(R.id.expensetextView30)).setBackgroundColor(Color.TRANSPARENT);
							}

						}


						((TextView)container.findViewById(R.id.textView30)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout30)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout30)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView30)).setText("");
						((TextView)container.findViewById(R.id.expensetextView30)).setText("");
					}
					break;
				case 31:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView31)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView31)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "31";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "31";
									} else {
										topcategory = topcategory + "," + "31";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView31)).setText("");
								((TextView)container.findViewById(R.id.expensetextView31)).setBackgroundColor(Color.TRANSPARENT);
							}

						}

						((TextView)container.findViewById(R.id.textView31)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout31)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout31)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView31)).setText("");
						((TextView)container.findViewById(R.id.expensetextView31)).setText("");
					}
					break;
				// Cell 32 holds a day between 26 and 32, so it is filled only when the month
				// starts late enough and numday reaches the day it would hold.
				case 32:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView32)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView32)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "32";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "32";
									} else {
										topcategory = topcategory + "," + "32";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView32)).setText("");
								((TextView)container.findViewById(R.id.expensetextView32)).setBackgroundColor(Color.TRANSPARENT);
							}

						}


						((TextView)container.findViewById(R.id.textView32)).setText((dayscount)+"");
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout32)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout32)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;

					} else{
						((TextView)container.findViewById(R.id.textView32)).setText("");
						((TextView)container.findViewById(R.id.expensetextView32)).setText("");
					}
					break;
				case 33:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView33)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView33)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "33";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "33";
									} else {
										topcategory = topcategory + "," + "33";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView33)).setText("");
								((TextView)container.findViewById(R.id.expensetextView33)).setBackgroundColor(Color.TRANSPARENT);
							}

						}

						((TextView)container.findViewById(R.id.textView33)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout33)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout33)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView33)).setText("");
						((TextView)container.findViewById(R.id.expensetextView33)).setText("");
					}
					break;
				case 34:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);
						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView34)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView34)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "34";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "34";
									} else {
										topcategory = topcategory + "," + "34";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView34)).setText("");
								((TextView)container.findViewById(R.id.expensetextView34)).setBackgroundColor(Color.TRANSPARENT);
							}

						}

						((TextView)container.findViewById(R.id.textView34)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout34)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout34)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView34)).setText("");
						((TextView)container.findViewById(R.id.expensetextView34)).setText("");
					}
					break;
				case 35:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);
						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView35)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView35)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "35";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "35";
									} else {
										topcategory = topcategory + "," + "35";
									}
								}


							} else{
								((TextView)container.findViewById(R.id.expensetextView35)).setText("");
								((TextView)container.findViewById(R.id.expensetextView35)).setBackgroundColor(Color.TRANSPARENT);
							}

						}

						((TextView)container.findViewById(R.id.textView35)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout35)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout35)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView35)).setText("");
						((TextView)container.findViewById(R.id.expensetextView35)).setText("");
					}
					break;
				case 36:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);
						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView36)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView36)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "36";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "36";
									} else {
										topcategory = topcategory + "," + "36";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView36)).setText("");
								((TextView)container.findViewById(R.id.expensetextView36)).setBackgroundColor(Color.TRANSPARENT);
							}

						}


						((TextView)container.findViewById(R.id.textView36)).setText((dayscount)+"");								
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout36)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout36)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView36)).setText("");
						((TextView)container.findViewById(R.id.expensetextView36)).setText("");
					}

					break;
				// Cell 37 gets day 31 only when the month starts in cell 7 and numday is 31.
				case 37:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);
						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView37)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView37)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "37";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "37";
									} else {
										topcategory = topcategory + "," + "37";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView37)).setText("");
								((TextView)container.findViewById(R.id.expensetextView37)).setBackgroundColor(Color.TRANSPARENT);
							}

						}

						((TextView)container.findViewById(R.id.textView37)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout37)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout37)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView37)).setText("");
						((TextView)container.findViewById(R.id.expensetextView37)).setText("");
					}
					break;
				case 38:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);
						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView38)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView38)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "38";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "38";
									} else {
										topcategory = topcategory + "," + "38";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView38)).setText("");
								((TextView)container.findViewById(R.id.expensetextView38)).setBackgroundColor(Color.TRANSPARENT);
							}

						}

						((TextView)container.findViewById(R.id.textView38)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout38)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout38)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView38)).setText("");
						((TextView)container.findViewById(R.id.expensetextView38)).setText("");
					}
					break;
				case 39:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);
						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView39)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView39)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "39";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "39";
									} else {
										topcategory = topcategory + "," + "39";
									}
								}


							} else{
								((TextView)container.findViewById(R.id.expensetextView39)).setText("");
								((TextView)container.findViewById(R.id.expensetextView39)).setBackgroundColor(Color.TRANSPARENT);
							}

						}

						((TextView)container.findViewById(R.id.textView39)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout39)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout39)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView39)).setText("");
						((TextView)container.findViewById(R.id.expensetextView39)).setText("");
					}
					break;
				case 40:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);
						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView40)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView40)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "40";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "40";
									} else {
										topcategory = topcategory + "," + "40";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView40)).setText("");
								((TextView)container.findViewById(R.id.expensetextView40)).setBackgroundColor(Color.TRANSPARENT);
							}

						}

						((TextView)container.findViewById(R.id.textView40)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout40)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout40)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView40)).setText("");
						((TextView)container.findViewById(R.id.expensetextView40)).setText("");
					}
					break;
				case 41:
					if(day <= i && dayscount <= numday){
						Date dt = fulldf.parse(month);
						String dayevent = dayscount + sdf.format(dt);

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView41)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView41)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "41";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									if(topcategory.equals("")){
										topcategory = topcategory + "41";
									} else {
										topcategory = topcategory + "," + "41";
									}
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView41)).setText("");
								((TextView)container.findViewById(R.id.expensetextView41)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 

						((TextView)container.findViewById(R.id.textView41)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout41)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout41)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView41)).setText("");
						((TextView)container.findViewById(R.id.expensetextView41)).setText("");
					}
					break;
				// Cell 42 is the last cell of the sixth row. It follows the same filling rule as
				// the others.
				case 42:
					if(day <= i && dayscount <= numday){
						// Builds the same raw cell date as the other cases in a single expression.
						String dayevent = dayscount + sdf.format(fulldf.parse(month));

						if(finallist.size() > 0){
							if(finallist.containsKey(dayevent)){
								// Snapshot of the leader list before this cell is compared.
								// Nothing changes topcategory before the comparison, so the
								// branches below end with the same list the other cases would
								// produce.
								String prevtopcategory = topcategory;
								currentmonthtotal= currentmonthtotal + Double.valueOf(finallist.get(dayevent));
								((TextView)container.findViewById(R.id.expensetextView42)).setText(Global.formatDouble(finallist.get(dayevent).toString()) +  
										Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
								((TextView)container.findViewById(R.id.expensetextView42)).setBackgroundColor(getResources().getColor(R.color.calenderview_green));

								if(topcategory_amt < Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									topcategory_amt = Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString());
									topcategory = "42";
								} else if(topcategory_amt == Global.getDouble(finallist.get(fulldf.format(fulldf.parse(dayevent))).toString())){
									// Same tie rule as the other cells, built on the snapshot: no
									// comma for the first entry, comma-joined after that.
									if(prevtopcategory.equals("")){
										topcategory = prevtopcategory + "42";
									} else {
										topcategory = prevtopcategory + "," + "42";
									}
								} else{
									// A smaller amount leaves the list as it was.
									topcategory = prevtopcategory;
								}
							} else{
								((TextView)container.findViewById(R.id.expensetextView42)).setText("");
								((TextView)container.findViewById(R.id.expensetextView42)).setBackgroundColor(Color.TRANSPARENT);
							}

						} 

						((TextView)container.findViewById(R.id.textView42)).setText((dayscount)+"");	
						if(currentfulldate.equals(dayevent)){
							((LinearLayout)container.findViewById(R.id.linearLayout42)).setBackgroundColor(Color.TRANSPARENT);
							((LinearLayout)container.findViewById(R.id.linearLayout42)).setBackgroundColor(getResources().getColor(R.color.grey));
							updatebottomview(String.valueOf(dayscount));
						}
						dayscount++;
					} else{
						((TextView)container.findViewById(R.id.textView42)).setText("");
						((TextView)container.findViewById(R.id.expensetextView42)).setText("");
					}
					break;
				}

			} 

			// highlight the day(s) with the highest expense amount
			if(topcategory_amt > 0 && !topcategory.equals("")){
				// Holds the cell indices recorded by the loop above. A tie yields several indices,
				// each of which is highlighted.
				String[] split_topcategory;
				// A single leader has no comma, so it is wrapped as a one-element array.
				if(topcategory.contains(",")){
					split_topcategory = topcategory.split(",");
				} else{
					// The one-element array lets the loop below handle one leader and several tied
					// leaders the same way.
					split_topcategory = new String[]{topcategory};
				}

				// Runs only after the first loop, because the leader is known only once every cell
				// has been seen. Orange then replaces the green set earlier on those cells.
				for(int k = 0; k<split_topcategory.length;k++){
					// Every entry is a cell index from 1 to 42 written by the first loop, so
					// parseInt always gets digits and every value has a matching case.
					switch(Integer.parseInt(split_topcategory[k])){
					// Cell numbers match the first loop: case 1 recolours expensetextView1, and so
					// on up to 42.
					case 1:

						((TextView)container.findViewById(R.id.expensetextView1)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView1)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 2:
						((TextView)container.findViewById(R.id.expensetextView2)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView2)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 3:
						((TextView)container.findViewById(R.id.expensetextView3)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView3)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 4:
						((TextView)container.findViewById(R.id.expensetextView4)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView4)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 5:
						((TextView)container.findViewById(R.id.expensetextView5)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView5)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 6:
						((TextView)container.findViewById(R.id.expensetextView6)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView6)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 7:
						((TextView)container.findViewById(R.id.expensetextView7)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView7)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 8:
						((TextView)container.findViewById(R.id.expensetextView8)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView8)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 9:
						((TextView)container.findViewById(R.id.expensetextView9)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView9)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 10:
						((TextView)container.findViewById(R.id.expensetextView10)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView10)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 11:
						((TextView)container.findViewById(R.id.expensetextView11)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView11)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 12:
						((TextView)container.findViewById(R.id.expensetextView12)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView12)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 13:
						((TextView)container.findViewById(R.id.expensetextView13)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView13)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 14:
						((TextView)container.findViewById(R.id.expensetextView14)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView14)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 15:
						((TextView)container.findViewById(R.id.expensetextView15)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView15)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 16:
						((TextView)container.findViewById(R.id.expensetextView16)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView16)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 17:
						((TextView)container.findViewById(R.id.expensetextView17)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView17)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 18:
						((TextView)container.findViewById(R.id.expensetextView18)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView18)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 19:
						((TextView)container.findViewById(R.id.expensetextView19)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView19)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 20:
						((TextView)container.findViewById(R.id.expensetextView20)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView20)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 21:
						((TextView)container.findViewById(R.id.expensetextView21)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView21)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 22:
						((TextView)container.findViewById(R.id.expensetextView22)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView22)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 23:
						((TextView)container.findViewById(R.id.expensetextView23)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView23)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 24:
						((TextView)container.findViewById(R.id.expensetextView24)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView24)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 25:
						((TextView)container.findViewById(R.id.expensetextView25)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView25)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 26:
						((TextView)container.findViewById(R.id.expensetextView26)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView26)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 27:
						((TextView)container.findViewById(R.id.expensetextView27)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView27)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 28:
						((TextView)container.findViewById(R.id.expensetextView28)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView28)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 29:
						((TextView)container.findViewById(R.id.expensetextView29)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView29)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 30:
						((TextView)container.findViewById(R.id.expensetextView30)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView30)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 31:
						((TextView)container.findViewById(R.id.expensetextView31)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView31)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 32:
						((TextView)container.findViewById(R.id.expensetextView32)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView32)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 33:
						((TextView)container.findViewById(R.id.expensetextView33)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView33)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 34:
						((TextView)container.findViewById(R.id.expensetextView34)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView34)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 35:
						((TextView)container.findViewById(R.id.expensetextView35)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView35)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 36:
						((TextView)container.findViewById(R.id.expensetextView36)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView36)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 37:
						((TextView)container.findViewById(R.id.expensetextView37)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView37)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 38:
						((TextView)container.findViewById(R.id.expensetextView38)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView38)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 39:
						((TextView)container.findViewById(R.id.expensetextView39)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView39)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 40:
						((TextView)container.findViewById(R.id.expensetextView40)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView40)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 41:
						((TextView)container.findViewById(R.id.expensetextView41)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView41)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;
					case 42:
						((TextView)container.findViewById(R.id.expensetextView42)).setBackgroundColor(Color.TRANSPARENT);
						((TextView)container.findViewById(R.id.expensetextView42)).setBackgroundColor(getResources().getColor(R.color.calenderview_orange));
						break;

					}

				}

			}

			((TextView)container.findViewById(R.id.headertotal)).setText(Global.formatDouble(currentmonthtotal)+""+
					Global.getCurrencySymbol(settings.getString("Default Currency", "USD")));
		} catch (ParseException e) {
			// Only the stack trace is printed. Cells and header keep what they showed before,
			// because the only realistic failure, parsing month, happens before any view is
			// touched.
			e.printStackTrace();
		}

	}

}

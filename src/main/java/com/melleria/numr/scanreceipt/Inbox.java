/*
 * Shows the receipt inbox: a list of receipts grouped under date headers, an edit panel for the
 * chosen receipt, and batch actions on selected rows. A list comes from a serialized cache file,
 * from the Signin task (server or cached JSON), or from the in-memory filters in localSearch,
 * LocalSearch and LocalBasedSearch. Each path fills mTempReceiptList, addHeader turns it into
 * mReceiptList with header rows, and InboxAdaptor draws that list. Row clicks fill the edit panel,
 * and long clicks start an action mode that collects ids into idlist. The save button validates
 * the panel and posts the receipt. Most fields are shared mutable state read by these listeners
 * and tasks.
 */
package com.melleria.numr.scanreceipt;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melleria.numr.DecimalConverter.DecimalConverterWithTax;
import com.melleria.numr.DecimalConverter.DecimalMInusZeroTextWacher;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;

public class Inbox extends ReceiptDetail {

	// action mode callback that is also told when list items are (de)selected
	class ActionMosdeOverride implements ActionMode.Callback {
		/**
		 * Hook that the row click listener calls when a row leaves the selection, and selectItem
		 * when one joins it, so the action mode title can follow. Every method of this base class
		 * does nothing; mActionModeCallback supplies the behaviour.
		 */
		public void deselectItem() {
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return false;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		public void selectItem() {
		}
	}

	static final int DATE_TIME_DIALOG_ID = 999;
	/**
	 * Only the text "TRUE" or "true" lets showAppRatingAlert open the rating dialog. Any other
	 * value, including this default, keeps the dialog closed.
	 */
	static String inboxappRating = "FALSE";
	static boolean isinboxclickingappReated;
	/**
	 * Set while the rating dialog is open, so a second showAppRatingAlert call does not open
	 * another one. Both dialog buttons clear it.
	 */
	static boolean isopenrating;
	Button Cancel;
	TextView Date;
	Button ReSet;
	Button Set;
	Button ShowDatePicker;
	Button ShowTimePicker;
	Calender calender;
	String d;
	String day;
	FirebaseAnalytics firebaseAnalytics;
	Gallery gallery;
	Inbox inbox;
	SimpleDateFormat sdf;
	ImageView inbox_button, gallery_button, calender_button, reject_receipts_button;
	/**
	 * Position of the last row clicked, stored by the item click listener. The delete confirmation
	 * reads it both to pick the receipt id and as the row for Signin to remove locally on success.
	 */
	public static int itemPos;
	/**
	 * Receipts without header rows, in the order Signin's sort gives them. addHeader reads this
	 * list to build mReceiptList, and header expansion at position 0 reads it again.
	 */
	ArrayList<InboxItem> mTempReceiptList = null;
	/**
	 * The list the adapter draws: receipts interleaved with header InboxItems whose headername is
	 * non-null. Every position passed to the list callbacks indexes this list, and positions at or
	 * past its size are the footer.
	 */
	ArrayList<InboxItem> mReceiptList = null;
	ArrayList<String> retailerList = null;
	ArrayList<String> categoryNames = null;
	InboxAdaptor mInboxAdaptor = null;
	boolean isLogin = false;
	long starttime = 0;
	/**
	 * Inclusive server paging window. A fresh load asks for rows 0..59, and getNext20Items moves
	 * to the next 60, e.g. 60..119. After a cache restore both are -1, which makes getNext20Items
	 * reload from the start instead of paging.
	 */
	int mStartIndex = 0;
	int mEndIndex = 59;
	ListView mInboxListView = null;
	ListView mCategoryListView = null;
	View mFooterView = null;
	/**
	 * Static callback that createView replaces on each run, so other screens reach the most
	 * recently built Inbox to reload it, open a receipt or redraw the list.
	 */
	public static RefreshInbox refresh;
	AbsListView.OnScrollListener mScrollListener = null;
	/**
	 * Default currency name and symbol. createView and refreshCurrencySymbol read the "Default
	 * Currency" setting, and the symbol only changes when that name is found in
	 * Global.mCurrencyNames.
	 */
	String currencyname = "USD";
	String currencysymbal = "$";
	Context mContext = null;
	/**
	 * Toggled every time getView draws a receipt row, to alternate two background shades. The
	 * shade therefore follows the order in which rows are drawn, not the row position.
	 */
	boolean flag = false;

	/**
	 * True while batch selection is active. The item click listener then toggles selection instead
	 * of opening the receipt, and the adapter reports header rows as disabled.
	 */
	boolean multichoicemode = false;

	int loadcount = 0;
	int reducedcount = 0;

	AbsListView.MultiChoiceModeListener multichmlis = null;
	final Calendar mCalenderInstance = Calendar.getInstance();

	boolean goingtoEdit = false;

	Calendar startCalender = null;
	Calendar calendar = null;

	/**
	 * Set in Signin.onPreExecute and cleared at the end of onPostExecute. refreshInbox and
	 * refreshInboxLocal skip starting a list load while it is true, so a request made during a
	 * load is dropped, not queued.
	 */
	boolean loadinpoxprogress = false;
	/**
	 * Screen height in pixels, set in createView before any layout choice reads it. At 320 or
	 * below the edit panel always takes the whole screen. Above 320, landscape shows the list and
	 * the panel together, and portrait swaps between them.
	 */
	int displayHeight = 322;

	/**
	 * Index, in the list addHeader is building, of the first receipt from the current month. It is
	 * -1 until found, and addHeader resets it on entry.
	 */
	int thisMonth = -1;

	/**
	 * Search text, and the marker of a category search. When mSearchStringCatergy is non-null,
	 * server searching (call 14) is enabled and addHeader puts a summary row on top.
	 */
	String mSearchString = null;
	String mSearchStringCatergy = null;

	/**
	 * Header text and total shown in the summary row that addHeader adds for a category search.
	 */
	String headerrepotcatery = null;
	String total_fr_repot = "0.0";

	/**
	 * True when the last load returned fewer than 60 rows, or when it could not be continued
	 * online. It keeps the "load more" footer away, and it lets header rows show their totals and
	 * counts regardless of lastDate.
	 */
	boolean endReached = false;
	/**
	 * Receipts hidden by collapsing a header, keyed by that header's startdate. startDates lists
	 * the same keys, so Signin can move the collapsed groups onto the matching headers of a
	 * freshly built list.
	 */
	HashMap<Date, ArrayList<InboxItem>> shrinkMap = new HashMap<Date, ArrayList<InboxItem>>();
	ArrayList<Date> startDates = new ArrayList<Date>();

	AlertDialog mCategoryPopUpDialog = null;

	boolean savechangeflag = true;

	String ErrorMessage = "";
	/**
	 * Decoded bitmaps keyed by the same URL keys as Global.mBitmapHolder, which holds file paths.
	 * getView fills it the first time it draws a logo or thumbnail, and refreshInbox clears it.
	 */
	MemoryCache memoryCache = new MemoryCache();
	DatePicker DPic;
	TimePicker TPic;

	static boolean bdashboardrefresh = false;

	View expenseinfo = null;
	/**
	 * Date of the oldest receipt loaded so far. A header shows its count and total only when its
	 * enddate is not before this date, that is, when its whole range is loaded, unless endReached
	 * is set.
	 */
	Date lastDate = null;
	/**
	 * Receipt JSON gathered over loads. A first-page load replaces it with the response plus
	 * pending uploads, and later pages are appended to it.
	 */
	JSONArray jaoff = null;
	/**
	 * The "Settings" preferences. setSpinnerorNot assigns this field, which must happen before the
	 * ad check in createView and before any Signin.onPreExecute reads RoleName from it.
	 */
	SharedPreferences settings = null;

	String mode = "Online";
	/**
	 * True while the list shows search results. Refreshes, footer clicks and cache restores then
	 * take their search paths instead of paging.
	 */
	boolean isSearchCall = false;
	boolean isfirsttimeopeneditpage = false;
	boolean isScrolIdel = true;

	int firstVisiblePos = 0;
	int lastVisiblePos = 20;

	/**
	 * Set while a list load (callIndex 5) runs and when the end of the data is reached; cleared
	 * after any other list load.
	 */
	boolean stopLoadMoreServerCall = false;

	/**
	 * Set by the constructor, so only the first onCreateView call of an instance inflates and
	 * wires the layout. Later calls return the same container.
	 */
	boolean callOnCreate = false;

	/**
	 * Employee filter shown to business owners. Signin.doInBackground reads its selection to
	 * choose which list call to make.
	 */
	Spinner empspinner = null;
	public static boolean value;
	/**
	 * Positions selected in batch mode, used by the adapter for the highlight. idlist holds the
	 * receipt ids that the batch actions send. It only receives ids the role rules allow, so it
	 * can be shorter than selecteditems.
	 */
	ArrayList<Integer> selecteditems = new ArrayList<Integer>();
	ArrayList<String> idlist = new ArrayList<String>();
	/**
	 * Receipt count shown in the rating dialog text.
	 */
	static int numberofReceipts = 0;

	/**
	 * When true, the first receipt of a first-page load is opened even outside large landscape
	 * screens, and showViews shows the edit panel. The load clears it once used.
	 */
	public static boolean movetoreceiptdetail = false;
	public static boolean isFloatingButton;

	/**
	 * Whether the camera button's menu is open. The button toggles between showFABMenu and
	 * closeFABMenu on this value, and refreshInbox resets it to closed.
	 */
	Boolean isFABOpen = false;

	/**
	 * Tutorial prompt sequence shown once from createView. It is kept so that showViews and
	 * onPause can dismiss it.
	 */
	private MaterialTapTargetSequence materialTapTargetSequence;

	/**
	 * Drives batch selection. selectedCount mirrors the number of selected rows and titles the
	 * bar, e.g. "2 Selected". actionMode is stored in onCreateActionMode, and the menu depends on
	 * the RoleName setting.
	 */
	public ActionMosdeOverride mActionModeCallback = new ActionMosdeOverride() {
		int selectedCount = 0;
		ActionMode actionMode = null;

		// Inflates the business owner menu for "BUSINESSOWNER", the employee menu for "EMPLOYEE",
		// and the user menu for any other role or none. The mode is kept so that selectItem and
		// deselectItem can retitle it later.
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater menuInflater = mode.getMenuInflater();
			Context mContext = Inbox.this.mContext;
			settings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE); // 0 - for private mode
			String roleNameStr = settings.getString("RoleName", "");
			empspinner = (Spinner) container.findViewById(R.id.empspinner);
			if (!roleNameStr.equals("") && roleNameStr.equals("BUSINESSOWNER")) {
				menuInflater.inflate(R.menu.action_mode_business, menu);
			} else if (!roleNameStr.equals("") && roleNameStr.equals("EMPLOYEE")) {
				menuInflater.inflate(R.menu.action_mode_emp, menu);
			} else {
				menuInflater.inflate(R.menu.action_mode_usr, menu);
			}
			this.actionMode = mode;
			return true;
		}

		// Returns true for the four handled menu ids and false for others. Each handled action
		// except delete finishes the mode at once, and finishing the mode runs
		// onDestroyActionMode, which clears the selection.
		@Override
		public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
			multichoicemode = false;
			int id = item.getItemId();
			// Each batch action sends every id in idlist as one JSON array field through a new
			// Signin, e.g. ids a and b give idlist=["a","b"]. The call index picks the server
			// call, and Signin.onPostExecute reloads the inbox on success.
			if (id == R.id.approve) {
				JSONArray ids = new JSONArray();
				for (int i = 0; i < idlist.size(); i++) {
					ids.put(idlist.get(i));
				}
				String postStr = "idlist=" + ids.toString();
				Log.e("", "post str" + postStr);
				Signin signin = new Signin();
				signin.setCallIndex(44);
				signin.execute(new String[] { postStr });
				mode.finish();
				return true;
			} else if (id == R.id.deleteitm) {
				// Delete asks first. Only Yes posts the ids, under the field name receiptIDs, and
				// ends the mode; No leaves the selection in place.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("Delete selected receipt(s), Are you sure?");
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						JSONArray ids = new JSONArray();
						for (int i = 0; i < idlist.size(); i++) {
							ids.put(idlist.get(i));
						}
						String postStr = "receiptIDs=" + ids.toString();
						Log.e("", "post str" + postStr);
						Signin signin = new Signin();
						signin.setCallIndex(47);
						signin.execute(new String[] { postStr });
						mode.finish();
					}
				});
				builder.setNegativeButton("No", null);
				builder.create().show();
				return true;
			} else if (id == R.id.reject) {
				JSONArray ids = new JSONArray();
				for (int i = 0; i < idlist.size(); i++) {
					ids.put(idlist.get(i));
				}
				String postStr = "idlist=" + ids.toString();
				Log.e("", "post str" + postStr);
				Signin signin = new Signin();
				signin.setCallIndex(45);
				signin.execute(new String[] { postStr });
				mode.finish();
				return true;
			} else if (id == R.id.sendforapproval) {
				// idlist is empty when none of the selected rows qualified; for roles other than
				// owner and user only rows whose status starts with "Review" add their id. The
				// toast then explains, and the mode finishes either way.
				if (idlist.size() > 0) {
					JSONArray ids = new JSONArray();
					for (int i = 0; i < idlist.size(); i++) {
						ids.put(idlist.get(i));
					}
					String postStr = "idlist=" + ids.toString();
					Log.e("", "post str" + postStr);
					Signin signin = new Signin();
					signin.setCallIndex(43);
					signin.execute(new String[] { postStr });
				} else {
					Toast.makeText(mContext,
							"Only receipts in Reviewed state can be sent for approval !!!",
							Toast.LENGTH_LONG).show();
				}
				mode.finish();
				return true;
			}
			return false;
		}

		// Clears both selection lists together with the count, so they stay in step, and redraws
		// to remove the highlight. It also shows the action bar that the long click hid. It does
		// nothing if the fragment is no longer attached.
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			if (isAdded()) {
				selectedCount = 0;
				selecteditems.clear();
				idlist.clear();
				mInboxAdaptor.notifyDataSetChanged();
				multichoicemode = false;
				((AppCompatActivity) getContext()).getSupportActionBar().show();
			}
		}

		// Counts up and retitles, e.g. a third selection shows "3 Selected". actionMode must
		// already be set, so startActionMode has to run before this; the long click listener keeps
		// that order.
		@Override
		public void selectItem() {
			selectedCount++;
			actionMode.setTitle(selectedCount + " Selected");
			mInboxAdaptor.notifyDataSetChanged();
		}

		// Counts down and retitles. At zero it finishes the mode, which runs onDestroyActionMode.
		// The row click listener only calls this when more than one row is selected, so that path
		// leaves at least one row.
		@Override
		public void deselectItem() {
			selectedCount--;
			if (selectedCount != 0) {
				actionMode.setTitle(selectedCount + " Selected");
				mInboxAdaptor.notifyDataSetChanged();
			} else {
				actionMode.finish();
			}
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}
	};

	/**
	 * Marks the new instance, so its first onCreateView builds the layout.
	 */
	public Inbox() {
		callOnCreate = true;
	}

	/**
	 * Returns the configuration orientation, compared elsewhere with 1 for portrait and 2 for
	 * landscape. When getResources throws, for example while the fragment is detached, it returns
	 * portrait.
	 */
	public int getOrientatinInt() {
		int orientatio;
		try {
			orientatio = getResources().getConfiguration().orientation;
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			orientatio = Configuration.ORIENTATION_PORTRAIT;
		}
		return orientatio;
	}

	public void hideEmpSpinner() {
		container.findViewById(R.id.empspilayout).setVisibility(View.GONE);
	}

	public void showEmpSpinner() {
		container.findViewById(R.id.empspilayout).setVisibility(View.VISIBLE);

	}

	/**
	 * For business owners, fills the employee spinner from the cached "callindex0" response. For
	 * other roles it hides the spinner row. If the cache is missing or has no "employees" array,
	 * the spinner gets an empty list and the error is printed.
	 */
	private void setSpinnerorNot() {
		Context mContext = this.mContext;
		settings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE); // 0 -
		// for
		// private
		// mode
		String roleNameStr = settings.getString("RoleName", "");
		empspinner = (Spinner) container.findViewById(R.id.empspinner);

		if (!roleNameStr.equals("") && roleNameStr.equals("BUSINESSOWNER")) {
			ArrayList<String> items = new ArrayList<String>();
			try {
				JSONObject from_res = new JSONObject(Global.readFile(
						"cache", "callindex0")).getJSONObject("response");
				if (from_res.has("employees")) {
					JSONArray employeers = from_res.getJSONArray("employees");

					// The order is fixed: "All Employees" first, then the signed-in user, then the
					// cached names; e.g. employees ["e1","e2"] give All Employees, the user, e1,
					// e2. Signin maps the first entry to call 39 and any other entry to call 42
					// with that name.
					items.add("All Employees");
					items.add(MainActivity.sUsername);

					for (int i = 0; i < employeers.length(); i++) {
						items.add(employeers.getString(i));
					}

				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getActivity(), R.layout.spinner_text, items);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Apply the adapter to the spinner
			firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
			empspinner.setAdapter(adapter);
			// Any selection reloads the first page without opening the list. The new selection
			// only takes effect because Signin.doInBackground reads it during that load.
			empspinner
			.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent,
						View controlView, int position, long id) {

					refreshInbox(false);

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		} else {
			hideEmpSpinner();
		}
	}

	/**
	 * On the first call, inflates the landscape inbox layout without a parent, stores it as the
	 * container, and runs createView. It then shows the list and camera button and hides the edit
	 * panel. Later calls skip all of that and return the same container. The analytics instance is
	 * fetched on every call.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (callOnCreate) {
			container = (ViewGroup) inflater.inflate(R.layout.inbox_land, null);
			this.container = container;
			mContext = container.getContext();
			createView();
			container.findViewById(R.id.expenseinfo).setVisibility(View.GONE);
			container.findViewById(R.id.searchlistlayout).setVisibility(
					View.VISIBLE);
			container.findViewById(R.id.fab).setVisibility(View.VISIBLE);

			((EditText) expenseinfo.findViewById(R.id.textView9))
			.setTag("ExpenseEdittotal");
			((EditText) expenseinfo.findViewById(R.id.textView8))
			.setTag("ExpenseEdittax");

			Context mContext = this.mContext;
			SharedPreferences settings = mContext.getSharedPreferences("Settings",
					0); // 0 - for private mode
			// Plans other than FREE, BUSINESSFREE, ACCOUNTANTFREE, BASIC and BUSINESSBASIC get a
			// total watcher that also involves the tax field and the ln_tax row. Those five plans
			// get the plain decimal watcher. The tax field gets the plain watcher on every plan.
			if (!settings.getString("planType", "FREE").equals("FREE")
					&& !settings.getString("planType", "FREE").equals(
							"BUSINESSFREE")
							&& !settings.getString("planType", "FREE").equals(
									"ACCOUNTANTFREE")
									&& !settings.getString("planType", "FREE").equals("BASIC")
									&& !settings.getString("planType", "FREE").equals(
											"BUSINESSBASIC")) // premium...
			{
				((EditText) expenseinfo.findViewById(R.id.textView9))
				.addTextChangedListener(new DecimalConverterWithTax(
						(EditText) container.findViewById(R.id.textView9),
						(EditText) container.findViewById(R.id.textView8),
						mContext, (LinearLayout) container
						.findViewById(R.id.ln_tax)));
			} else {
				((EditText) expenseinfo.findViewById(R.id.textView9))
				.addTextChangedListener(new DecimalMInusZeroTextWacher(
						(EditText) container.findViewById(R.id.textView9)));
			}
			((EditText) expenseinfo.findViewById(R.id.textView8))
			.addTextChangedListener(new DecimalMInusZeroTextWacher(
					(EditText) container.findViewById(R.id.textView8)));
			// Cleared so that returning to this fragment reuses the built container instead of
			// wiring the listeners a second time.
			callOnCreate = false;
		}
		try {
			firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		thisMonth = -1;
		return this.container;
	}

	/**
	 * The menu depends on goingtoEdit. Edit mode inflates the inbox menu and keeps its delete and
	 * save items in the inherited fields. Otherwise, Search and Refresh are added by title only,
	 * with no ids, so onOptionsItemSelected's switch lets them fall through to the parent.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
		if (goingtoEdit) {

			inflater.inflate(R.menu.menu_inbox, menu);

			delete = menu.findItem(R.id.delete);
			save_details = menu.findItem(R.id.save);

		} else {
			menu.add(getString(R.string.sidebar_search))
			.setIcon(R.drawable.mgf_glass)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			MenuItem menuItem = menu.add("Refresh");
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menuItem.setIcon(R.drawable.refresh);

		}

	}

	/**
	 * Menu delete and save forward to the on-screen views: delete clicks auto_fill, whose listener
	 * runs the delete confirmation, and save clicks the save button, so both entry points share
	 * one code path. A missing view or listener error is printed and ignored. Every item still
	 * reaches the parent handler.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();

		switch (id) {

		case R.id.delete: // auto filll in for this
		{
			try {
				View fill = getView().findViewById(R.id.auto_fill);
				fill.performClick();
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		break;

		case R.id.save: // this is the save button
		{

			try {
				View fill = getView().findViewById(R.id.save);
				fill.performClick();
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}

		}
		break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the first receipt when the list has rows and none is current. It shows the panel and
	 * the edit menu. Exceptions, for example from a list not yet built, are printed and ignored.
	 */
	public void showEditReceipt() {
		try {

			if (mReceiptList.size() > 0) {
				expenseinfo.setVisibility(View.VISIBLE);
				setHasOptionsMenu(true);
				if (mCurrentInboxItem == null) {

					// Header rows come before their receipts, so this skips them; e.g. [Today
					// header, r1, r2] stops at 1 and opens r1. If every row is a header, nothing
					// is opened.
					int i = 0;
					while ((i < mReceiptList.size())
							&& (mReceiptList.get(i).headername != null)) {
						i++;
					}

					if ((i < mReceiptList.size())
							&& (mReceiptList.get(i) != null)) {
						mInboxListView.performItemClick(mInboxListView, i,
								mInboxListView.getItemIdAtPosition(i));
					}
				}
			}
		} // try
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Moves a file into the pendingreceipts folder under the same name. It creates the target
	 * first, then renames onto it. The renameTo result is not checked, so the target path is
	 * returned whether or not the move happened; null is returned only if building the path
	 * throws.
	 */
	private File moveTo(File file) {
		File file2 = null;
		try {
			file2 = new File(Global.extStorageDirectory + "/"
					+ Global.APP_FOLDER + "/pendingreceipts/" + file.getName()
					+ "");
			file2.createNewFile();
			file.renameTo(file2);
		} catch (Throwable e) {
			ThrowableExtension.printStackTrace(e);
		}
		return file2;
	}

    /** The search text as a form value, with spaces as %20 so that no '+' stands for one. */
    private static String encodeSearchKey(String key) {
        // URLEncoder writes spaces as '+', so the replace turns "red pen" into "red+pen" and then
        // "red%20pen". This overload uses the platform default charset.
        return URLEncoder.encode(key).replace("+", "%20");
    }

    /**
     * Returns a stream over the cache file whose resolveClass accepts only classes under
     * java.lang., java.util. or this app's package, plus primitive arrays. The caller owns the
     * stream and must close it. If reading the stream header fails, the file is closed here and
     * the IOException is passed on.
     */
    static ObjectInputStream openInboxCache(File file) throws IOException {
        final FileInputStream in = new FileInputStream(file);
        try {
        return new ObjectInputStream(in) {
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                String element = name;
                // Array class names start with one '[' per dimension, e.g. "[[Ljava.util.Date;"
                // becomes "Ljava.util.Date;" after this loop.
                while (element.startsWith("[")) {
                    element = element.substring(1);
                }
                // An object array element is wrapped in L and ;, so "Ljava.util.Date;" gives
                // "java.util.Date". A one-letter remainder such as "I" from "[I" is a primitive
                // array and is resolved without the package check.
                if (element.startsWith("L") && element.endsWith(";")) {
                    element = element.substring(1, element.length() - 1);
                } else if (!element.equals(name) && element.length() == 1) {
                    return super.resolveClass(desc);
                }
                // Every other element name must start with one of these prefixes. For example,
                // java.io.File is refused, and readObject then throws InvalidClassException, which
                // both callers catch.
                if (!(element.startsWith("java.lang.") || element.startsWith("java.util.") || element.startsWith("com.melleria.numr.scanreceipt."))) {
                    throw new InvalidClassException(name, "Unexpected class in inbox cache");
                }
                return super.resolveClass(desc);
            }
        };
        } catch (IOException e) {
            // Nothing wraps the raw stream yet when the header read fails, so it is closed here
            // before the exception goes to the caller.
            in.close();
            throw e;
        }
    }

    /**
     * Wires the whole screen once per instance: bottom tab buttons, the static refresh callback,
     * the employee spinner, ads, currency, the restored or reloaded list and its listeners, the
     * camera menu, the save button and the first-run prompts. mContext and container must be set
     * first, as onCreateView does.
     */
    protected void createView() {
        this.container.findViewById(R.id.expenseinfo).getVisibility();
        this.inbox_button = (ImageView) this.container.findViewById(R.id.inbox_button);
        this.calender_button = (ImageView) this.container.findViewById(R.id.calender_button);
        this.gallery_button = (ImageView) this.container.findViewById(R.id.gallery_button);
        this.reject_receipts_button = (ImageView) this.container.findViewById(R.id.reject_receipts_button);
        SharedPreferences settings = this.mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String rolename = settings.getString("RoleName", "");
        // The rejected-receipts tab is shown only for "BUSINESSOWNER" or a role equal, ignoring
        // case, to the sidebar_employee string. Every other role, including none, gets the inbox
        // tab marked as selected.
        if (rolename.equals("") || !(rolename.equals("BUSINESSOWNER") || rolename.equalsIgnoreCase(getString(R.string.sidebar_employee)))) {
            this.reject_receipts_button.setVisibility(View.GONE);
            this.inbox_button.setImageDrawable(getResources().getDrawable(R.drawable.inbox_selected));
        } else {
            this.reject_receipts_button.setVisibility(View.VISIBLE);
        }
        this.calender_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentViewContainer.mngfarg.replaceFragment(-1);
            }
        });
        this.gallery_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentViewContainer.mngfarg.replaceFragment(-2);
            }
        });
        // Marks the inbox tab and clears rejectedcall, so the Inbox that replaces this one loads
        // the normal list. This instance also starts a list load (callIndex 5) with its current
        // paging window and redraws its adapter.
        this.inbox_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Inbox.this.inbox_button.setImageDrawable(Inbox.this.getResources().getDrawable(R.drawable.inbox_selected));
                Inbox.this.reject_receipts_button.setImageDrawable(Inbox.this.getResources().getDrawable(R.drawable.reject_receipts));
                FragmentViewContainer.rejectedcall = false;
                FragmentTransaction ft = Inbox.this.getFragmentManager().beginTransaction();
                Inbox.this.inbox = new Inbox();
                ft.replace(R.id.content_frame, Inbox.this.inbox);
                ft.commit();
                FragmentViewContainer.mngfarg.finishRefreshProgresh();
                String params = "startindex=" + Inbox.this.mStartIndex + "&endindex=" + Inbox.this.mEndIndex + "&userPID=" + MainActivity.sUserPID + "&gmtvalue=+0000&accounttype=" + FragmentViewContainer.accountTypeSelected.toString();
                Signin signin = Inbox.this.new Signin();
                signin.setCallIndex(5);
                signin.execute(new String[]{params});
                Inbox.this.mInboxAdaptor.notifyDataSetChanged();
                Inbox.this.inbox_button.setImageDrawable(Inbox.this.getResources().getDrawable(R.drawable.inbox_selected));
                Inbox.this.reject_receipts_button.setImageDrawable(Inbox.this.getResources().getDrawable(R.drawable.reject_receipts));
            }
        });
        // rejectedcall is set before the replacement Inbox is made, so its list loads use server
        // call 46 and its onPreExecute hides the employee spinner. This instance reloads only if
        // an earlier tab switch already set its inbox field.
        this.reject_receipts_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentViewContainer.rejectedcall = true;
                if (Inbox.this.inbox != null) {
                    Inbox.this.refreshInbox(true);
                }
                FragmentTransaction ft = Inbox.this.getFragmentManager().beginTransaction();
                Inbox.this.inbox = new Inbox();
                ft.replace(R.id.content_frame, Inbox.this.inbox);
                ft.commit();
                Inbox.this.inbox_button.setImageDrawable(Inbox.this.getResources().getDrawable(R.drawable.inbox_icon));
                Inbox.this.reject_receipts_button.setImageDrawable(Inbox.this.getResources().getDrawable(R.drawable.receipts_selected));
            }
        });
        // The callback other screens use to reach this screen. Each method works on this
        // instance's fields, so it is replaced whenever a new Inbox runs createView.
        refresh = new RefreshInbox() {
            // Can be called from any thread: the reload is posted to the UI thread. If
            // getActivity() is null because the fragment is detached, the resulting exception is
            // printed and nothing happens.
            public void refreshInboxContent() {
                try {
                    Inbox.this.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Inbox.bdashboardrefresh = true;
                            Inbox.this.refreshInbox(false);
                        }
                    });
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            // Reloads from local data after a change. It clears the image caches and collapse
            // state, then either reruns the server search or starts a first-page load whose
            // islocal flag makes Signin upload pending receipts and read the cached JSON. It does
            // nothing unless the fragment is attached.
            public void refreshInboxLocal() {
                if (Inbox.this.isAdded()) {
                    Inbox.bdashboardrefresh = true;
                    Global.isInboxContentChanged = false;
                    Global.deleteFiles();
                    Global.mBitmapHolder.clear();
                    Inbox.this.memoryCache.clear();
                    Inbox.this.shrinkMap = new HashMap();
                    Inbox.this.startDates = new ArrayList();
                    // In search mode the server search restarts at rows 0..20 with the same search
                    // key, and the method returns before any upgrade prompt.
                    if (Inbox.this.isSearchCall) {
                        try {
                            Inbox.this.getActivity().getWindow().setSoftInputMode(5);
                        } catch (Exception e2) {
                        }
                        Inbox.this.mTempReceiptList.clear();
                        Inbox.this.mInboxAdaptor.notifyDataSetChanged();
                        ((TextView) Inbox.this.mFooterView.findViewById(R.id.footer_textView)).setText(Inbox.this.getResources().getString(R.string.loading));
                        ((ProgressBar) Inbox.this.mFooterView.findViewById(R.id.progressBar1)).setVisibility(View.VISIBLE);
                        String params = "startindex=0&endindex=20&userPID=" + MainActivity.sUserPID + "&gmtvalue=" + TimeZone.getDefault().getDisplayName(false, 0) + "&searchKey=" + encodeSearchKey(Inbox.this.mSearchString) + "&accounttype=ALL";
                        Signin signin = Inbox.this.new Signin();
                        signin.setCallIndex(14);
                        signin.execute(new String[]{params});
                        return;
                    }
                    // Resets the paging window. The first-page flag makes Signin replace the list
                    // and rewrite both caches from the result.
                    Inbox.this.mStartIndex = 0;
                    Inbox.this.mEndIndex = 59;
                    final String params2 = "startindex=" + Inbox.this.mStartIndex + "&endindex=" + Inbox.this.mEndIndex + "&userPID=" + MainActivity.sUserPID + "&gmtvalue=+0530&accounttype=" + FragmentViewContainer.accountTypeSelected.toString();
                    // If starting the task throws, the same request is tried once more 1000 ms
                    // later on a Handler, and it is still skipped if a load started in the
                    // meantime.
                    try {
                        Inbox.this.getActivity();
                        if (!Inbox.this.loadinpoxprogress) {
                            Signin signin2 = Inbox.this.new Signin();
                            signin2.islocal = true;
                            signin2.isFirst20Items = true;
                            signin2.setCallIndex(5);
                            signin2.execute(new String[]{params2});
                        }
                    } catch (Exception e3) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (!Inbox.this.loadinpoxprogress) {
                                    Signin signin = Inbox.this.new Signin();
                                    signin.islocal = true;
                                    signin.isFirst20Items = true;
                                    signin.setCallIndex(5);
                                    signin.execute(new String[]{params2});
                                }
                            }
                        }, 1000);
                    }
                    // Shown after a scan when ScanExpenseNew.UpgradeScanexpense is set. Both
                    // buttons clear the flag so the prompt appears once. Yes opens the upgrade
                    // dialog only for the USER, BUSINESSOWNER and ACCOUNTANT roles.
                    if (ScanExpenseNew.UpgradeScanexpense) {
                        final AlertDialog.Builder upgradedialog = new AlertDialog.Builder(Inbox.this.mContext);
                        upgradedialog.setTitle("Upgrade");
                        upgradedialog.setMessage("Do you want to upgrade to a different plan?");
                        upgradedialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                String planType = Inbox.this.settings.getString("planType", "FREE");
                                String roleName = Inbox.this.settings.getString("RoleName", "");
                                if (roleName.equals("USER")) {
                                    Global.showUpgradeDialog(Inbox.this.mContext, planType, "");
                                } else if (roleName.equals("BUSINESSOWNER")) {
                                    Global.showUpgradeDialog(Inbox.this.mContext, planType, "");
                                } else if (roleName.equals("ACCOUNTANT")) {
                                    Global.showUpgradeDialog(Inbox.this.mContext, planType, "");
                                }
                                ScanExpenseNew.UpgradeScanexpense = false;
                            }
                        });
                        upgradedialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ScanExpenseNew.UpgradeScanexpense = false;
                                dialog.cancel();
                            }
                        });
                        upgradedialog.create().show();
                    }
                }
            }

            // Opens the rating dialog on the UI thread only when inboxappRating is true, no rating
            // dialog is open, and the RatingAlert setting is false. The text includes
            // numberofReceipts. Either button reports the choice to the server with ServerCall
            // index 34.
            public void showAppRatingAlert() {
                try {
                    Inbox.this.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (Inbox.inboxappRating.equals("TRUE") || Inbox.inboxappRating.equals("true")) {
                                if (!Inbox.isopenrating) {
                                    Inbox.this.settings = Inbox.this.mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                                    if (!Inbox.this.settings.getBoolean("RatingAlert", false)) {
                                        Inbox.isopenrating = true;
                                        LayoutInflater li = (LayoutInflater) Inbox.this.mContext.getSystemService("layout_inflater");
                                        View promptsView = li.inflate(R.layout.donotshowaleart, null);
                                        final CheckBox donot = (CheckBox) promptsView.findViewById(R.id.option);
                                        final TextView donotTV = (TextView) promptsView.findViewById(R.id.message);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(Inbox.this.mContext);
                                        donotTV.setText("You have " + Inbox.numberofReceipts + " receipts stored successfully!! Do we deserve a 5 star rating?");
                                        // The checkbox writes RatingAlert as soon as it changes,
                                        // so ticking it stops later prompts even if the dialog is
                                        // then dismissed without a button.
                                        donot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                                SharedPreferences.Editor editor = Inbox.this.settings.edit();
                                                editor.putBoolean("RatingAlert", b);
                                                editor.commit();
                                            }
                                        });
                                        builder.setView(promptsView);
                                        // Yes opens the store page for the installed package,
                                        // reports Rated=TRUE, and sets isinboxclickingappReated.
                                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Inbox.isopenrating = false;
                                                String packageName = "com.melleria.numr.scanreceipt";
                                                PackageInfo packageInfo = null;
                                                try {
                                                    packageInfo = Inbox.this.mContext.getPackageManager().getPackageInfo(Inbox.this.mContext.getPackageName(), 0);
                                                } catch (PackageManager.NameNotFoundException e) {
                                                    ThrowableExtension.printStackTrace(e);
                                                }
                                                // Falls back to the fixed package name when the
                                                // package manager lookup fails.
                                                if (packageInfo != null) {
                                                    packageName = packageInfo.packageName;
                                                }
                                                Intent intent = new Intent("android.intent.action.VIEW");
                                                intent.setData(Uri.parse("market://details?id=" + packageName));
                                                intent.addFlags(1074266112);
                                                Inbox.this.startActivity(intent);
                                                Inbox.isinboxclickingappReated = true;
                                                String params = "userPID=" + MainActivity.sUserPID + "&Rated=TRUE";
                                                ReceiptDetail.ServerCall call = Inbox.this.new ServerCall();
                                                call.setCallIndex(34, Inbox.this.mContext);
                                                call.execute(new String[]{params});
                                            }
                                        }).setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Inbox.isopenrating = false;
                                                String params = "userPID=" + MainActivity.sUserPID + "&Rated=FALSE";
                                                ReceiptDetail.ServerCall call = Inbox.this.new ServerCall();
                                                call.setCallIndex(34, Inbox.this.mContext);
                                                call.execute(new String[]{params});
                                            }
                                        });
                                        builder.create().show();
                                    }
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            // Fills the edit panel from the given item, as a row click does, but it deletes with
            // deleteIndex -1, so a successful delete reloads the whole inbox. Zero amounts become
            // "0.00" hints, and the thumbnail has no document or PDF icon case. An exception at
            // any step ends the method with no message, leaving later fields as they were.
            public void openReceiptEditpage(final InboxItem inboxitem) {
                try {
                    // The panel replaces the list and the camera menu on small screens and in
                    // portrait. In large landscape the list stays next to the panel.
                    if ((Inbox.this.displayHeight > 320 && Inbox.this.getOrientatinInt() == 1) || Inbox.this.displayHeight <= 320) {
                        Inbox.this.expenseinfo.setVisibility(View.VISIBLE);
                        Inbox.this.container.findViewById(R.id.searchlistlayout).setVisibility(View.GONE);
                        Inbox.this.container.findViewById(R.id.fab).setVisibility(View.GONE);
                        Inbox.this.container.findViewById(R.id.fab_scanexpense_beta).setVisibility(View.GONE);
                        Inbox.this.container.findViewById(R.id.fab_scan_expense).setVisibility(View.GONE);
                        Inbox.this.container.findViewById(R.id.txt_scan_expense).setVisibility(View.GONE);
                        Inbox.this.container.findViewById(R.id.txt_scan_expense_beta).setVisibility(View.GONE);
                        FloatingActionButton fab = (FloatingActionButton) Inbox.this.container.findViewById(R.id.fab);
                        Inbox.this.container.findViewById(R.id.shadowView).setVisibility(View.GONE);
                    }
                    Inbox.this.container.findViewById(R.id.auto_fill).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            Bundle bund = new Bundle();
                            bund.putString("Numr_Exp_Edit_Delete", "Numr_Exp_Edit_Delete");
                            Inbox.this.firebaseAnalytics.logEvent("NumA_Exp_Edit_Delete", bund);
                            String roleName = Inbox.this.mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("RoleName", "");
                            // Roles other than EMPLOYEE may always delete. An employee may delete
                            // only while the status is "Create" or starts with "Review"; otherwise
                            // a notice is shown instead.
                            if (!roleName.equals("EMPLOYEE") || (roleName.equals("EMPLOYEE") && (Inbox.this.mCurrentInboxItem.receiptStatus.equals("Create") || Inbox.this.mCurrentInboxItem.receiptStatus.startsWith("Review")))) {
                                new AlertDialog.Builder(Inbox.this.mContext).setMessage((CharSequence) "Delete  Receipt, Are You Sure?").setPositiveButton((CharSequence) "Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        String params = "receiptID=" + inboxitem.id;
                                        Signin signin = Inbox.this.new Signin();
                                        signin.setCallIndex(10);
                                        signin.deleteIndex(-1);
                                        signin.execute(new String[]{params});
                                    }
                                }).setNegativeButton((CharSequence) "No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create().show();
                            } else {
                                new AlertDialog.Builder(Inbox.this.mContext).setMessage((CharSequence) "Receipt delete is allowed only on Create/Review states.").setPositiveButton((CharSequence) "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create().show();
                            }
                        }
                    });
                    // The item becomes current before setStatusChangeAlert and the category
                    // getters below run, because all of them read mCurrentInboxItem.
                    Inbox.this.mCurrentInboxItem = inboxitem;
                    Inbox.this.setStatusChangeAlert(Inbox.this.mContext);
                    ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView3)).setText(Inbox.this.mCurrentInboxItem.notes);
                    // These three texts are generated notes, so the notes field is cleared to
                    // leave it empty for the user.
                    if (Inbox.this.mCurrentInboxItem.notes.equals("Uploaded from Mobile") || Inbox.this.mCurrentInboxItem.notes.equals("Uploaded by Bulk Add") || Inbox.this.mCurrentInboxItem.notes.equals("eReceipt from Autoupload")) {
                        ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView3)).setText("");
                    }
                    ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView8)).setText("");
                    ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView9)).setText("");
                    // A value of exactly "0.00" is shown as a hint, so the field stays empty for
                    // typing. Any other text, including "0", is shown formatted as the field
                    // value.
                    if (Inbox.this.mCurrentInboxItem.tax.equals("0.00")) {
                        ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView8)).setHint(Inbox.this.mCurrentInboxItem.tax);
                    } else {
                        ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView8)).setText(Global.formatDouble(Inbox.this.mCurrentInboxItem.tax));
                    }
                    if (Inbox.this.mCurrentInboxItem.total.equals("0.00")) {
                        ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView9)).setHint(Inbox.this.mCurrentInboxItem.total);
                    } else {
                        ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView9)).setText(Global.formatDouble(Inbox.this.mCurrentInboxItem.total));
                    }
                    // null, "null" or an empty value shows the hint "Recurring (None)" with empty
                    // text. "None" shows that same phrase as text. Anything else is shown as
                    // stored.
                    if (Inbox.this.mCurrentInboxItem.expenseRecurring == null || Inbox.this.mCurrentInboxItem.expenseRecurring.equalsIgnoreCase("null") || Inbox.this.mCurrentInboxItem.expenseRecurring.equalsIgnoreCase("")) {
                        ((TextView) Inbox.this.container.findViewById(R.id.txt_recurring)).setHint("Recurring (None)");
                        ((TextView) Inbox.this.container.findViewById(R.id.txt_recurring)).setText("");
                    } else if (Inbox.this.mCurrentInboxItem.expenseRecurring.equalsIgnoreCase("None")) {
                        ((TextView) Inbox.this.container.findViewById(R.id.txt_recurring)).setText("Recurring (None)");
                    } else {
                        ((TextView) Inbox.this.container.findViewById(R.id.txt_recurring)).setText(Inbox.this.mCurrentInboxItem.expenseRecurring);
                    }
                    // A bank transaction keeps its imported total and payment data. The editable
                    // total is hidden behind a read-only copy, and the payment and status controls
                    // are disabled. Taps on them show a toast that explains why.
                    if (Inbox.this.mCurrentInboxItem.isBankTransaction) {
                        final EditText tot = (EditText) Inbox.this.expenseinfo.findViewById(R.id.textView9);
                        final TextView ontv = (TextView) Inbox.this.expenseinfo.findViewById(R.id.txtTotal);
                        TextView paymenttype = (TextView) Inbox.this.expenseinfo.findViewById(R.id.paymenttype);
                        final LinearLayout status_mode = (LinearLayout) Inbox.this.expenseinfo.findViewById(R.id.payment_button);
                        LinearLayout payment_button = (LinearLayout) Inbox.this.expenseinfo.findViewById(R.id.paymentmethod);
                        ((TextView) Inbox.this.container.findViewById(R.id.status_value)).setEnabled(false);
                        status_mode.setEnabled(false);
                        tot.setVisibility(View.GONE);
                        ontv.setVisibility(View.VISIBLE);
                        ontv.setText(tot.getText());
                        ontv.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (tot.getVisibility() == 8) {
                                    Toast.makeText(Inbox.this.mContext, "This field is disabled as total received from bank and can't be changed.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        payment_button.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (!status_mode.isEnabled()) {
                                    Toast.makeText(Inbox.this.mContext, "This field is disabled as expense imported from bank and can't be changed.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        paymenttype.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (!status_mode.isEnabled()) {
                                    Toast.makeText(Inbox.this.mContext, "This field is disabled as expense imported from bank and can't be changed.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    } else {
                        ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView9)).setVisibility(View.VISIBLE);
                        ((TextView) Inbox.this.expenseinfo.findViewById(R.id.txtTotal)).setVisibility(View.GONE);
                        ((LinearLayout) Inbox.this.expenseinfo.findViewById(R.id.payment_button)).setEnabled(true);
                        ((TextView) Inbox.this.container.findViewById(R.id.status_value)).setEnabled(true);
                    }
                    ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView2)).setText(Inbox.this.mCurrentInboxItem.retailer);
                    // An empty or "null" category falls back to the resource defaults for name, id
                    // and URL.
                    if (Inbox.this.getCategory().equals("") || Inbox.this.getCategory().equals("null") || Inbox.this.getCategory() == null) {
                        ((TextView) Inbox.this.expenseinfo.findViewById(R.id.category)).setText(Inbox.this.getResources().getString(R.string.category_name));
                        ((TextView) Inbox.this.expenseinfo.findViewById(R.id.categoryid)).setText(Inbox.this.getResources().getString(R.string.category_id));
                        ((TextView) Inbox.this.expenseinfo.findViewById(R.id.categoryURL)).setText(Inbox.this.getResources().getString(R.string.category_url));
                    } else {
                        ((TextView) Inbox.this.expenseinfo.findViewById(R.id.category)).setText(Inbox.this.getCategory());
                        ((TextView) Inbox.this.expenseinfo.findViewById(R.id.categoryid)).setText(Inbox.this.getCategoryID());
                        ((TextView) Inbox.this.expenseinfo.findViewById(R.id.categoryURL)).setText(Inbox.this.getCategoryURL());
                    }
                    ((TextView) Inbox.this.expenseinfo.findViewById(R.id.paymenttype)).setText(Inbox.this.mContext.getResources().getString(R.string.paymode_name));
                    ((TextView) Inbox.this.expenseinfo.findViewById(R.id.paymenttype_ID)).setText(Inbox.this.mContext.getResources().getString(R.string.paymode_id));
                    ((TextView) Inbox.this.expenseinfo.findViewById(R.id.account)).setText(Inbox.this.mCurrentInboxItem.accounttype);
                    ((TextView) Inbox.this.expenseinfo.findViewById(R.id.currency)).setText(Inbox.this.mCurrentInboxItem.currency);
                    ((TextView) Inbox.this.expenseinfo.findViewById(R.id.paymenttype)).setText(Inbox.this.mCurrentInboxItem.paymentmode);
                    // Global.updateValues fills the lookup tables first when either is missing,
                    // because payModeTypeID is read on the next statement.
                    if (Global.payModeTypeID == null || Global.accTypes == null) {
                        Global.updateValues();
                    }
                    ((TextView) Inbox.this.expenseinfo.findViewById(R.id.paymenttype_ID)).setText(Global.payModeTypeID.get(Inbox.this.mCurrentInboxItem.paymentmode));
                    new SimpleDateFormat("dd-MMM-yyyy", Locale.US).setTimeZone(TimeZone.getDefault());
                    Inbox.this.sdf = new SimpleDateFormat("MMM dd yyyy", Locale.US);
                    Inbox.this.d = Inbox.this.sdf.format(Inbox.this.mCurrentInboxItem.date);
                    Inbox.this.calendar = Calendar.getInstance();
                    Inbox.this.calendar.setTime(Inbox.this.mCurrentInboxItem.date);
                    // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes
                    // the array; a Wednesday (4) gives "Wed".
                    String[] days = new String[]{"Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat"};
                    Inbox.this.day = days[Inbox.this.calendar.get(7) - 1];
                    ((TextView) Inbox.this.container.findViewById(R.id.monthname)).setText(Inbox.this.day + ", " + Inbox.this.d);
                    ((TextView) Inbox.this.expenseinfo.findViewById(R.id.date)).setText(Inbox.this.sdf.format(Inbox.this.mCurrentInboxItem.date));
                    // The image tap opens FullScreenImage. It passes receiptImagePath when that is
                    // non-empty and the receipt URL otherwise. A URL that is empty or contains
                    // "null" gets no listener.
                    final String receiptUrl = Inbox.this.mCurrentInboxItem.receiptUrl.trim();
                    if (receiptUrl == null || receiptUrl.contains("null") || receiptUrl.equals("")) {
                        Inbox.this.expenseinfo.findViewById(R.id.imageView5).setOnClickListener(null);
                    } else {
                        Inbox.this.expenseinfo.findViewById(R.id.imageView5).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent fullscreenimage2 = new Intent(Inbox.this.mContext, FullScreenImage.class);
                                if (Inbox.this.receiptImagePath == null || Inbox.this.receiptImagePath.equals("")) {
                                    fullscreenimage2.putExtra("receiptUrl", receiptUrl);
                                } else {
                                    fullscreenimage2.putExtra("receiptImagePath", Inbox.this.receiptImagePath);
                                }
                                Inbox.this.startActivity(fullscreenimage2);
                            }
                        });
                    }
                    // Lookup order for the thumbnail: an existing local path from
                    // getReceiptThumbUrl, then the full image in the "Receipts" store, then the
                    // "Thumnail" store, then the placeholder. If decoding the full image runs out
                    // of memory, the thumbnail store is used instead.
                    String thumburl = Inbox.this.mCurrentInboxItem.thumbURL.trim();
                    if (thumburl.equals("")) {
                        ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setBackgroundColor(Inbox.this.getResources().getColor(R.color.incbg));
                    } else {
                        String thumburl1 = Inbox.getReceiptThumbUrl(thumburl);
                        if (new File(thumburl1).exists()) {
                            ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setImageBitmap(BitmapFactory.decodeFile(thumburl1));
                        } else if (Global.chkFileAvailability(thumburl, "Receipts") != null) {
                            try {
                                Global.mBitmapHolder.put(thumburl, Global.chkFileAvailability(thumburl, "Receipts"));
                                ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setImageBitmap(BitmapFactory.decodeFile(Global.mBitmapHolder.get(thumburl)));
                            } catch (OutOfMemoryError localOutOfMemoryError) {
                                ThrowableExtension.printStackTrace(localOutOfMemoryError);
                                Global.mBitmapHolder.put(thumburl1, Global.chkFileAvailability(thumburl1, "Thumnail"));
                                ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setImageBitmap(BitmapFactory.decodeFile(Global.mBitmapHolder.get(thumburl1)));
                            }
                        } else if (Global.chkFileAvailability(thumburl1, "Thumnail") != null) {
                            Global.mBitmapHolder.put(thumburl1, Global.chkFileAvailability(thumburl1, "Thumnail"));
                            ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setVisibility(View.VISIBLE);
                            ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setImageBitmap(BitmapFactory.decodeFile(Global.mBitmapHolder.get(thumburl1)));
                        } else {
                            ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setImageDrawable(Inbox.this.getResources().getDrawable(R.drawable.receipt));
                        }
                    }
                    // The stored total seeds this.total, which the save button compares with the
                    // item table. The inherited setup calls that follow rebuild the item table and
                    // the panel pickers for this receipt.
                    Inbox.this.total = Global.getDouble(Inbox.this.mCurrentInboxItem.total);
                    Inbox.this.setOnclickForMoreLess();
                    Inbox.this.createReceiptItemTable(2);
                    Inbox.this.createReceiptItemTable(0);
                    Inbox.this.showAccountAlert(Inbox.this.mContext);
                    Inbox.this.showCurrencyAlert(Inbox.this.mContext);
                    Inbox.this.setDateTimePickerAlert(Inbox.this.mContext);
                    Inbox.this.setPaymentMethodAlert(Inbox.this.mContext);
                    Inbox.this.setAutoUploadlert(Inbox.this.mContext);
                    // With goingtoEdit set, the menu rebuild requested next inflates the edit menu
                    // with delete and save.
                    Inbox.this.goingtoEdit = true;
                    Inbox.this.setHasOptionsMenu(true);
                } catch (Exception e) {
                }
            }

            public void notifyInboxDataChanged() {
                Inbox.this.mInboxAdaptor.notifyDataSetChanged();
            }
        };
        // Tapping the status icon opens the employee spinner.
        this.container.findViewById(R.id.status_icon).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Inbox.this.empspinner.performClick();
            }
        });
        // Must run before the ad check below, because it assigns the settings field that the check
        // reads.
        setSpinnerorNot();
        // New instances start on the first page and with the first row as itemPos.
        this.mStartIndex = 0;
        this.mEndIndex = 59;
        itemPos = 0;
        // expenseinfo must be looked up before the listeners below use it; onCreateView also reads
        // it after this method returns.
        this.expenseinfo = this.container.findViewById(R.id.expenseinfo);
        ((ImageView) this.expenseinfo.findViewById(R.id.return_back)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentViewContainer.mngfarg.replaceFragment(1);
            }
        });
        ImageView ReceiptImage = (ImageView) this.expenseinfo.findViewById(R.id.imageView5);
        LinearLayout addreceiptimage = (LinearLayout) this.container.findViewById(R.id.add_receipt_image);
        LinearLayout imagedisplay = (LinearLayout) this.container.findViewById(R.id.image_display);
        if (ReceiptImage.getResources() != null) {
            addreceiptimage.setVisibility(View.GONE);
            imagedisplay.setVisibility(View.VISIBLE);
        } else {
            addreceiptimage.setVisibility(View.VISIBLE);
            imagedisplay.setVisibility(View.GONE);
        }
        // Toggles the extra panel rows by the link's text: "More Options" shows them and switches
        // to "Less Options", and the reverse hides them.
        final TextView more_option = (TextView) this.expenseinfo.findViewById(R.id.more_option);
        more_option.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LinearLayout linear_option = (LinearLayout) Inbox.this.expenseinfo.findViewById(R.id.linear_option);
                if (more_option.getText().equals("More Options")) {
                    linear_option.setVisibility(View.VISIBLE);
                    more_option.setText("Less Options");
                } else if (more_option.getText().equals("Less Options")) {
                    linear_option.setVisibility(View.GONE);
                    more_option.setText("More Options");
                }
            }
        });
        // The "plususeradvertisements" setting hides the ad view. Otherwise the ad library is set
        // up with logging and testing from the amazon_testing flag, and an
        // IllegalArgumentException from the key or the load is logged, not thrown.
        if (this.settings.getBoolean("plususeradvertisements", false)) {
            this.container.findViewById(R.id.ad_view).setVisibility(View.GONE);
        } else {
            boolean isTesting = this.mContext.getResources().getBoolean(R.bool.amazon_testing);
            AdRegistration.enableLogging(isTesting);
            AdRegistration.enableTesting(isTesting);
            AdLayout adview = (AdLayout) this.container.findViewById(R.id.ad_view);
            adview.setListener(new SampleAdListener());
            try {
                AdRegistration.setAppKey(this.mContext.getResources().getString(R.string.amazon_ad_key));
                adview.loadAd();
            } catch (IllegalArgumentException e) {
                Log.e("Inbox-ADs", "IllegalArgumentException thrown: " + e.toString());
            }
        }
        // Arrays.binarySearch needs Global.mCurrencyNames sorted. If the name is not found, the
        // "$" default symbol stays.
        this.currencyname = this.settings.getString("Default Currency", "USD");
        if (Arrays.binarySearch(Global.mCurrencyNames, this.currencyname) >= 0) {
            this.currencysymbal = Global.getCurrencySymbol(this.currencyname);
        }
        // The shared date formatter shows local time. The retry path in getView switches it to GMT
        // briefly and back.
        this.dfDate.setTimeZone(TimeZone.getDefault());
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Large landscape hides the panel as INVISIBLE, so its space stays in the layout for
        // showEditReceipt. Portrait and small screens hide it as GONE, and small screens also
        // switch the menu to edit mode.
        this.displayHeight = dm.heightPixels;
        if (this.displayHeight > 320) {
            if (getOrientatinInt() == 2) {
                this.expenseinfo.setVisibility(View.INVISIBLE);
            } else {
                this.expenseinfo.setVisibility(View.GONE);
            }
        } else {
            this.expenseinfo.setVisibility(View.GONE);
            this.goingtoEdit = true;
            setHasOptionsMenu(true);
        }
        this.mTempReceiptList = new ArrayList();
        this.mReceiptList = new ArrayList();
        boolean restoringObjectCache = true;
        // a receipt saved since (isInboxContentChanged) makes the cached list stale: load it from the server
        if (Global.isInboxContentChanged || !FragmentViewContainer.accountTypeSelected.toString().equals("[ALL]")) {
            // The object cache is written only for the "[ALL]" account type, so a narrower account
            // filter also loads from the server here.
            refreshInbox(true);
        } else {
            // Restore the inbox list cached on storage, with the receipts still waiting for upload on top
            ObjectInputStream inObjectStream = null;
            try {
                File directory = new File(Global.extStorageDirectory + "/" + Global.APP_FOLDER + "/");
                directory.mkdirs();
                // The restore goes through openInboxCache, so the file can only produce the
                // allowed classes.
                inObjectStream = openInboxCache(new File(directory, "InboxObjCache.ser"));
                if (!this.isSearchCall) {
                    // Pending uploads are inserted at index 0 one by one, so they end up above the
                    // cached rows in reverse order; e.g. pending [p1, p2] gives [p2, p1, cached
                    // rows]. headers are added afterwards.
                    this.mTempReceiptList = (ArrayList) inObjectStream.readObject();
                    JSONArray dummyReceiptArray = Global.getInstance().addReceiptToUpload(new JSONArray());
                    int k = 0;
                    while (k < dummyReceiptArray.length()) {
                        this.mTempReceiptList.add(0, Global.getInboxItem(dummyReceiptArray.getJSONObject(k)));
                        k++;
                    }
                    this.mReceiptList = addHeader(true, this.mTempReceiptList);
                    // An empty cached list throws here. The catch below then marks the restore as
                    // failed, so the list is loaded from the server instead.
                    this.lastDate = this.mTempReceiptList.get(this.mTempReceiptList.size() - 1).date;
                } else {
                    // In search mode the cached rows are filtered to receipts, dropping header
                    // rows, and no headers are built here.
                    ArrayList<InboxItem> tempTemplist = (ArrayList) inObjectStream.readObject();
                    if (tempTemplist.size() > 0) {
                        for (int i = 0; i < tempTemplist.size(); i++) {
                            if (tempTemplist.get(i).headername == null) {
                                this.mTempReceiptList.add(tempTemplist.get(i));
                            }
                        }
                        this.lastDate = this.mTempReceiptList.get(this.mTempReceiptList.size() - 1).date;
                    }
                }
                inObjectStream.close();
                // -1 in both bounds marks a list that came from the cache, so the first footer
                // click reloads from the start instead of paging.
                this.mStartIndex = -1;
                this.mEndIndex = -1;
            } catch (Exception e2) {
                ThrowableExtension.printStackTrace(e2);
                restoringObjectCache = false;
                if (inObjectStream != null) {
                    try {
                        inObjectStream.close();
                    } catch (IOException e3) {
                        ThrowableExtension.printStackTrace(e3);
                    }
                }
            }
        }
        this.mReceiptList.size();
        this.mInboxAdaptor = new InboxAdaptor(this.mContext);
        this.mInboxListView = (ListView) this.container.findViewById(R.id.listView1);
        this.mFooterView = ((LayoutInflater) this.mContext.getSystemService("layout_inflater")).inflate(R.layout.footer_layout, null, false);
        if (this.isSearchCall) {
            ((TextView) this.mFooterView.findViewById(R.id.footer_textView)).setText(this.mContext.getResources().getString(R.string.searching_server));
            ((ProgressBar) this.mFooterView.findViewById(R.id.progressBar1)).setVisibility(View.GONE);
        } else {
            ((TextView) this.mFooterView.findViewById(R.id.footer_textView)).setText(this.mContext.getResources().getString(R.string.txt_clickto_loadmore));
            ((ProgressBar) this.mFooterView.findViewById(R.id.progressBar1)).setVisibility(View.GONE);
        }
        // The footer is added before setAdapter, which older platform versions require for footers
        // to appear.
        this.mInboxListView.addFooterView(this.mFooterView);
        this.mInboxListView.setAdapter(this.mInboxAdaptor);
        // The footer is taken off again when the list must come from the server or a search, so it
        // only shows for a restored list.
        if (!restoringObjectCache || this.isSearchCall) {
            this.mInboxListView.removeFooterView(this.mFooterView);
        }
        // A restored list is shown straight away. Otherwise a first-page load starts; refreshInbox
        // was already called above when the cache was skipped.
        if (restoringObjectCache) {
            showInbox();
        } else {
            refreshInbox(true);
        }
        this.multichmlis = new AbsListView.MultiChoiceModeListener() {
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                mode.setTitle(Inbox.this.mInboxListView.getCheckedItemCount() + " Selected");
            }

            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.action_mode_emp, menu);
                return true;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                Inbox.this.multichoicemode = true;
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
                Inbox.this.multichoicemode = false;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        };
        ((FloatingActionButton) this.container.findViewById(R.id.fab)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Inbox.isFloatingButton = true;
                FragmentViewContainer.Receipt_to_scan_upload = false;
                try {
                    Bundle bundles = new Bundle();
                    bundles.putString("NumA_Inbox_Camera", "NumA_Inbox_Camera");
                    Inbox.this.firebaseAnalytics.logEvent("NumA_Inbox_Camera", bundles);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                if (Inbox.this.isFABOpen.booleanValue()) {
                    Inbox.this.closeFABMenu();
                } else {
                    Inbox.this.showFABMenu();
                }
            }
        });
        // The label and its button start the same camera screen and close the menu.
        this.container.findViewById(R.id.txt_scan_expense).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FragmentViewContainer.mngfarg.oldcamera();
                Inbox.this.closeFABMenu();
            }
        });
        this.container.findViewById(R.id.fab_scan_expense).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FragmentViewContainer.mngfarg.oldcamera();
                Inbox.this.closeFABMenu();
            }
        });
        this.container.findViewById(R.id.txt_scan_expense_beta).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Without the camera permission, it requests the permission with request code 100
                // and returns. The scan screen opens only on a later tap once access has been
                // granted.
                if (ActivityCompat.checkSelfPermission((Activity) Inbox.this.mContext, "android.permission.CAMERA") != 0) {
                    ActivityCompat.requestPermissions((Activity) Inbox.this.mContext, new String[]{"android.permission.CAMERA"}, 100);
                    Inbox.this.requestCameraPermission();
                    return;
                }
                ((FragmentViewContainer) Inbox.this.mContext).ScanExpenseBeta("Scan_expense");
                Inbox.this.closeFABMenu();
            }
        });
        this.container.findViewById(R.id.fab_scanexpense_beta).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ActivityCompat.checkSelfPermission((Activity) Inbox.this.mContext, "android.permission.CAMERA") != 0) {
                    ActivityCompat.requestPermissions((Activity) Inbox.this.mContext, new String[]{"android.permission.CAMERA"}, 100);
                    Inbox.this.requestCameraPermission();
                    return;
                }
                ((FragmentViewContainer) Inbox.this.mContext).ScanExpenseBeta("Scan_expense");
                Inbox.this.closeFABMenu();
            }
        });
        // Long press starts batch selection on a receipt row.
        this.mInboxListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long arg3) {
                // Footer rows, header rows and presses during an active selection are ignored and
                // left to the default handling.
                if (Inbox.this.mReceiptList.size() <= position || Inbox.this.mReceiptList.get(position).headername != null || Inbox.this.multichoicemode) {
                    return false;
                }
                String rolename = Inbox.this.settings.getString("RoleName", "");
                // A business owner cannot select an approved receipt imported from a bank; a toast
                // explains, and the press is consumed.
                if (rolename.equals("BUSINESSOWNER")) {
                    if (Inbox.this.mReceiptList.get(position).receiptStatus.equalsIgnoreCase("Approved") && Inbox.this.mReceiptList.get(position).isBankTransaction) {
                        Toast.makeText(Inbox.this.mContext, "This receipt is disabled as expense imported from bank and can't be rejected.", Toast.LENGTH_LONG).show();
                        return true;
                    }
                }
                // startActionMode has to run before selectItem, because selectItem titles the mode
                // that onCreateActionMode stores. The action bar is hidden until the mode ends.
                Inbox.this.mInboxListView.setItemChecked(position, true);
                ((AppCompatActivity) Inbox.this.getContext()).getSupportActionBar().hide();
                Inbox.this.multichoicemode = true;
                Inbox.this.getActivity().startActionMode(Inbox.this.mActionModeCallback);
                // Owners and users get every selected id. Other roles get an id only when its
                // status starts with "Review", so only those rows are sent with the batch actions.
                if (!Inbox.this.selecteditems.contains(new Integer(position))) {
                    Inbox.this.selecteditems.add(new Integer(position));
                    Inbox.this.mActionModeCallback.selectItem();
                    Inbox.this.settings = Inbox.this.mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                    if (!rolename.equals("") && (rolename.equals("BUSINESSOWNER") || rolename.equals("USER"))) {
                        Inbox.this.idlist.add(Inbox.this.mReceiptList.get(position).id);
                    } else if (Inbox.this.mReceiptList.get(position).receiptStatus.startsWith("Review")) {
                        Inbox.this.idlist.add(Inbox.this.mReceiptList.get(position).id);
                    }
                }
                return false;
            }
        });
        // Handles four cases in order: the footer row, a toggle during batch selection, a header
        // row (collapse or expand), and opening a receipt in the edit panel.
        this.mInboxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
                Log.e("", "on item of inbox called");
                ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView9)).setTag("ExpenseEdittotal");
                ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView8)).setTag("ExpenseEdittax");
                Inbox.itemPos = position;
                // Positions at or past the list size are the footer. It either searches further on
                // the server or loads the next page, showing the loading state first.
                if (Inbox.this.mReceiptList.size() <= position) {
                    // The footer row was clicked: search further on the server or load more items
                    if (Inbox.this.isSearchCall) {
                        Inbox.this.searchOnServer();
                        return;
                    }
                    ((TextView) Inbox.this.mFooterView.findViewById(R.id.footer_textView)).setText(Inbox.this.mContext.getResources().getString(R.string.loading));
                    ((ProgressBar) Inbox.this.mFooterView.findViewById(R.id.progressBar1)).setVisibility(View.VISIBLE);
                    Inbox.this.getNext20Items();
                } else if (Inbox.this.multichoicemode) {
                    String rolename = Inbox.this.settings.getString("RoleName", "");
                    if (rolename.equals("BUSINESSOWNER") && Inbox.this.mReceiptList.get(position).receiptStatus.equalsIgnoreCase("Approved") && Inbox.this.mReceiptList.get(position).isBankTransaction) {
                        Toast.makeText(Inbox.this.mContext, "This receipt is disabled as expense imported from bank and can't be rejected.", Toast.LENGTH_LONG).show();
                    } else if (Inbox.this.mReceiptList.get(position).headername == null) {
                        if (Inbox.this.selecteditems.contains(Integer.valueOf(position))) {
                            // A row is deselected only while more than one is selected, so the
                            // last selected row stays selected and the mode stays open.
                            if (Inbox.this.selecteditems.size() > 1) {
                                Inbox.this.selecteditems.remove(Integer.valueOf(position));
                                Inbox.this.mActionModeCallback.deselectItem();
                                Inbox.this.settings = Inbox.this.mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                                if (!rolename.equals("") && (rolename.equals("BUSINESSOWNER") || rolename.equals("USER"))) {
                                    Inbox.this.idlist.remove(Inbox.this.mReceiptList.get(position).id);
                                } else if (Inbox.this.mReceiptList.get(position).receiptStatus.startsWith("Review")) {
                                    Inbox.this.idlist.remove(Inbox.this.mReceiptList.get(position).id);
                                }
                            }
                            return;
                        }
                        Inbox.this.selecteditems.add(Integer.valueOf(position));
                        Inbox.this.mActionModeCallback.selectItem();
                        Inbox.this.settings = Inbox.this.mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                        Inbox.this.empspinner = (Spinner) Inbox.this.container.findViewById(R.id.empspinner);
                        // The id rule matches the long press: owners and users always add the id,
                        // other roles only for statuses starting with "Review".
                        if (rolename.equals("") || !(rolename.equals("BUSINESSOWNER") || rolename.equals("USER"))) {
                            if (Inbox.this.mReceiptList.get(position).receiptStatus.startsWith("Review")) {
                                Inbox.this.idlist.add(Inbox.this.mReceiptList.get(position).id);
                                return;
                            }
                            return;
                        }
                        Inbox.this.idlist.add(Inbox.this.mReceiptList.get(position).id);
                    }
                } else if (Inbox.this.mReceiptList.get(position).headername != null) {
                    // A date header was clicked: collapse or expand the receipts under it
                    try {
                        // Collapse walks forward from the header and collects consecutive rows
                        // dated within its bounds, reading a nested header's enddate when the row
                        // has no date. It stops at the first row outside them; e.g. for a header
                        // whose bounds are the last and first second of a month, rows from the
                        // 20th and 5th are taken and a row from the previous month ends the walk.
                        InboxItem header = Inbox.this.mReceiptList.get(position);
                        ArrayList<InboxItem> itemstoRemove = new ArrayList();
                        int index = position + 1;
                        while (index < Inbox.this.mReceiptList.size()) {
                            Date itemdate;
                            if (Inbox.this.mReceiptList.get(index).date != null) {
                                itemdate = Inbox.this.mReceiptList.get(index).date;
                            } else {
                                itemdate = Inbox.this.mReceiptList.get(index).enddate;
                            }
                            // A row dated after the header's startdate, before its enddate, or
                            // with no date at all ends the group.
                            if (itemdate == null || itemdate.compareTo(header.startdate) > 0 || itemdate.compareTo(header.enddate) < 0) {
                                break;
                            } else {
                                itemstoRemove.add(Inbox.this.mReceiptList.get(index));
                            }
                            index++;
                        }
                        if (itemstoRemove.size() > 0) {
                            Inbox.this.mReceiptList.removeAll(itemstoRemove);
                            // The top header's rows are not stored, because expanding position 0
                            // rebuilds them from mTempReceiptList instead.
                            if (position != 0) {
                                Inbox.this.shrinkMap.put(header.startdate, itemstoRemove);
                                Inbox.this.startDates.add(header.startdate);
                            }
                            // After collapsing while more data exists, the next page is requested
                            // so rows remain below the header.
                            if (Inbox.this.mInboxListView.getFooterViewsCount() != 0 && !Inbox.this.isSearchCall) {
                                Inbox.this.getNext20Items();
                            }
                        } else {
                            ArrayList<InboxItem> list;
                            // Expanding the top header takes every receipt from mTempReceiptList
                            // within its bounds, skipping newer ones and stopping at the first
                            // older one, and gives them fresh headers with addHeader. Other
                            // headers get back the rows stored when they collapsed, and that
                            // collapse entry is removed.
                            if (position == 0) {
                                int i = 0;
                                while (i < Inbox.this.mTempReceiptList.size()) {
                                    Date dateofexp = Inbox.this.mTempReceiptList.get(i).date;
                                    if (dateofexp != null && dateofexp.compareTo(header.startdate) <= 0) {
                                        if (dateofexp.compareTo(header.enddate) < 0) {
                                            break;
                                        }
                                        itemstoRemove.add(Inbox.this.mTempReceiptList.get(i));
                                    }
                                    i++;
                                }
                                list = Inbox.this.addHeader(false, itemstoRemove);
                            } else {
                                list = Inbox.this.shrinkMap.get(header.startdate);
                                Inbox.this.shrinkMap.remove(header.startdate);
                                Inbox.this.startDates.remove(header.startdate);
                            }
                            Inbox.this.mReceiptList.addAll(index, list);
                        }
                        Inbox.this.mInboxAdaptor.notifyDataSetChanged();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                } else if (!Inbox.this.mReceiptList.get(position).upload_status.equals("loading")) {
                    Inbox.this.autoUpdateCategory = false;
                    Inbox.this.receiptImagePath = "";
                    // As in openReceiptEditpage, small screens and portrait swap the list for the
                    // panel; large landscape keeps both and only switches the menu.
                    if ((Inbox.this.displayHeight <= 320) || (Inbox.this.displayHeight > 320 && Inbox.this.getOrientatinInt() == 1)) {
                        Inbox.this.goingtoEdit = true;
                        Inbox.this.setHasOptionsMenu(true);
                        Inbox.this.expenseinfo.setVisibility(View.VISIBLE);
                        Inbox.this.container.findViewById(R.id.searchlistlayout).setVisibility(View.GONE);
                        Inbox.this.container.findViewById(R.id.fab).setVisibility(View.GONE);
                        Inbox.this.container.findViewById(R.id.fab_scanexpense_beta).setVisibility(View.GONE);
                        Inbox.this.container.findViewById(R.id.fab_scan_expense).setVisibility(View.GONE);
                        Inbox.this.container.findViewById(R.id.txt_scan_expense).setVisibility(View.GONE);
                        Inbox.this.container.findViewById(R.id.txt_scan_expense_beta).setVisibility(View.GONE);
                        Inbox.this.container.findViewById(R.id.shadowView).setVisibility(View.GONE);
                    } else {
                        Inbox.this.goingtoEdit = true;
                        Inbox.this.setHasOptionsMenu(true);
                    }
                    final Button btnsave = (Button) Inbox.this.container.findViewById(R.id.save);
                    SharedPreferences settings = Inbox.this.mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                    String roleName = settings.getString("RoleName", "");
                    Inbox.this.mCurrentInboxItem = Inbox.this.mReceiptList.get(position);
                    // An employee whose receipt status starts with "Review" sees "Send For
                    // Approval". The save listener then sets the status text to PendingApproval
                    // before saving.
                    if (roleName.equals("EMPLOYEE") && Inbox.this.mCurrentInboxItem != null && Inbox.this.mReceiptList.get(position).receiptStatus.startsWith("Review")) {
                        btnsave.setText("Send For Approval");
                    } else {
                        btnsave.setText(Inbox.this.mContext.getResources().getString(R.string.btn_Save));
                    }
                    final EditText retailer11 = (EditText) Inbox.this.expenseinfo.findViewById(R.id.textView2);
                    final EditText total11 = (EditText) Inbox.this.expenseinfo.findViewById(R.id.textView9);
                    final EditText tax11 = (EditText) Inbox.this.expenseinfo.findViewById(R.id.textView8);
                    if (settings.getBoolean("enhanceeu", false)) {
                        retailer11.setImeOptions(6);
                        total11.setImeOptions(6);
                        tax11.setImeOptions(6);
                    } else {
                        retailer11.setImeOptions(6);
                        total11.setImeOptions(6);
                        tax11.setImeOptions(6);
                    }
                    // The delete listener is replaced for each opened receipt. Employees are
                    // refused unless the status is "Create" or starts with "Review".
                    Inbox.this.container.findViewById(R.id.auto_fill).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            String roleName = Inbox.this.mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("RoleName", "");
                            if (roleName.equals("EMPLOYEE") && (!roleName.equals("EMPLOYEE") || (!Inbox.this.mCurrentInboxItem.receiptStatus.equals("Create") && !Inbox.this.mCurrentInboxItem.receiptStatus.startsWith("Review")))) {
                                new AlertDialog.Builder(Inbox.this.mContext).setMessage((CharSequence) "Receipt delete is allowed only on Create/Review states.").setPositiveButton((CharSequence) "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create().show();
                            } else {
                                new AlertDialog.Builder(Inbox.this.mContext).setMessage((CharSequence) "Delete  Receipt, Are You Sure?").setPositiveButton((CharSequence) "Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // itemPos must still point inside the list. deleteIndex
                                        // tells Signin which row to remove locally on success
                                        // instead of reloading.
                                        if (Inbox.this.mCurrentInboxItem != null && Inbox.itemPos < Inbox.this.mReceiptList.size()) {
                                            String params = "receiptID=" + Inbox.this.mReceiptList.get(Inbox.itemPos).id;
                                            Signin signin = Inbox.this.new Signin();
                                            signin.setCallIndex(10);
                                            signin.deleteIndex(Inbox.itemPos);
                                            signin.execute(new String[]{params});
                                            return;
                                        }
                                        Toast.makeText(Inbox.this.mContext, (CharSequence) "Receipt already deleted.", Toast.LENGTH_SHORT).show();
                                    }
                                }).setNegativeButton((CharSequence) "No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create().show();
                            }
                        }
                    });
                    // Generated notes mark a receipt whose category may be filled in
                    // automatically. Below, an empty or "UnCategorized" category sets the same
                    // flag.
                    if (Inbox.this.mCurrentInboxItem.notes.equals("Uploaded from Mobile") || Inbox.this.mCurrentInboxItem.notes.equals("Uploaded by Bulk Add") || Inbox.this.mCurrentInboxItem.notes.equals("eReceipt from Autoupload")) {
                        Inbox.this.autoUpdateCategory = true;
                    }
                    ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView3)).setText(Inbox.this.mCurrentInboxItem.notes);
                    if (Inbox.this.mCurrentInboxItem.notes.equals("Uploaded from Mobile") || Inbox.this.mCurrentInboxItem.notes.equals("Uploaded by Bulk Add") || Inbox.this.mCurrentInboxItem.notes.equals("eReceipt from Autoupload")) {
                        ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView3)).setText("");
                    }
                    ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView8)).setText("");
                    ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView9)).setText("");
                    // "0.00" and "0" both leave the field empty with an empty hint.
                    if (Inbox.this.mCurrentInboxItem.tax.equals("0.00") || Inbox.this.mCurrentInboxItem.tax.equals("0")) {
                        ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView8)).setHint("");
                    } else {
                        ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView8)).setText(Global.formatDouble(Inbox.this.mCurrentInboxItem.tax));
                    }
                    if (Inbox.this.mCurrentInboxItem.total.equals("0.00") || Inbox.this.mCurrentInboxItem.total.equals("0")) {
                        ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView9)).setHint("");
                    } else {
                        ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView9)).setText(Global.formatDouble(Inbox.this.mCurrentInboxItem.total));
                    }
                    if (Inbox.this.mCurrentInboxItem.expenseRecurring == null || Inbox.this.mCurrentInboxItem.expenseRecurring.equalsIgnoreCase("null") || Inbox.this.mCurrentInboxItem.expenseRecurring.equalsIgnoreCase("")) {
                        ((TextView) Inbox.this.container.findViewById(R.id.txt_recurring)).setHint("Recurring (None)");
                        ((TextView) Inbox.this.container.findViewById(R.id.txt_recurring)).setText("");
                    } else if (Inbox.this.mCurrentInboxItem.expenseRecurring.equalsIgnoreCase("None")) {
                        ((TextView) Inbox.this.container.findViewById(R.id.txt_recurring)).setText("Recurring (None)");
                    } else {
                        ((TextView) Inbox.this.container.findViewById(R.id.txt_recurring)).setText(Inbox.this.mCurrentInboxItem.expenseRecurring);
                    }
                    if (Inbox.this.mCurrentInboxItem.isBankTransaction) {
                        final EditText tot = (EditText) Inbox.this.expenseinfo.findViewById(R.id.textView9);
                        final TextView ontv = (TextView) Inbox.this.expenseinfo.findViewById(R.id.txtTotal);
                        TextView paymenttype = (TextView) Inbox.this.expenseinfo.findViewById(R.id.paymenttype);
                        final LinearLayout status_mode = (LinearLayout) Inbox.this.expenseinfo.findViewById(R.id.payment_button);
                        LinearLayout payment_button = (LinearLayout) Inbox.this.expenseinfo.findViewById(R.id.paymentmethod);
                        ((TextView) Inbox.this.container.findViewById(R.id.status_value)).setEnabled(false);
                        status_mode.setEnabled(false);
                        tot.setVisibility(View.GONE);
                        ontv.setVisibility(View.VISIBLE);
                        ontv.setText(tot.getText());
                        ontv.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (tot.getVisibility() == 8) {
                                    Toast.makeText(Inbox.this.mContext, "This field is disabled as total received from bank and can't be changed.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        payment_button.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (!status_mode.isEnabled()) {
                                    Toast.makeText(Inbox.this.mContext, "This field is disabled as expense imported from bank and can't be changed.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        paymenttype.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (!status_mode.isEnabled()) {
                                    Toast.makeText(Inbox.this.mContext, "This field is disabled as expense imported from bank and can't be changed.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    } else {
                        ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView9)).setVisibility(View.VISIBLE);
                        ((TextView) Inbox.this.expenseinfo.findViewById(R.id.txtTotal)).setVisibility(View.GONE);
                        ((LinearLayout) Inbox.this.expenseinfo.findViewById(R.id.payment_button)).setEnabled(true);
                        ((TextView) Inbox.this.container.findViewById(R.id.status_value)).setEnabled(true);
                    }
                    ((EditText) Inbox.this.expenseinfo.findViewById(R.id.textView2)).setText(Inbox.this.mCurrentInboxItem.retailer);
                    if (Inbox.this.getCategory().equals("") || Inbox.this.getCategory().equals("null") || Inbox.this.getCategory() == null) {
                        ((TextView) Inbox.this.expenseinfo.findViewById(R.id.category)).setText(Inbox.this.getResources().getString(R.string.category_name));
                        ((TextView) Inbox.this.expenseinfo.findViewById(R.id.categoryid)).setText(Inbox.this.getResources().getString(R.string.category_id));
                        ((TextView) Inbox.this.expenseinfo.findViewById(R.id.categoryURL)).setText(Inbox.this.getResources().getString(R.string.category_url));
                        Inbox.this.autoUpdateCategory = true;
                    } else {
                        ((TextView) Inbox.this.expenseinfo.findViewById(R.id.category)).setText(Inbox.this.getCategory());
                        ((TextView) Inbox.this.expenseinfo.findViewById(R.id.categoryid)).setText(Inbox.this.getCategoryID());
                        ((TextView) Inbox.this.expenseinfo.findViewById(R.id.categoryURL)).setText(Inbox.this.getCategoryURL());
                        if (Inbox.this.getCategory().equals("UnCategorized")) {
                            Inbox.this.autoUpdateCategory = true;
                        }
                    }
                    ((TextView) Inbox.this.expenseinfo.findViewById(R.id.paymenttype)).setText(Inbox.this.mContext.getResources().getString(R.string.paymode_name));
                    ((TextView) Inbox.this.expenseinfo.findViewById(R.id.paymenttype_ID)).setText(Inbox.this.mContext.getResources().getString(R.string.paymode_id));
                    ((TextView) Inbox.this.expenseinfo.findViewById(R.id.account)).setText(Inbox.this.mCurrentInboxItem.accounttype);
                    ((TextView) Inbox.this.expenseinfo.findViewById(R.id.currency)).setText(Inbox.this.mCurrentInboxItem.currency);
                    ((TextView) Inbox.this.expenseinfo.findViewById(R.id.paymenttype)).setText(Inbox.this.mCurrentInboxItem.paymentmode);
                    if (Global.payModeTypeID == null || Global.accTypes == null) {
                        Global.updateValues();
                    }
                    ((TextView) Inbox.this.expenseinfo.findViewById(R.id.paymenttype_ID)).setText(Global.payModeTypeID.get(Inbox.this.mCurrentInboxItem.paymentmode));
                    SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                    format.setTimeZone(TimeZone.getDefault());
                    Inbox.this.sdf = new SimpleDateFormat("MMM dd yyyy", Locale.US);
                    Inbox.this.d = Inbox.this.sdf.format(Inbox.this.mCurrentInboxItem.date);
                    Inbox.this.calendar = Calendar.getInstance();
                    Inbox.this.calendar.setTime(Inbox.this.mCurrentInboxItem.date);
                    String[] days = new String[]{"Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat"};
                    Inbox.this.day = days[Inbox.this.calendar.get(7) - 1];
                    ((TextView) Inbox.this.container.findViewById(R.id.monthname)).setText(Inbox.this.day + ", " + Inbox.this.d);
                    ((TextView) Inbox.this.expenseinfo.findViewById(R.id.date)).setText(format.format(Inbox.this.mCurrentInboxItem.date));
                    final String receiptUrl = Inbox.this.mCurrentInboxItem.receiptUrl.trim();
                    if (receiptUrl == null || receiptUrl.contains("null") || receiptUrl.equals("")) {
                        Inbox.this.expenseinfo.findViewById(R.id.imageView5).setOnClickListener(null);
                    } else {
                        Inbox.this.expenseinfo.findViewById(R.id.imageView5).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent fullscreenimage2 = new Intent(Inbox.this.mContext, FullScreenImage.class);
                                if (Inbox.this.receiptImagePath == null || Inbox.this.receiptImagePath.equals("")) {
                                    fullscreenimage2.putExtra("receiptUrl", receiptUrl);
                                } else {
                                    fullscreenimage2.putExtra("receiptImagePath", Inbox.this.receiptImagePath);
                                }
                                Inbox.this.startActivity(fullscreenimage2);
                            }
                        });
                    }
                    String thumburl = Inbox.this.mCurrentInboxItem.thumbURL.trim();
                    if (thumburl.contains("?")) {
                        thumburl = thumburl.split("\\?")[0];
                    }
                    String ext = thumburl.substring(thumburl.lastIndexOf(46) + 1);
                    // An empty URL shows the placeholder, doc and docx show the word icon, pdf
                    // shows the PDF icon, and any other type goes through the same image lookup
                    // order as openReceiptEditpage.
                    if (thumburl.equals("")) {
                        ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setImageDrawable(Inbox.this.getResources().getDrawable(R.drawable.receipt));
                    } else if (!ext.equals("doc") && !ext.equals("DOC") && !ext.equals("DOCX") && !ext.equals("docx")) {
                        if (ext.equals("pdf") || ext.equals("PDF")) {
                            Bitmap mainReceiptBitmap = BitmapFactory.decodeResource(Inbox.this.mContext.getResources(), R.drawable.pdf_icon);
                            ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setImageBitmap(mainReceiptBitmap);
                        } else {
                            String thumburl1 = Inbox.getReceiptThumbUrl(thumburl);
                            if (new File(thumburl1).exists()) {
                                ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setImageBitmap(BitmapFactory.decodeFile(thumburl1));
                            } else if (Global.chkFileAvailability(thumburl, "Receipts") != null) {
                                try {
                                    Global.mBitmapHolder.put(thumburl, Global.chkFileAvailability(thumburl, "Receipts"));
                                    ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setImageBitmap(BitmapFactory.decodeFile(Global.mBitmapHolder.get(thumburl)));
                                } catch (OutOfMemoryError localOutOfMemoryError) {
                                    ThrowableExtension.printStackTrace(localOutOfMemoryError);
                                    Global.mBitmapHolder.put(thumburl1, Global.chkFileAvailability(thumburl1, "Thumnail"));
                                    ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setImageBitmap(BitmapFactory.decodeFile(Global.mBitmapHolder.get(thumburl1)));
                                }
                            } else if (Global.chkFileAvailability(thumburl1, "Thumnail") != null) {
                                Global.mBitmapHolder.put(thumburl1, Global.chkFileAvailability(thumburl1, "Thumnail"));
                                ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setImageBitmap(BitmapFactory.decodeFile(Global.mBitmapHolder.get(thumburl1)));
                            } else {
                                ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setImageDrawable(Inbox.this.getResources().getDrawable(R.drawable.receipt));
                            }
                        }
                    } else {
                        Bitmap mainReceiptBitmap = BitmapFactory.decodeResource(Inbox.this.mContext.getResources(), R.drawable.wordicon);
                        ((ImageView) Inbox.this.expenseinfo.findViewById(R.id.imageView5)).setImageBitmap(mainReceiptBitmap);
                    }
                    Inbox.this.total = Global.getDouble(Inbox.this.mCurrentInboxItem.total);
                    Inbox.this.setOnclickForMoreLess();
                    Inbox.this.createReceiptItemTable(2);
                    Inbox.this.createReceiptItemTable(0);
                    Inbox.this.showAccountAlert(Inbox.this.mContext);
                    Inbox.this.showCurrencyAlert(Inbox.this.mContext);
                    Inbox.this.setDateTimePickerAlert(Inbox.this.mContext);
                    Inbox.this.setPaymentMethodAlert(Inbox.this.mContext);
                    Inbox.this.setAutoUploadlert(Inbox.this.mContext);
                    Inbox.this.setStatusChangeAlert(Inbox.this.mContext);
                    // The add-expense tutorial is posted, so it runs after this click finishes
                    // laying out the panel.
                    if (Inbox.this.isAdded() && settings.getBoolean("AddExpT", false)) {
                        new Handler().post(new Runnable() {
                            public void run() {
                                Inbox.this.MaterialDesignTap();
                            }
                        });
                    }
                }
            }
        });
        // In large landscape the first receipt opens at once. In every other case the panel starts
        // hidden.
        if (this.displayHeight > 320) {
            if (getOrientatinInt() == 2) {
                showEditReceipt();
            } else {
                this.expenseinfo.setVisibility(View.GONE);
            }
        } else {
            this.expenseinfo.setVisibility(View.GONE);
        }
        setCategoryChoseAlert(this.mContext);
        LinearLayout categorylayout = (LinearLayout) this.container.findViewById(R.id.categorylayout);
        // The "receiptT" setting, true by default, lets the category row open the category
        // chooser.
        if (this.settings.getBoolean("receiptT", true)) {
            categorylayout.setOnClickListener(this.ocl);
        } else {
            categorylayout.setOnClickListener(null);
        }
        LinearLayout tablerlayout = (LinearLayout) this.container.findViewById(R.id.tablerlayout);
        if (tablerlayout != null) {
            // Table rows 1 through count-2 hold items; the first and last children are skipped,
            // e.g. 5 children give rows 1, 2 and 3.
            for (int j = 1; j <= tablerlayout.getChildCount() - 2; j++) {
                if (((TextView) tablerlayout.getChildAt(j).findViewById(R.id.categoryedittextintable)) != null) {
                    ((TextView) tablerlayout.getChildAt(j).findViewById(R.id.categoryedittextintable)).setOnClickListener(this.ocl);
                }
            }
        }
        setCameraOnClick(this.mContext);
        setFolderOnClick(this.mContext);
        setRetailerAutoCompletion(this.mContext);
        showRecurringAlert(this.mContext);
        // Seeds the add-expense date with today: YEAR, MONTH (zero-based) and DAY_OF_MONTH, which
        // are fields 1, 2 and 5.
        this.c = Calendar.getInstance();
        EnterAndUpload.mYear = this.c.get(1);
        EnterAndUpload.mMonth = this.c.get(2);
        EnterAndUpload.mDay = this.c.get(5);
        this.sdf = new SimpleDateFormat("MMM dd yyyy", Locale.US);
        this.startCalender = Calendar.getInstance();
        this.d = this.sdf.format(this.startCalender.getTime());
        this.calendar = Calendar.getInstance();
        // Same weekday lookup as in the edit panel, applied to today.
        this.day = new String[]{"Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat"}[this.calendar.get(7) - 1];
        ((TextView) this.container.findViewById(R.id.monthname)).setText(this.day + ", " + this.d);
        ((TextView) this.container.findViewById(R.id.date)).setText(this.dfDate.format(this.c.getTime()));
        setDateTimePickerAlert(this.mContext);
        showAccountAlert(this.mContext);
        showCurrencyAlert(this.mContext);
        setPaymentMethodAlert(this.mContext);
        final Button btnsave = (Button) this.container.findViewById(R.id.save);
        String roleName = this.mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("RoleName", "");
        if (roleName.equals("EMPLOYEE") && this.mCurrentInboxItem != null && this.mCurrentInboxItem.receiptStatus.startsWith("Review")) {
            btnsave.setText("Send For Approval");
        } else {
            btnsave.setText(this.mContext.getResources().getString(R.string.btn_Save));
        }
        // Save checks the role rule, validates the date and the required fields, reconciles the
        // total with the item table, and then calls saveChanges.
        btnsave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bund = new Bundle();
                bund.putString("Numr_Exp_Edit_Save", "Numr_Exp_Edit_Save");
                Inbox.this.firebaseAnalytics.logEvent("NumA_Exp_Edit_Save", bund);
                String roleName = Inbox.this.mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("RoleName", "");
                // Editing follows the delete rule: roles other than EMPLOYEE always, employees
                // only while the status is "Create" or starts with "Review".
                if (!roleName.equals("EMPLOYEE") || (roleName.equals("EMPLOYEE") && (Inbox.this.mCurrentInboxItem.receiptStatus.equals("Create") || Inbox.this.mCurrentInboxItem.receiptStatus.startsWith("Review")))) {
                    if (btnsave.getText().toString().equalsIgnoreCase("Send For Approval")) {
                        ((TextView) Inbox.this.container.findViewById(R.id.status_value)).setText("PendingApproval");
                    }
                    ((TextView) Inbox.this.container.findViewById(R.id.category)).setBackgroundDrawable(null);
                    SharedPreferences setting = Inbox.this.mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                    String plan = setting.getString("planType", "FREE");
                    // Free and basic plans cannot save expenses dated in the future
                    boolean validDate = true;
                    if (plan.equals("FREE") || plan.equals("BASIC") || plan.equals("BUSINESSFREE") || plan.equals("BUSINESSBASIC") || plan.equals("ACCOUNTANTFREE")) {
                        try {
                            // Both sides go through dfDate, so today's time is cut to whatever
                            // dfDate's pattern keeps, and an entry dated today stays valid. A date
                            // that does not parse leaves validDate true.
                            if (Inbox.this.dfDate.parse(((TextView) Inbox.this.container.findViewById(R.id.date)).getText().toString()).compareTo(Inbox.this.dfDate.parse(Inbox.this.dfDate.format(Calendar.getInstance().getTime()))) > 0) {
                                validDate = false;
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    // Retailer and total are required, and a future date fails here for the listed
                    // plans; all three show the error view instead of saving.
                    if (((EditText) Inbox.this.container.findViewById(R.id.textView2)) == null || ((EditText) Inbox.this.container.findViewById(R.id.textView2)).getText().toString().equals("") || ((EditText) Inbox.this.container.findViewById(R.id.textView9)) == null || ((EditText) Inbox.this.container.findViewById(R.id.textView9)).getText().toString().equals("") || !validDate) {
                        Inbox.this.showErrorView();
                        return;
                    }
                    String totWoTip = ((EditText) Inbox.this.container.findViewById(R.id.textView9)).getText().toString().trim();
                    if (totWoTip.equals(".") || totWoTip.equals("")) {
                        ((EditText) Inbox.this.container.findViewById(R.id.textView9)).setText("0.0");
                    }
                    // totalValue is the typed total, total2 the value of this.total before
                    // changeTotal runs, and tipvalue the tip, or 0 when the tip field is empty.
                    double totalValue = Global.getDouble(((EditText) Inbox.this.container.findViewById(R.id.textView9)).getText().toString());
                    double total2 = Inbox.this.total;
                    double tipvalue = 0.0d;
                    if (!((EditText) Inbox.this.container.findViewById(R.id.tips)).getText().toString().trim().equals("")) {
                        tipvalue = Global.getDouble(((EditText) Inbox.this.container.findViewById(R.id.tips)).getText().toString());
                    }
                    LinearLayout tableLayout = (LinearLayout) Inbox.this.container.findViewById(R.id.tablerlayout);
                    double tableMaintax = Global.getDouble(((TextView) tableLayout.findViewById(R.id.tabletaxvalue)).getText().toString());
                    Inbox.this.changeTotal();
                    // Equal at two decimals means the items already add up, e.g. total 10.00 plus
                    // tip 2.00 against 12.00, so the receipt is saved at once.
                    if (Global.formatDouble(totalValue + tipvalue).equals(Global.formatDouble(Inbox.this.total))) {
                        Inbox.this.saveChanges();
                        return;
                    }
                    String taxText = ((EditText) Inbox.this.container.findViewById(R.id.textView8)).getText().toString();
                    double mainTotal = Global.getDouble(taxText) - tableMaintax;
                    // A mismatch with more than two item rows, or with total2 unlike the
                    // recomputed total, with or without tax and tip, is reported. The dialog is
                    // shown only if some item from row 2 on has an amount; otherwise the first row
                    // gets total minus tax and nothing is saved this time.
                    if (ReceiptDetail.receiptitemscount > 2 || (total2 != Inbox.this.total && total2 != Inbox.this.total - mainTotal && total2 != (Inbox.this.total - mainTotal) + tipvalue)) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(Inbox.this.mContext);
                        double usetax;
                        double useTotal;
                        if (!taxText.equals("")) {
                            usetax = Global.getDouble(taxText);
                            useTotal = Inbox.this.total - usetax;
                        } else {
                            useTotal = Inbox.this.total;
                            usetax = 0.0d;
                        }
                        String currecode = ((TextView) Inbox.this.container.findViewById(R.id.currency)).getText().toString();
                        dialog.setMessage("Total value (" + Global.formatDouble(totalValue) + " " + currecode + ") is not equal to the total of items price (" + Global.formatDouble(useTotal) + " " + currecode + ") plus tax (" + Global.formatDouble(usetax) + " " + currecode + ")").setPositiveButton((CharSequence) "Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
                        LinearLayout tableLayout2 = (LinearLayout) Inbox.this.container.findViewById(R.id.tablerlayout);
                        String itemprice = "";
                        for (int f = 2; f < tableLayout2.getChildCount() - 1; f++) {
                            itemprice = ((EditText) tableLayout2.getChildAt(f).findViewById(R.id.amount)).getText().toString().trim();
                            if (!itemprice.equals("")) {
                                break;
                            }
                        }
                        if (!itemprice.equals("")) {
                            dialog.show();
                            return;
                        }
                        if (tableLayout2.getChildAt(1).findViewById(R.id.amount) != null) {
                            ((EditText) tableLayout2.getChildAt(1).findViewById(R.id.amount)).setText(Global.formatDouble(totalValue - usetax));
                        }
                        return;
                    }
                    // Otherwise the first item takes the rest of the total, e.g. total 12.50 and
                    // tax 1.50 give 11.00, and the receipt is saved.
                    double tax2 = Global.getDouble(((EditText) Inbox.this.container.findViewById(R.id.textView8)).getText().toString());
                    try {
                        ((EditText) tableLayout.getChildAt(1).findViewById(R.id.amount)).setText(Global.formatDouble(totalValue - tax2));
                    } catch (Exception e2) {
                        ThrowableExtension.printStackTrace(e2);
                    }
                    Inbox.this.saveChanges();
                } else {
                    new AlertDialog.Builder(Inbox.this.mContext).setMessage((CharSequence) "Receipt edit is allowed only on Create/Reviewed states.").setPositiveButton((CharSequence) "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
                }
            }
        });
        // The tag mirrors the panel's visibility, and the layout listener refreshes it whenever
        // the two differ.
        this.expenseinfo.setTag(Integer.valueOf(this.expenseinfo.getVisibility()));
        this.expenseinfo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int currentVisibility = Inbox.this.expenseinfo.getVisibility();
                if (((Integer) Inbox.this.expenseinfo.getTag()).intValue() != currentVisibility) {
                    Inbox.this.expenseinfo.setTag(Integer.valueOf(Inbox.this.expenseinfo.getVisibility()));
                }
            }
        });
        // The "ExInboxT" tutorial runs three prompts for 4000 ms each, and the flag is then
        // cleared, so it shows once.
        if (settings.getBoolean("ExInboxT", false)) {
            View target1 = ((AppCompatActivity) getContext()).findViewById(R.id.Refreshtt);
            View target2 = ((AppCompatActivity) getContext()).findViewById(R.id.Searchs);
            View target3 = ((AppCompatActivity) getContext()).findViewById(R.id.AddExpense);
            this.materialTapTargetSequence = new MaterialTapTargetSequence().addPrompt(((MaterialTapTargetPrompt.Builder) new MaterialTapTargetPrompt.Builder(getActivity()).setTarget(target3).setPrimaryText("Add Expense").setSecondaryText("Add new  Expense").setFocalPadding(R.dimen.dp60)).create(), 4000L).addPrompt(((MaterialTapTargetPrompt.Builder) new MaterialTapTargetPrompt.Builder(getActivity()).setTarget(target2).setPrimaryText("Search").setSecondaryText("Search the lastest Report based on Retailer & category").setFocalPadding(R.dimen.dp60)).create(), 4000L).addPrompt(((MaterialTapTargetPrompt.Builder) new MaterialTapTargetPrompt.Builder(getActivity()).setTarget(target1).setPrimaryText("Refresh").setSecondaryText("Refresh the  lastest Data").setFocalPadding(R.dimen.dp60)).create(), 4000L).show();
            SharedPreferences.Editor editor = this.mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
            editor.putBoolean("ExInboxT", false);
            editor.commit();
        }
    }

    /**
     * Requests the next search page from the server, starting after the rows already found; e.g.
     * 20 found gives rows 20..40. It runs only for a category search. The footer shows the loading
     * state until Signin removes or resets it.
     */
    public void searchOnServer() {
        ((TextView) mFooterView.findViewById(R.id.footer_textView)).setText(mContext.getResources().getString(R.string.loading));
        ((ProgressBar) mFooterView.findViewById(R.id.progressBar1)).setVisibility(View.VISIBLE);

        if (mSearchStringCatergy != null) {
            String url = "startindex=" + mTempReceiptList.size() + "&endindex=" + (mTempReceiptList.size() + 20) +
                    "&userPID=" + MainActivity.sUserPID + "&gmtvalue=" +
                    TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + "&searchKey=" + encodeSearchKey(mSearchString) + "&accounttype=ALL";

            Signin signin = new Signin();
            signin.setCallIndex(14);
            signin.execute(url);
        }
    }

    /**
     * Filters Global.mReceiptList on the UI thread, case-insensitively, in seven text fields; e.g.
     * "cof" matches a retailer "Coffee Bar". Queries shorter than two trimmed characters leave the
     * list empty and remove the footer.
     */
    public void localSearch() {

        showViews();
        mReceiptList.clear();
        mTempReceiptList = new ArrayList<>();

        if (mSearchString != null && !mSearchString.trim().equals("") && mSearchString.trim().length() > 1) {

            for (int i = 0; i < Global.mReceiptList.size(); i++) {
                InboxItem tempItem = Global.mReceiptList.get(i);
                if (tempItem.category.toLowerCase().contains(mSearchString.toLowerCase())
                        || tempItem.notes.toLowerCase().contains(mSearchString.toLowerCase())
                        || tempItem.retailer.toLowerCase().contains(mSearchString.toLowerCase())
                        || tempItem.accounttype.toLowerCase().contains(mSearchString.toLowerCase())
                        || tempItem.paymentmode.toLowerCase().contains(mSearchString.toLowerCase())
                        || tempItem.total.toLowerCase().contains(mSearchString.toLowerCase())
                        || tempItem.tax.toLowerCase().contains(mSearchString.toLowerCase())) {

                    mTempReceiptList.add(tempItem);
                }
            }

            if (mTempReceiptList.size() > 0) {
                lastDate = mTempReceiptList.get(mTempReceiptList.size() - 1).date;
                mReceiptList.addAll(addHeader(true, mTempReceiptList));

                // In large landscape the first result opens. Position 0 is a header, so the first
                // receipt is at 1, or at 2 when two headers lead.
                if (displayHeight > 320) {
                    if (getOrientatinInt() == 2) {
                        showEditReceipt();
                        container.findViewById(R.id.searchlistlayout).setVisibility(View.VISIBLE);
                        if (mReceiptList.get(1).headername == null) {
                            mInboxListView.performItemClick(mInboxListView, 1, mInboxListView.getItemIdAtPosition(1));
                            mCurrentInboxItem = (mReceiptList.get(1));

                        } else {
                            if (mReceiptList.get(2).headername == null) {
                                mInboxListView.performItemClick(mInboxListView, 2, mInboxListView.getItemIdAtPosition(2));
                                mCurrentInboxItem = mReceiptList.get(2);
                            }
                        }
                    }
                }
            }

            // The footer is re-added as "searching server", so that a click on it calls
            // searchOnServer.
            if (mInboxListView.getFooterViewsCount() == 0) {
                mInboxListView.addFooterView(mFooterView);
                ((TextView) mFooterView.findViewById(R.id.footer_textView)).setText(mContext.getResources().getString(R.string.searching_server));
                ((ProgressBar) mFooterView.findViewById(R.id.progressBar1)).setVisibility(View.GONE);
            }
        } else {
            mInboxListView.removeFooterView(mFooterView);
        }
        mInboxAdaptor.notifyDataSetChanged();
    }

    /**
     * Loads the next page only when the list is scrolled to its last row or not yet laid out (-1).
     * A cache-restored list (-1 bounds) reloads from the start instead. Otherwise the window moves
     * by 60 rows; a category search uses call 14 with the found-row count and the search key.
     */
    public void getNext20Items() {
        if (this.mInboxListView.getLastVisiblePosition() == -1 || this.mInboxListView.getLastVisiblePosition() >= this.mReceiptList.size() - 1) {

            if (mStartIndex == -1 && mEndIndex == -1) {
                this.refreshInbox(false);
            } else {

                mStartIndex = mEndIndex + 1;
                mEndIndex += 60;
                String url = "startindex=" + mStartIndex +
                        "&endindex=" + mEndIndex + "&userPID=" + MainActivity.sUserPID
                        + "&gmtvalue=+0000&accounttype=" + FragmentViewContainer.accountTypeSelected.toString();


                Signin signin = new Signin();
                signin.setCallIndex(5);
                if (mSearchStringCatergy != null && mSearchString != null) {
                    url = "startindex=" + mTempReceiptList.size() + "&endindex=" + (mTempReceiptList.size() + 20) +
                            "&userPID=" + MainActivity.sUserPID + "&gmtvalue=" +
                            TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + "&accounttype=" + FragmentViewContainer.accountTypeSelected.toString();
                    url += "&searchKey=" + encodeSearchKey(mSearchString);

                    signin.setCallIndex(14);
                }
                signin.execute(url);

            }
        }
    }

    /**
     * Rebuilds the list from the object cache with pending uploads on top, as the restore in
     * createView does, and redraws. The stream is closed in finally on every path, and errors are
     * printed.
     */
    public void addAndNotify() {
        File exportDir = new File(Global.extStorageDirectory + "/" + Global.APP_FOLDER + "/");
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }

        File file = new File(exportDir, "InboxObjCache.ser");
        ObjectInputStream ois = null;

        try {
            ois = openInboxCache(file);
            mTempReceiptList = (ArrayList<InboxItem>) ois.readObject();
            JSONArray jHeaderItems = new JSONArray();
            jHeaderItems = Global.getInstance().addReceiptToUpload(jHeaderItems);
            for (int i = 0; i < jHeaderItems.length(); i++) {

                InboxItem inboxitem = Global.getInboxItem(jHeaderItems.getJSONObject(i));
                mTempReceiptList.add(0, inboxitem);

            }


            mReceiptList = addHeader(true, mTempReceiptList);
            lastDate = mTempReceiptList.get(mTempReceiptList.size() - 1).date;
            mInboxAdaptor.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Slides the two scan buttons and their labels up by the standard_105 and standard_55
     * dimensions, shows them with the shade, and turns the main button into a cancel icon.
     */
    private void showFABMenu() {
        isFABOpen = true;
        container.findViewById(R.id.fab_scan_expense).animate().translationY(-getResources().getDimension(R.dimen.standard_105));
        container.findViewById(R.id.fab_scanexpense_beta).animate().translationY(-getResources().getDimension(R.dimen.standard_55));

        // labels
        container.findViewById(R.id.txt_scan_expense).animate().translationY(-getResources().getDimension(R.dimen.standard_105));
        container.findViewById(R.id.txt_scan_expense_beta).animate().translationY(-getResources().getDimension(R.dimen.standard_55));

        // show items
        container.findViewById(R.id.txt_scan_expense).setVisibility(View.VISIBLE);
        container.findViewById(R.id.txt_scan_expense_beta).setVisibility(View.VISIBLE);
        container.findViewById(R.id.fab_scanexpense_beta).setVisibility(View.VISIBLE);
        container.findViewById(R.id.fab_scan_expense).setVisibility(View.VISIBLE);

        FloatingActionButton fb = (FloatingActionButton) container.findViewById(R.id.fab);
        fb.setImageResource(R.drawable.cancel_new_1);

        container.findViewById(R.id.shadowView).setVisibility(View.VISIBLE);
    }

    /**
     * Returns the buttons and labels to their resting offset, hides them and the shade, and
     * restores the camera icon. refreshInbox repeats the hiding without the animation.
     */
    private void closeFABMenu() {
        isFABOpen = false;
        container.findViewById(R.id.fab_scan_expense).animate().translationY(0);
        container.findViewById(R.id.fab_scanexpense_beta).animate().translationY(0);

        container.findViewById(R.id.txt_scan_expense).animate().translationY(0);
        container.findViewById(R.id.txt_scan_expense_beta).animate().translationY(0);

        container.findViewById(R.id.fab_scanexpense_beta).setVisibility(View.GONE);
        container.findViewById(R.id.fab_scan_expense).setVisibility(View.GONE);

        container.findViewById(R.id.txt_scan_expense).setVisibility(View.GONE);
        container.findViewById(R.id.txt_scan_expense_beta).setVisibility(View.GONE);

        FloatingActionButton fb = (FloatingActionButton) container.findViewById(R.id.fab);
        container.findViewById(R.id.shadowView).setVisibility(View.GONE);
        fb.setImageResource(R.drawable.camera);

        container.findViewById(R.id.shadowView).setVisibility(View.GONE);
    }

    /**
     * Requests the camera permission with code 100 in both branches; the result goes to the
     * activity's permission callback.
     */
    private void requestCameraPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CAMERA}, 100);
        } else {
// Request camera permission the first time.
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CAMERA}, 100);
        }

    }

    /**
     * Reloads the list. It closes the scan menu, clears caches and collapse state, and either
     * starts a first-page load of rows 0..59 or, in search mode, restarts the server search at
     * rows 0..20. With openInbox true it then switches the views back to the list.
     */
    protected void refreshInbox(boolean openInbox) {
        /* Case when Inbox Content get changed either by adding or deleting a receipt it need to be refresh. */
        isFABOpen = false;
        container.findViewById(R.id.fab_scanexpense_beta).setVisibility(View.GONE);
        container.findViewById(R.id.fab_scan_expense).setVisibility(View.GONE);

        container.findViewById(R.id.txt_scan_expense).setVisibility(View.GONE);
        container.findViewById(R.id.txt_scan_expense_beta).setVisibility(View.GONE);
        container.findViewById(R.id.shadowView).setVisibility(View.GONE);
        FloatingActionButton fb = (FloatingActionButton) container.findViewById(R.id.fab);
        fb.setImageResource(R.drawable.camera);

        // Cleared so createView's restore check no longer asks for a reload. The image caches are
        // emptied so that getView decodes or downloads logos and thumbnails again.
        Global.isInboxContentChanged = false;
        Global.deleteFiles();
        Global.mBitmapHolder.clear();

        memoryCache.clear();
        // Collapse state is dropped, because the rebuilt list has new header rows.
        shrinkMap = new HashMap<Date, ArrayList<InboxItem>>();
        startDates = new ArrayList<Date>();


        if (!isSearchCall) {
            //refresh inbox
            mStartIndex = 0;
            mEndIndex = 59;

            String url = "startindex=" + mStartIndex +
                    "&endindex=" + mEndIndex + "&userPID=" + MainActivity.sUserPID
                    + "&gmtvalue=+0530&accounttype=" + FragmentViewContainer.accountTypeSelected.toString();

            // The load is skipped while another list load runs, so this request is dropped, not
            // queued.
            if (!loadinpoxprogress) {
                Signin signin = new Signin();
                signin.isFirst20Items = true;
                signin.setCallIndex(5);
                signin.execute(url);
            }
        } else {
            try {
                getActivity()
                        .getWindow()
                        .setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            } catch (Exception e) {

            }

            // Search mode empties the results first and creates the adapter and footer if they do
            // not exist yet, since this can run before createView has built them.
            mTempReceiptList.clear();
            if (mInboxAdaptor == null) {
                mInboxAdaptor = new InboxAdaptor(mContext);
            }
            mInboxAdaptor.notifyDataSetChanged();

            if (mFooterView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                mFooterView = inflater.inflate(R.layout.footer_layout, null, false);
            }


            ((TextView) mFooterView.findViewById(R.id.footer_textView)).setText(mContext.getResources().getString(R.string.loading));
            ((ProgressBar) mFooterView.findViewById(R.id.progressBar1)).setVisibility(View.VISIBLE);

            if (mSearchStringCatergy != null) {
                String url = "startindex=" + 0 + "&endindex=" + 20 +
                        "&userPID=" + MainActivity.sUserPID + "&gmtvalue="
                        + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + "&searchKey=" + encodeSearchKey(mSearchString) + "&accounttype=ALL";

                Signin signin = new Signin();
                signin.setCallIndex(14);
                signin.execute(url);
            }


        }

        // Switches the views as showInbox does. The list itself only changes when the started load
        // finishes.
        if (openInbox) {
            this.showInbox();
        }
    }

    /**
     * Re-reads the default currency and redraws the rows. The symbol changes only when the name is
     * found by binary search in the sorted Global.mCurrencyNames.
     */
    protected void refreshCurrencySymbol() {

        currencyname = mContext
                .getSharedPreferences("Settings", Context.MODE_PRIVATE)
                .getString("Default Currency", "USD");

        if (Arrays.binarySearch(Global.mCurrencyNames, currencyname) >= 0)
            currencysymbal = Global.getCurrencySymbol(currencyname);

        mInboxAdaptor.notifyDataSetChanged();
    }

    /**
     * Large landscape opens the first receipt and shows the list, camera button and action bar.
     * Large portrait closes an open panel back to the list. Small screens are left unchanged.
     */
    protected void showInbox() {
        if (displayHeight > 320) {
            if (getOrientatinInt() == 2) {
                this.showEditReceipt();
                ((AppCompatActivity) getContext()).getSupportActionBar().show();
                container.findViewById(R.id.searchlistlayout).setVisibility(View.VISIBLE);
                this.container.findViewById(R.id.fab).setVisibility(View.VISIBLE);
                this.setHasOptionsMenu(true);
            } else {
                if (this.container.findViewById(R.id.expenseinfo).getVisibility() == View.VISIBLE) {
                    this.container.findViewById(R.id.expenseinfo).setVisibility(View.GONE);
                    this.container.findViewById(R.id.searchlistlayout).setVisibility(View.VISIBLE);
                    this.container.findViewById(R.id.fab).setVisibility(View.VISIBLE);
                    this.setHasOptionsMenu(false);
                }
            }
        }
    }


    /**
     * Validates the edit panel and posts the receipt with ServerCall index 7, or hands it to
     * convertCurrency when the currency differs from the default. Failures show the error view or
     * the item-name message instead.
     */
    public void saveChanges() {

        LinearLayout layout = (LinearLayout) container
                .findViewById(R.id.tablerlayout);
        Boolean validationcompleted = true;

        for (int i = 1; i <= layout.getChildCount() - 2; i++) {

            String tableitem = ((TextView) layout.getChildAt(i).findViewById(R.id.name)).getText().toString();
            Pattern pattern = Pattern.compile("^[a-zA-Z0-9.'_&\\-\\s]*$");
            Matcher matcher = pattern.matcher(tableitem);
            if (!matcher.matches()) {
                validationcompleted = false;
                ((TextView) layout.getChildAt(i).findViewById(R.id.name)).setBackgroundResource(R.drawable.textfield_activated_holo_light_red);
            }

        }

        // totalamt holds the retailer field (textView2), checked with the item-name pattern.
        // Quotes in the notes become apostrophes.
        String totalamt = ((EditText) container.findViewById(R.id.textView2)).getText().toString();
        String mnotes = ((EditText) container.findViewById(R.id.textView3)).getText().toString().replace('"', '\'');
        String totalmrtxn = ((EditText) container.findViewById(R.id.textView9)).getText().toString();
        String totaltaxes = ((EditText) container.findViewById(R.id.textView8)).getText().toString();

        Pattern pattern1 = Pattern.compile("^[a-zA-Z0-9.'_&\\-\\s]*$");
        Matcher matcherLNaddress = pattern1.matcher(totalamt);


        // Amounts: an optional minus sign, up to 20 digits and at most two decimals. "12.5", "-3",
        // "." and "" match; "1.234" and "1,5" do not.
        Pattern patternamt = Pattern.compile("^(\\-)?\\d{0,20}(\\.\\d{0,2})?$");
        Matcher matchermrtxn = patternamt.matcher(totalmrtxn);
        Matcher matchertaxes = patternamt.matcher(totaltaxes);


        if (!matcherLNaddress.matches()) {
            showErrorView();
        } else {
            if (!matchermrtxn.matches()) {
                showErrorView();
            } else {
                if (!matchertaxes.matches()) {
                    showErrorView();
                } else {
                    // Notes longer than 500 characters are refused.
                    if (mnotes.length() > 500) {
                        showErrorView();
                    } else {

                        // Bad item names scroll the panel to the top and show the allowed
                        // characters; nothing is posted.
                        if (!validationcompleted) {
                            boolean showerrorspace = true;
                            final ScrollView mScrollView = (ScrollView) container.findViewById(R.id.enter_scroll);
                            mScrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mScrollView.fullScroll(ScrollView.FOCUS_UP);

                                }
                            });


                            ((TextView) container.findViewById(R.id.error_message)).setVisibility(View.VISIBLE);
                            ((TextView) container.findViewById(R.id.error_message)).setText("");
                            ((TextView) container.findViewById(R.id.error_message)).setText("Only special characters like & . ' _ -  and spaces are allowed in receipt Item.");
                            ((TextView) container.findViewById(R.id.error_message)).setTextColor(getResources().getColor(R.color.red));

                        } else {
                            ((TextView) container.findViewById(R.id.error_message)).setVisibility(View.GONE);
                            boolean isSaveConverted = false;

                            SharedPreferences sharedPreferences = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                            String x = sharedPreferences.getString("Default Currency", "USD");
                            // A receipt in the default currency is posted directly. Other
                            // currencies take the conversion rules below.
                            if (((TextView) container.findViewById(R.id.currency)).getText().toString().equals(x)) {
                                ((Button) container.findViewById(R.id.save)).setEnabled(false);
                                // receiptId is kept from the earlier receipt when no receipt is
                                // current.
                                if (mCurrentInboxItem != null)
                                    receiptId = mCurrentInboxItem.id;

                                JSONObject basic = getBasicReceiptJson();
                                JSONArray jarray = new JSONArray();
                                String response = "";

                                try {
                                    LinearLayout llTable = (LinearLayout) container
                                            .findViewById(R.id.tablerlayout);
                                    ArrayList<HeaderFields> headerfileds = new ArrayList<HeaderFields>();
                                    for (int i = 1; i <= llTable.getChildCount() - 2; i++) {
                                        View llRow = llTable.getChildAt(i);

                                        ((TextView) layout.getChildAt(i)
                                                .findViewById(R.id.name)).setBackgroundResource(R.drawable.textfield_activated_holo_light);
                                        // Amount
                                        EditText etAmount = (EditText) llRow
                                                .findViewById(R.id.amount);
                                        // Caption
                                        EditText etCaption = (EditText) llRow
                                                .findViewById(R.id.name);
                                        //caregory

                                        TextView etvcategory = (TextView) llRow
                                                .findViewById(R.id.categoryedittextintable);
                                        TextView etID = (TextView) llRow
                                                .findViewById(R.id.categoryedittextintableID);
                                        TextView etURL = (TextView) llRow
                                                .findViewById(R.id.categoryedittextintableURL);

                                        HeaderFields catr = new HeaderFields();

                                        // Row fields: name, category name, price formatted by
                                        // Global.formatDouble, URL-encoded category id, and
                                        // category URL. Rows with an empty amount are left out.
                                        catr.fields[0] = etCaption.getText().toString();
                                        catr.fields[1] = etvcategory != null ? etvcategory.getText()
                                                .toString() : "";
                                        String amount = etAmount != null ? etAmount.getText()
                                                .toString() : "";

                                        if (!amount.equals(""))
                                            catr.fields[2] = Global.formatDouble(amount);
                                        else
                                            catr.fields[2] = amount;
                                        catr.fields[3] = URLEncoder.encode(etID.getText().toString());
                                        catr.fields[4] = etURL.getText().toString();
                                        if (!catr.fields[2].equals("")) {
                                            headerfileds.add(catr);
                                        }

                                    }
                                    // getReceiptItemArray always returns at least one item, so
                                    // reading index 0 next is valid.
                                    jarray = getReceiptItemArray(headerfileds);
                                    basic.put("receiptitems", jarray);

                                    // remember the first item's category for this retailer
                                    String rname = basic.getString("retailer");
                                    if (!Global.RetailerLogoHolder.containsKey(rname)) {
                                        Global.RetailerLogoHolder.put(rname, "");
                                    }
                                    JSONObject item = jarray.getJSONObject(0);

                                    JSONObject casurl = new JSONObject();
                                    casurl.put("value", item.get("Category"));
                                    casurl.put("id", item.get("CategoryId"));
                                    casurl.put("iconURL", item.get("categoryURL"));
                                    Global.retailerWithCategory.put(rname, casurl);


                                    response = "receipt=" + basic.toString();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    response = "";
                                    ((Button) container.findViewById(R.id.save)).setEnabled(true);
                                    return;
                                }
                                Log.e("", "json to post" + response);
                                ServerCall call = new ServerCall();
                                call.setCallIndex(7, mContext);
                                call.execute(response);
                                // already saved, skip the save below
                                isSaveConverted = true;
                            } else {
                                //Get Exchange Rate...

                                if (sharedPreferences.getString("planType", "FREE").equals("PRO")) {
                                    if (sharedPreferences.getBoolean("isautoexchangeenable", false)) {
                                        new convertCurrency(mContext).execute();
                                        isSaveConverted = true;
                                    } else {
                                        isSaveConverted = false;
                                    }
                                } else {
                                    if (isfreeuserselectautoexchange) {
                                        isSaveConverted = false;
                                        isfreeuserselectautoexchange = false;
                                    } else {
                                        new convertCurrency(mContext).execute();
                                        isSaveConverted = true;
                                    }
                                }
                            }

                            // Unconverted post. It reads mCurrentInboxItem without a null check,
                            // so a receipt must be current. Unlike the default-currency path, item
                            // names get quotes replaced and category names are URL-encoded.
                            if (!isSaveConverted) {
                                ((Button) container.findViewById(R.id.save)).setEnabled(false);
                                receiptId = mCurrentInboxItem.id;

                                JSONObject basic = getBasicReceiptJson();
                                JSONArray jarray = new JSONArray();
                                String response = "";

                                try {
                                    LinearLayout llTable = (LinearLayout) container
                                            .findViewById(R.id.tablerlayout);
                                    ArrayList<HeaderFields> headerfileds = new ArrayList<HeaderFields>();

                                    for (int i = 1; i <= llTable.getChildCount() - 2; i++) {

                                        View llRow = llTable.getChildAt(i);

                                        // Amount
                                        EditText etAmount = (EditText) llRow
                                                .findViewById(R.id.amount);
                                        // Caption
                                        EditText etCaption = (EditText) llRow
                                                .findViewById(R.id.name);
                                        //caregory

                                        TextView etvcategory = (TextView) llRow
                                                .findViewById(R.id.categoryedittextintable);

                                        TextView etID = (TextView) llRow
                                                .findViewById(R.id.categoryedittextintableID);
                                        TextView etURL = (TextView) llRow
                                                .findViewById(R.id.categoryedittextintableURL);

                                        HeaderFields catr = new HeaderFields();

                                        catr.fields[0] = etCaption.getText().toString().replace('"', '\'');
                                        catr.fields[1] = URLEncoder.encode(etvcategory != null ? etvcategory.getText()
                                                .toString() : "");
                                        String amount = etAmount != null ? etAmount.getText()
                                                .toString() : "";

                                        if (!amount.equals(""))
                                            catr.fields[2] = Global.formatDouble(amount);
                                        else
                                            catr.fields[2] = amount;
                                        catr.fields[3] = URLEncoder.encode(etID.getText().toString());
                                        catr.fields[4] = etURL.getText().toString();
                                        if (!catr.fields[2].equals("")) {
                                            headerfileds.add(catr);
                                        }

                                    }
                                    jarray = getReceiptItemArray(headerfileds);
                                    basic.put("receiptitems", jarray);

                                    // remember the first item's category for this retailer
                                    String rname = basic.getString("retailer");
                                    if (!Global.RetailerLogoHolder.containsKey(rname)) {
                                        Global.RetailerLogoHolder.put(rname, "");
                                    }
                                    JSONObject item = jarray.getJSONObject(0);

                                    JSONObject casurl = new JSONObject();
                                    casurl.put("value", item.get("Category"));
                                    casurl.put("id", item.get("CategoryId"));
                                    casurl.put("iconURL", item.get("categoryURL"));
                                    Global.retailerWithCategory.put(rname, casurl);


                                    response = "receipt=" + basic.toString();
                                    Log.e("", "json to post" + response);
                                    ServerCall call = new ServerCall();
                                    call.setCallIndex(7, mContext);
                                    call.execute(response);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Handles a back press. Returns true when an open edit panel was closed back to the list: in
     * portrait on large screens, and in any orientation on small ones. Otherwise it calls Global's
     * doWhileClose and returns false. Any exception also returns false.
     */
    public boolean onBack() {
	try {
	    if (this.displayHeight > 320) {

		if (getOrientatinInt() == 1 && 
			container.findViewById(R.id.expenseinfo).getVisibility() == View.VISIBLE) {
		    container.findViewById(R.id.expenseinfo).setVisibility(View.GONE);
		    container.findViewById(R.id.searchlistlayout).setVisibility(View.VISIBLE);
		    container.findViewById(R.id.fab).setVisibility(View.VISIBLE);
		    
		} else {
		    Global.getInstance().doWhileClose();
		    return false;
		}
	    } else {
		if (container.findViewById(R.id.expenseinfo).getVisibility() == View.VISIBLE) {
		    container.findViewById(R.id.expenseinfo).setVisibility(View.GONE);
		    container.findViewById(R.id.searchlistlayout).setVisibility(View.VISIBLE);
		    container.findViewById(R.id.fab).setVisibility(View.VISIBLE);
		} else {
		    Global.getInstance().doWhileClose();
		    return false;
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    return false;
	}
	// the views were already switched back, so the back press counts as handled
	try {
	    // Reached only after the panel was closed, so the menu returns to Search and Refresh.
	    goingtoEdit = false;

	    setHasOptionsMenu(false);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return true;
    }

    /**
     * mCurrentInboxItem.category holds a JSON array. This returns the first entry's "category"
     * value, or its "Category" value when that key is present; e.g. [{"Category":"Food"}] gives
     * "Food". A parse error prints a trace and gives "".
     */
    public String getCategory() {
	String category = "";
        try {
            if (new JSONArray(mCurrentInboxItem.category).getJSONObject(0).has("category")) {
        	category = new JSONArray(mCurrentInboxItem.category).getJSONObject(0)
			.getString("category");
            }    
	} catch (JSONException e1) {
	    e1.printStackTrace();
	}
	try {
	    if (new JSONArray(mCurrentInboxItem.category).getJSONObject(0).has("Category")) {
		category = new JSONArray(mCurrentInboxItem.category).getJSONObject(0)
			.getString("Category");
	    }
	} catch (JSONException e1) {
	    e1.printStackTrace();
	}
        return category;
    }
    
    /**
     * Reads "categoryID" from the last entry of the category array, or "" when it is absent or the
     * text does not parse.
     */
    public String getCategoryID() {
	    String category = "";
	    try {
		if (new JSONArray(mCurrentInboxItem.category).getJSONObject(new JSONArray(mCurrentInboxItem.category).length()-1).has("categoryID")) {
		    category = new JSONArray(mCurrentInboxItem.category).getJSONObject(new JSONArray(mCurrentInboxItem.category).length()-1).getString("categoryID");
		}
	    
	    } catch (JSONException e1) {
		    e1.printStackTrace();
	    }
	return category;
    }
    
    /**
     * Reads "categoryURL" from the last entry of the category array, or "" when it is absent or
     * the text does not parse.
     */
    public String getCategoryURL() {
	    String category = "";
	    try {
		if (new JSONArray(mCurrentInboxItem.category).getJSONObject(new JSONArray(mCurrentInboxItem.category).length()-1).has("categoryURL")) {
		    category = new JSONArray(mCurrentInboxItem.category).getJSONObject(new JSONArray(mCurrentInboxItem.category).length()-1).getString("categoryURL");
		}
	    
	    } catch (JSONException e1) {
		    e1.printStackTrace();
	    }
	return category;
    }
    
    /**
     * Turns item rows into the JSON array the server receives, with ids as 1-based strings. An
     * empty list, or one item whose price text is exactly "0.0", becomes a single blank item
     * priced "0.00". A JSONException midway returns the items built so far.
     */
    public JSONArray getReceiptItemArray(ArrayList<HeaderFields> receiptItemList) {
	JSONArray jsonArray = new JSONArray();
	try {
	    if (receiptItemList.size() == 0 || (receiptItemList.size() == 1 && receiptItemList.get(0).fields[2].equals("0.0"))) { 
		JSONObject jsObj = new JSONObject();
		jsObj.put("id", "" + 1);
		jsObj.put("name", "");
		jsObj.put("Category", "");
		jsObj.put("CategoryId", "");
		jsObj.put("price", "0.00");
		jsObj.put("categoryURL", "");
		jsonArray.put(jsObj);
            } else {  
        	for (int i = 0; i < receiptItemList.size(); i++) {
        		JSONObject jsObj = new JSONObject();
        		jsObj.put("id", "" + (i + 1));
        		jsObj.put("name", receiptItemList.get(i).fields[0]);
        		jsObj.put("Category", receiptItemList.get(i).fields[1]);
        		jsObj.put("price", receiptItemList.get(i).fields[2]);
        		jsObj.put("CategoryId", receiptItemList.get(i).fields[3]);
        		jsObj.put("categoryURL", receiptItemList.get(i).fields[4]);
        		jsonArray.put(jsObj);
        	}
		}
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return jsonArray;
    }
    
    /**
     * Returns a copy of the list with header rows inserted; the input is unchanged. A header has
     * headername, id (same text), startdate as its newest bound, enddate as its oldest, and total
     * and count over its receipts. total sums only default-currency receipts. The bounds only move
     * back in time, so receipts are expected newest first with non-null dates.
     */
    public ArrayList<InboxItem> addHeader(boolean isSearch,
		ArrayList<InboxItem> mReceiptList) {
	ArrayList<InboxItem> dummyitemlist = new ArrayList<InboxItem>();
	dummyitemlist.addAll(mReceiptList);
	this.thisMonth = -1;
	final String[] DAYS = new String[] { "Sunday", "Monday", "Tuesday",
		"Wednesday", "Thursday", "Friday", "Saterday" };
		// nowcal starts at 23:59:59 today. Month, the lower bound of the header being filled,
		// starts there too, so the first receipt at or before that moment opens the first header.
		Calendar nowcal = Calendar.getInstance();
		nowcal.set(Calendar.HOUR_OF_DAY, 23);
		nowcal.set(Calendar.MINUTE, 59);
		nowcal.set(Calendar.SECOND, 59);
		java.util.Date Month = nowcal.getTime();
		java.util.Date weekstartdaterandomnum = nowcal.getTime();
		// end of today, kept for the current month header
		java.util.Date todayEnd = Month;
		int curmonth = Month.getMonth();
		
		Calendar cal = (Calendar) nowcal.clone();
		// Twelve months back, at the last second of that month; a receipt at or before it goes
		// under "Older". If today is the 10th of month M, this is the end of month M-12.
		cal.add(Calendar.MONTH, -12);
		cal.set(Calendar.DATE,
			cal.getActualMaximum(Calendar.DAY_OF_MONTH));
	    cal.set(Calendar.HOUR_OF_DAY, 23);
	    cal.set(Calendar.MINUTE, 59);
	    cal.set(Calendar.SECOND, 59);
		java.util.Date olderdate = cal.getTime();

		int cur_year = Month.getYear();
		int day_of_week = Month.getDay();
		// Day of month of this week's Sunday, since getDay counts Sunday as 0; a Wednesday the
		// 10th gives 7. Early in a month it can be zero or negative, and then every current-month
		// receipt counts as this week.
		int start_date = Month.getDate() - day_of_week;
	
		
		// endDate becomes the end of yesterday, so a receipt after it but not after Month is from
		// today.
		nowcal.add(Calendar.DATE, -1);
		nowcal.set(Calendar.HOUR_OF_DAY, 23);
	    nowcal.set(Calendar.MINUTE, 59);
	    nowcal.set(Calendar.SECOND, 59);
	    
	
	    Log.e("","end date"+dfDate.format(nowcal.getTime()));
		java.util.Date endDate = nowcal.getTime();

		int index = 0;

		// A category search (the report's) gets a summary row at the top, and the walk starts after it.
		if (mSearchString != null && mSearchStringCatergy != null) {
		    InboxItem item = new InboxItem();

		    item.headername = headerrepotcatery;
		    item.total = String.valueOf(total_fr_repot);
		    dummyitemlist.add(0, item);
		    index = 1;
		}
		java.util.Date lastEndDate = null;
		int headerindex = -1;
		double tot = 0.0;
		int count = 0;
		int monthindex = -1;
		// i also steps past inserted headers: after an insert at i, i moves to the receipt, so the
		// totals below count it once.
		for (int i = index; i < dummyitemlist.size(); i++) {
		    java.util.Date dt = dummyitemlist.get(i).date;
		    // A receipt not after Month lies beyond the open header's lower bound, so it needs a
		    // new header. Newer receipts go to the branch further down.
		    int isNextMonthOrYear = dt.compareTo(Month);
		    if (isNextMonthOrYear <= 0) {
		    InboxItem item = new InboxItem();
		    java.util.Date dummyDat = dummyitemlist.get(i).date;

		    int dateresult = dummyDat.compareTo(endDate);
		    // Moves endDate back one day per step and counts the steps in monthindex, so
		    // monthindex ends at -1 for today, -2 for yesterday, and lower for earlier days.
		    while (dateresult <= 0) {

			monthindex = monthindex - 1;

			nowcal.add(Calendar.DATE, -1);
			endDate = nowcal.getTime();

			dateresult = dummyDat.compareTo(endDate);

		    }

		    int enddateresult = dummyDat.compareTo(olderdate);
		    // The walk stops here, so all remaining receipts sit under this single header.
		    if (enddateresult <= 0) {
			item.headername = "Older";
			item.startdate = Month;
			item.id = item.headername;
			dummyitemlist.add(i, item);
			break;
		    } else {
			java.util.Date nextEndDate;
			java.util.Date currentdate = dummyitemlist.get(i).date;
			// Same month number and year as today, using the Date getters; both years count from
			// 1900.
			if (currentdate.getMonth() == curmonth
				&& currentdate.getYear() == cur_year) {
			    if (this.thisMonth == -1) {
				
				// thisMonth is set only while it is -1. This method resets it on entry, so it holds
				// the first current-month index of this call.
				this.thisMonth = i;
			    }

			    java.util.Date dummy = dummyitemlist.get(i).date;
			    // Receipts from this week get day headers: monthindex -1 gives Today, -2
			    // Yesterday, and lower values the first three letters of the weekday from DAYS.
			    // The previous header already holds its running total from the per-receipt update
			    // below, so only the counters restart.
			    if (start_date <= dummy.getDate()) {

				if (monthindex == -1) {
				    item.headername = getResources()
					    .getString(R.string.today);// "Today"
				    if (headerindex != -1) {
					tot = 0.0;
					count = 0;
					headerindex = -1;
				    }
				}
				if (monthindex == -2) {
				    item.headername = getResources()
					    .getString(R.string.yesterday);// "Yesterday";
				    if (headerindex != -1) {
					tot = 0.0;
					count = 0;
					headerindex = -1;
				    }
				}

				if (monthindex <= -3) {
				    item.headername = DAYS[dummyitemlist
					    .get(i).date.getDay()].substring(0, 3);
				    if (headerindex != -1) {
					tot = 0.0;
					count = 0;
					headerindex = -1;
				    }
				}

				// The day header spans from Month down to endDate, and nowcal steps back a day to
				// give the next bound.
				monthindex = monthindex - 1;
				item.startdate = Month;
				item.enddate = endDate;
				nowcal.add(Calendar.DATE, -1);
				nextEndDate = nowcal.getTime();
				lastEndDate = endDate;

			    } else {
				// Earlier current-month receipts get week headers. The first week ends at 23:59:59
				// on this week's Sunday and reaches seven days back, but never past the month
				// start: setting DATE to 0 gives the last day of the previous month. Each later
				// step repeats this, up to "5 week ago".
				Calendar onecal = Calendar.getInstance();
				onecal.add(Calendar.DATE, day_of_week * -1);

				onecal.set(Calendar.HOUR_OF_DAY, 23);
				onecal.set(Calendar.MINUTE, 59);
				onecal.set(Calendar.SECOND, 59);
				item.startdate = onecal.getTime();

				onecal.add(Calendar.DATE, -7);
				if (onecal.getTime().getMonth() == curmonth) {
				    item.enddate = onecal.getTime();
				} else {
				    onecal.add(Calendar.DATE, 7);
				    onecal.set(Calendar.DATE, 0);
				    item.enddate = onecal.getTime();
				}

				int dateresult1 = dummyDat.compareTo(onecal
					.getTime());

				if (dateresult1 > 0) {
				    item.headername = "1 "
					    + getResources().getString(
						    R.string.weekago);
				} else {
				    item.startdate = onecal.getTime();
				    onecal.add(Calendar.DATE, -7);
				    if (onecal.getTime().getMonth() == curmonth) {
					item.enddate = onecal.getTime();
				    } else {
					onecal.add(Calendar.DATE, 7);
					onecal.set(Calendar.DATE, 0);
					item.enddate = onecal.getTime();
				    }
				    dateresult1 = dummyDat.compareTo(onecal
					    .getTime());

				    if (dateresult1 > 0) {
					item.headername = "2 " 
						+ getResources()
						.getString(
							R.string.weekago);

				    } else {
					item.startdate = onecal.getTime();
					onecal.add(Calendar.DATE, -7);
					if (onecal.getTime().getMonth() == curmonth) {
					    item.enddate = onecal.getTime();
					} else {
					    onecal.add(Calendar.DATE, 7);
					    onecal.set(Calendar.DATE, 0);
					    item.enddate = onecal.getTime();
					}
					dateresult1 = dummyDat.compareTo(onecal
						.getTime());

					if (dateresult1 > 0) {
					    item.headername = "3 "
						    + getResources()
							    .getString(
								    R.string.weekago);
					} else {
					    item.startdate = onecal.getTime();
					    onecal.add(Calendar.DATE, -7);
					    if (onecal.getTime().getMonth() == curmonth) {
						item.enddate = onecal.getTime();
					    } else {
						onecal.add(Calendar.DATE, 7);
						onecal.set(Calendar.DATE, 0);
						item.enddate = onecal.getTime();
					    }
					    dateresult1 = dummyDat
						    .compareTo(onecal.getTime());

					    if (dateresult1 > 0) {
						item.headername = "4 "
							+ getResources()
								.getString(
									R.string.weekago);
					    } else {
						item.startdate = onecal
							.getTime();
						onecal.add(Calendar.DATE, -7);
						if (onecal.getTime().getMonth() == curmonth) {
						    item.enddate = onecal
							    .getTime();
						} else {
						    onecal.add(Calendar.DATE,
							    7);
						    onecal.set(Calendar.DATE,
							    0);
						    item.enddate = onecal
							    .getTime();
						}
						dateresult1 = dummyDat
							.compareTo(onecal
								.getTime());

						if (dateresult1 > 0) {
						    item.headername = "5 "
							    + getResources()
								    .getString(
									    R.string.weekago);
						}
					    }
					}
				    }

				}
				    // The header found ends at this bound; the following header starts there and
				    // reaches a week further back.
				    endDate = onecal.getTime();
			    onecal.add(Calendar.DATE, -7);
			    nextEndDate = onecal.getTime();
			    lastEndDate = onecal.getTime();
			   
			    }
			    try {
				if (dummyitemlist.get(i).currency
					.equals(settings.getString(
						"Default Currency", "USD"))) {
				    Global.getDouble(Global.formatDouble(dummyitemlist
					    .get(i).total));
				}

			    } catch (NumberFormatException e) {
				e.printStackTrace();
			    }
			} else {
			    
			    // Receipts from other months get a "MMM yyyy" header in the default locale,
			    // spanning the first day at 00:00:01 to the last day at 23:59:59. The next bound
			    // is the first day of the month before.
			    SimpleDateFormat dateFormate = new SimpleDateFormat(
				    "MMM yyyy");
			    Calendar onecal = Calendar.getInstance();
			    onecal.setTime(dummyitemlist.get(i).date);
			    item.headername = dateFormate.format(onecal.getTime());
			    onecal.set(Calendar.DATE, 1);
				    onecal.set(Calendar.HOUR_OF_DAY, 0);
				    onecal.set(Calendar.MINUTE, 0);
				    onecal.set(Calendar.SECOND, 1);
				    
			    item.enddate = onecal.getTime();
				
			    onecal.set(Calendar.DATE,
					    onecal.getActualMaximum(Calendar.DAY_OF_MONTH));
				    onecal.set(Calendar.HOUR_OF_DAY, 23);
				    onecal.set(Calendar.MINUTE, 59);
				    onecal.set(Calendar.SECOND, 59);
				    
				item.startdate = onecal.getTime();
				    endDate = item.enddate;
			    
			    onecal.add(Calendar.MONTH, -1);
			    onecal.set(Calendar.DATE, 1);

			   nextEndDate = onecal.getTime();

			}
			// Before the new header opens, the previous one receives its final total and count,
			// and the counters restart.
			if (headerindex != -1) {
			    dummyitemlist.get(headerindex).total = Global.formatDouble(tot);
			    dummyitemlist.get(headerindex).count = "" + count;
			    count = 0;
			    tot = 0.0;
			}
			// The header is inserted at i, ahead of the receipt, and i moves to the receipt.
			item.id = item.headername;
			dummyitemlist.add(i, item);
			Month = endDate;
			endDate = nextEndDate;
			headerindex = i;
			i = i + 1;

		    }
		} else if (dt.compareTo(Month) > 0) {
		    // The receipt is newer than the open header's lower bound. Usually it just joins that
		    // header; only a receipt dated after today gets a month header of its own here.
		    Calendar onecal = Calendar.getInstance();
		    onecal.set(Calendar.HOUR_OF_DAY, 23);
		    onecal.set(Calendar.MINUTE, 59);
		    onecal.set(Calendar.SECOND, 59); 
		    java.util.Date dateTo = onecal.getTime();
		    // The first receipt in the current month number sets thisMonth and restarts the
		    // counters.
		    if (dateTo.getMonth() == dummyitemlist.get(i).date.getMonth()) {
			if (this.thisMonth == -1) {
			    this.thisMonth = i;
			    tot = 0.0;
			    count = 0;
			}
			
		    }

		    int isNextMonthOrYear1 = dateTo
			    .compareTo(dummyitemlist.get(i).date);
		    if (isNextMonthOrYear1 < 0) {
			java.util.Date tempdate = dummyitemlist.get(i).date;

			Calendar onecal1 = Calendar.getInstance();
			InboxItem item = new InboxItem();
			int isSameMonthOrYear = weekstartdaterandomnum.compareTo(tempdate);

			// A dated-after-today receipt gets a month header when it is older than the first day
			// of the last such header, or when it is the very first row, unless it is the
			// thisMonth row. weekstartdaterandomnum starts at the end of today, so two later
			// months each get one header.
			if (isSameMonthOrYear > 0
				&& this.thisMonth != i
				|| i == 0
				&& this.thisMonth != i) {

			    SimpleDateFormat dateFormate = new SimpleDateFormat(
				    "MMM yyyy");
			    item.headername = dateFormate.format(tempdate);

			    item.enddate = onecal1.getTime();

			    onecal1.set(Calendar.DATE,
				    onecal1.getActualMaximum(Calendar.DAY_OF_MONTH));
			    onecal1.set(Calendar.HOUR_OF_DAY, 23);
			    onecal1.set(Calendar.MINUTE, 59);
			    onecal1.set(Calendar.SECOND, 59);
			   item.startdate = onecal1.getTime();
			    
			    onecal1.add(Calendar.MONTH, -1);
			    onecal1.set(Calendar.DATE, 1);

			    onecal1.setTime(tempdate);
			    onecal1.set(Calendar.DATE, 1);

			    onecal1.set(Calendar.HOUR_OF_DAY, 0);
			    onecal1.set(Calendar.MINUTE, 0);
			    onecal1.set(Calendar.SECOND, 1);
			    weekstartdaterandomnum = onecal1.getTime();
			    tot = 0.0;
			    count = 0;
			    item.id = item.headername;
			    dummyitemlist.add(i, item);
			    headerindex = i;
			    i = i + 1;
			}

		    }
		}
		    // Every receipt adds its total only when its currency is the default one, but it is
		    // counted either way; e.g. USD 10, USD 5 and EUR 7 with a USD default give 15.00 and a
		    // count of 3. Text that does not parse is printed and skipped.
		    try {
			if (dummyitemlist.get(i).currency
				.equals(settings.getString("Default Currency",
					"USD"))) {
			    tot = tot + Global.getDouble(dummyitemlist.get(i).total);

			}
		    } catch (NumberFormatException e) {
			e.printStackTrace();
		    }

		    count = count + 1;

		    // The open header is updated after every receipt, so it is correct even when the walk
		    // stops early, except at the thisMonth row.
		    if (headerindex != -1 && this.thisMonth != i) {

			dummyitemlist.get(headerindex).total = Global.formatDouble(tot);
			dummyitemlist.get(headerindex).count = "" + count;
		    }

		}
		// Final update for the last header opened.
		if (headerindex != -1) {
		    dummyitemlist.get(headerindex).total = Global.formatDouble(tot);
		    dummyitemlist.get(headerindex).count = "" + count;
		}
		    // For search lists that reached this week's day headers, a current-month header is
		    // inserted at thisMonth. It spans from the end of today to the last day bound used,
		    // and its total and count are recomputed below.
		    if (isSearch && lastEndDate != null) {
			Calendar onecal = Calendar.getInstance();
		    InboxItem item = new InboxItem();

		    SimpleDateFormat dateFormate = new SimpleDateFormat(
			    "MMM yyyy");
		    item.headername = dateFormate.format(onecal.getTime());
		    item.startdate = todayEnd;
		    

		    onecal.set(Calendar.DATE, 1);

		    onecal.set(Calendar.HOUR_OF_DAY, 0);
		    onecal.set(Calendar.MINUTE, 0);
		    onecal.set(Calendar.SECOND, 1);
		    item.enddate = lastEndDate;
		    item.id = item.headername;
		    // thisMonth was set in the day-header branch, which also set lastEndDate, so the index
		    // exists here.
		    dummyitemlist.add(this.thisMonth, item);
		    tot = 0.0;
		    count = 0;

		    for (int i = 0; i < dummyitemlist.size(); i++) {
			if (dummyitemlist.get(i).date != null) {
			    Calendar onecal1 = Calendar.getInstance();

			    onecal1.set(Calendar.DATE,
				    onecal1.getActualMaximum(Calendar.DAY_OF_MONTH));
			    onecal1.set(Calendar.HOUR_OF_DAY, 23);
			    onecal1.set(Calendar.MINUTE, 59);
			    onecal1.set(Calendar.SECOND, 59);

			    java.util.Date dateFrom = dummyitemlist.get(i).date;

			    // stop at the first item before the start of the current month
			    int isNextMonthOrYear1 = dateFrom.compareTo(onecal.getTime());
			    if (isNextMonthOrYear1 < 0) {
				break;

			    }
			    try {
				Calendar onecal2 = Calendar.getInstance();

				onecal2.setTime(dummyitemlist.get(i).date);
				String date_Time1 = dateFormate.format(onecal2
					.getTime());

				// Only receipts whose "MMM yyyy" text equals the header id are counted, i.e.
				// current-month receipts, with the total again limited to the default currency.
				if (dummyitemlist.get(this.thisMonth).id
					.equals(date_Time1)) {
				    if (dummyitemlist.get(i).currency
					    .equals(settings.getString(
						    "Default Currency", "USD"))) {
					tot = tot + Global.getDouble(dummyitemlist.get(i).total);
				    }
				    count = count + 1;
				}
			    } catch (NumberFormatException e) {
				e.printStackTrace();
			    }
			}
		    }
		    dummyitemlist.get(this.thisMonth).total = Global.formatDouble(tot);
		    dummyitemlist.get(this.thisMonth).count = "" + count;

		}
	    
	return dummyitemlist;
	
    }
    
    /**
     * True when value equals one of the array elements; used to tell short day and week header
     * names from month names.
     */
    public boolean contains(String[] arr, String value){
	boolean result = Arrays.asList(arr).contains(value);
	return result;
    }
	
	/**
	 * The returned path is the trimmed input; null or empty input gives "No Receipt". When no file
	 * exists at the trimmed path but one exists at the untrimmed input, e.g. " /sd/r.jpg" with a
	 * leading space, that image is scaled to 60x60 and written as PNG to the trimmed path. URLs
	 * pass through with no file work.
	 */
	public static String getReceiptThumbUrl(String receiptUrl) {
		
		if (receiptUrl == null) {
		    return "No Receipt";
		}
		StringBuilder thumb = new StringBuilder(receiptUrl.trim());
		if (receiptUrl.equals("")) {
		    thumb.insert(0, "No Receipt");
		    receiptUrl = "No Receipt";
		}
		
		if (new File(thumb.toString()).exists()) {
		    
		    return thumb.toString();
		} 

          if (new File(receiptUrl).exists()) {
		    
		    try {
                Bitmap b = BitmapFactory.decodeFile(receiptUrl);
                Bitmap out = getResizedBitmap(b, 60, 60);
                File file = new File(thumb.toString());
                FileOutputStream fOut;

                try {
                    fOut = new FileOutputStream(file);
                    // PNG is lossless, so the quality value 40 has no effect on the output.
                    out.compress(Bitmap.CompressFormat.PNG, 40, fOut);
                    fOut.flush();
                    fOut.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (out != null) {
                    out.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
	    }

	    return thumb.toString();
		
	}
	
	/**
	 * Scales to newWidth by newHeight. Heights over 1400 are treated as 1280, so only the top 1280
	 * rows are used; e.g. 1000x2000 crops to 1000x1280, and the scales 60/1000 and 60/1280 give
	 * 60x60.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		 if (height > 1400) {
			 height = 1280;
		 }
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(
		   bm, 0, 0, width, height, matrix, false);
		return resizedBitmap;
	}

	/**
	 * Show views again
	 */
	private void showViews() {
		// Dismisses the tutorial, shows the list area and hides the empty-list text. The edit
		// panel is shown only in large landscape or when movetoreceiptdetail is set.
		if (this.materialTapTargetSequence != null) {
			this.materialTapTargetSequence.dismiss();
		}
		container.findViewById(R.id.inboxpage).setVisibility(View.VISIBLE);
		container.findViewById(R.id.textView1).setVisibility(View.GONE);
		if ((this.displayHeight > 320 && getOrientatinInt() == 2) || movetoreceiptdetail) {
			if (expenseinfo != null) {
				
				expenseinfo.setVisibility(View.VISIBLE);
			}
		}
		mInboxListView.setVisibility(View.VISIBLE);
	}

	/**
	 * The action bar may still be hidden by an earlier batch selection, so it is shown again
	 * whenever the fragment starts.
	 */
	@Override
	public void onStart() {
		((AppCompatActivity)mContext).getSupportActionBar().show();
		container.findViewById(R.id.expenseinfo);
		super.onStart();
	}

	/**
	 * Shows the action bar again, since batch selection hides it and this fragment may be
	 * destroyed mid-selection.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		((AppCompatActivity)getContext()).getSupportActionBar().show(); 
		
	}

	/**
	 * Closes any tutorial prompts before the fragment pauses.
	 */
	@Override
	public void onPause() {
		if (this.materialTapTargetSequence != null) {
			this.materialTapTargetSequence.dismiss();
		}
		super.onPause();
	}

	/**
	 * callIndex selects the setup done in onPreExecute. At the default -1, only the refresh
	 * indicator and the role check run.
	 *
	 * One task serves inbox loads (5, 14), deletes (10, 47) and the approval calls (43, 44, 45).
	 * callIndex must be set before execute. doInBackground runs off the UI thread and
	 * onPostExecute runs on it.
	 */
	public class Signin extends AsyncTask<String, Void, String> {

		/**
		 * Modal progress dialog for deletes and approval calls; dismissed at the end of
		 * onPostExecute.
		 */
		android.app.ProgressDialog dialog = null;
		/**
		 * Marks a first-page load. The response then replaces the list, is written to the
		 * "InboxCache" file and the object cache, and opens the first receipt.
		 */
		boolean isFirst20Items = false;
		/**
		 * Makes a callIndex 5 load read the cached JSON after starting pending uploads, instead of
		 * the server, unless GPS work is in progress.
		 */
		boolean islocal = false;
		/**
		 * Headered list built in onPostExecute; it becomes mReceiptList only when receipts were
		 * found.
		 */
		ArrayList<InboxItem> mReceiptListLocal = null;
		int callIndex = -1;
		ArrayList<HeaderFields> receiptItemList = null;
		
		public void setCallIndex(int callIndex) {
			this.callIndex = callIndex;
		}
		
		/**
		 * Row to remove locally after a successful single delete; -1 makes the task reload the
		 * whole inbox instead.
		 */
		int deleteIndex = 0;
		
		public void deleteIndex(int deleteIndex) {
			this.deleteIndex = deleteIndex; 
		}
		
		public void setReceiptItems(
				ArrayList<HeaderFields> receiptItemList) {
			this.receiptItemList = receiptItemList;
		}
		
		/**
		 * Sets the in-progress flag and the refresh indicator, shows the list spinner for a
		 * first-page callIndex 5 load, and a modal dialog for deletes and approvals. The settings
		 * field must already be set, because RoleName is read from it here.
		 */
		@Override
		protected void onPreExecute() {
			loadinpoxprogress = true;
			FragmentViewContainer.mngfarg.startRefreshProgresh();

			if ((callIndex == 14 || callIndex == 5)
					&& isFirst20Items && callIndex == 5) {
				container.findViewById(R.id.inboxlist_progress).setVisibility(View.VISIBLE);
			}
			if (callIndex == 10 || callIndex == 47
					|| callIndex == 43 || callIndex == 44 
					|| callIndex == 45) {
				dialog = android.app.ProgressDialog
						.show(mContext, "", "Please wait...", true);
				dialog.show();
			}
			if (callIndex == 5) {
				stopLoadMoreServerCall = true;
			}

			
			// The rejected list always hides the employee spinner. A business owner's callIndex 5
			// load shows it.
			String roleName = settings.getString("RoleName", "");
			if (FragmentViewContainer.rejectedcall) {
				hideEmpSpinner();
			} else if (!roleName.equals("") )  {
				
				if (roleName.equals("BUSINESSOWNER") && callIndex == 5) {
					showEmpSpinner();
				}	
			}
			
			super.onPreExecute();
		}
        /**
         * Returns the raw response, the cached JSON, or an exception's message ("" if it has
         * none). callIndex may be changed to pick the server call, and is set back to 5
         * afterwards, so onPostExecute takes the list branch.
         */
        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                // The rejected list uses server call 46, whether or not islocal is set.
                if (callIndex == 5 && FragmentViewContainer.rejectedcall == true) {
                    result = Global.makeServerCallJsonResponse(46, params[0]);
                    callIndex = 5;
                } else if (callIndex == 5 && islocal == true && !Global.isGPSInprogress) {
                    Global.startUploadPendingReceipt();
                    result = Global.readFile("cache", "InboxCache");
                } else if (callIndex == 5 && Global.dc.isConnectingToInternet()) {
                    String roleName = settings.getString("RoleName", "");
                    if (empspinner.getSelectedItem() != null) {
                        if (((String) empspinner.getSelectedItem()).equals("All Employees"))
                            callIndex = 39;
                        else {
                            callIndex = 42;
                            params[0] = params[0] + "&userId=" + URLEncoder.encode((String) empspinner.getSelectedItem());
                        }
                    } else {
                        if (!roleName.equals("") && roleName.equals("EMPLOYEE")) {
                            callIndex = 38;
                            params[0] = params[0] + "&userId=" + URLEncoder.encode(MainActivity.sUsername);
                        }
                    }
                    result = Global.makeServerCallJsonResponse(callIndex, params[0]);
                    callIndex = 5;
                } else if ((callIndex == 14 || callIndex == 43 || callIndex == 44 || callIndex == 45 || callIndex == 10 || callIndex == 47)) {
                    result = Global.makeServerCallJsonResponse(callIndex, params[0]);
                } else {
                    result = Global.readFile("cache", "InboxCache");
                }
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    result = e.getMessage();
                }
                e.printStackTrace();
            }
            return result;
        }

        /**
         * The list branch parses the response, merges the receipts into mTempReceiptList, rebuilds
         * the headers, updates the caches and footer, and shows the list or the empty state. The
         * other branches report deletes and approvals. Every branch ends by clearing the
         * in-progress state.
         */
        @Override
        protected void onPostExecute(String result) {
            String status = "Error";
            String message = result;
            FragmentViewContainer.mngfarg.finishRefreshProgresh();

            if ((callIndex == 5 || callIndex == 14 || callIndex == 38 || callIndex == 42 || callIndex == 39)) {
                JSONArray receiptarray = null;
                try {
                    JSONArray array;
                    try {
                        array = new JSONArray(result);
                    } catch (JSONException je) {
                        // Fall back to the cached inbox when the response is not a receipt list
                        String cached = Global.readFile("cache", "InboxCache");
                        if (cached.equals(""))
                            cached = "[[]]";
                        message = cached;
                        array = new JSONArray(message);
                    }
                    // The receipts are the first element of the outer array, e.g. [[{...},{...}]].
                    receiptarray = array.getJSONArray(0);
                    JSONArray array1 = array.getJSONArray(0);
                    // First page: the raw response is written to "InboxCache" only when online
                    // with no upload thread running. Pending uploads are then added, and jaoff
                    // starts over.
                    if (isFirst20Items == true) {
                        if (Global.dc.isConnectingToInternet() && Global.isThreadInprogress == false)
                            Global.writeFile(array.toString(), "cache", "InboxCache");
                        receiptarray = Global.getInstance().addReceiptToUpload(array.getJSONArray(0));
                        jaoff = receiptarray;
                    } else {
                        if (jaoff == null)
                            jaoff = new JSONArray();
                        receiptarray = array.getJSONArray(0);
                        // Later pages: mEndIndex shrinks to what arrived, e.g. start 60 with 25
                        // rows gives 84, so the next page starts at 85.
                        mEndIndex = mStartIndex + receiptarray.length() - 1;
                        for (int i = 0; i < receiptarray.length(); i++) {
                            jaoff.put(receiptarray.getJSONObject(i));
                        }
                    }
                    // Only a first-page load (call 5) replaces the list; searches and later pages
                    // add to it.
                    if (isFirst20Items == true && callIndex == 5) {
                        mTempReceiptList.clear();
                    }
                    // 60 or more rows while online with no upload thread running means more may
                    // exist.
                    if (array1.length() >= 60) {
                        if (Global.dc.isConnectingToInternet() && Global.isThreadInprogress == false)
                            endReached = false;
                        else
                            endReached = true;
                    } else
                        endReached = true;

                    // Each receipt is removed before it is added, so one already listed and equal
                    // under InboxItem.equals is not doubled.
                    for (int i = 0; i < receiptarray.length(); i++) {
                        try {
                            InboxItem inboxItem = Global.getInboxItem(receiptarray.getJSONObject(i));

                            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                            Date now = new Date();
                            String CurrentDate = format.format(inboxItem.date);

                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 1);
                            // newDate is one year ago today at 00:00:01.
                            calendar.add(Calendar.YEAR, -1);
                            Date newDate = calendar.getTime();
                            String newDateNewFormat = format.format(newDate);
                            String[] currentDate1 = CurrentDate.split("\\/");
                            String CurrentMonth = currentDate1[0];
                            String CurrentDay = currentDate1[1];
                            String CurrentYear = currentDate1[2];
                            String[] previousDate1 = newDateNewFormat.split("\\/");
                            String PreviousMonth = previousDate1[0];
                            String PreviousDay = previousDate1[1];
                            String PreviousYear = previousDate1[2];

                            if (inboxItem.date != null) {
                                try {
                                    String planType = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("planType", "FREE");
                                    // FREE, ACCOUNTANTFREE and BUSINESSFREE keep only receipts
                                    // after newDate and before now, and show a toast for each one
                                    // left out, including those dated after now. Other plans keep
                                    // every dated receipt.
                                    if (planType.equals("FREE") || planType.equals("ACCOUNTANTFREE")||planType.equals("BUSINESSFREE")) {
                                        if (inboxItem.date.after(newDate) && inboxItem.date.before(now)) {
                                            mTempReceiptList.remove(inboxItem);
                                            mTempReceiptList.add(inboxItem);
                                        } else {

                                            if (planType.equals("ACCOUNTANTFREE"))
                                                Toast.makeText(mContext, "Previous year data shown only for PLUS/PRO users", Toast.LENGTH_LONG).show();
                                            else
                                                Toast.makeText(mContext, "Previous year data shown only for Basic/PLUS/PRO users", Toast.LENGTH_LONG).show();
                                        }

                                    } else {
                                        mTempReceiptList.remove(inboxItem);
                                        mTempReceiptList.add(inboxItem);
                                    }
                                } catch (Exception e) {
                                    System.out.print(e);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // addHeader walks the list in the order this sort gives.
                    Collections.sort(mTempReceiptList);
                    if (mTempReceiptList.size() > 0) {
                        // Only full list loads (call 5) publish the list that LocalSearch and
                        // localSearch filter.
                        if (callIndex == 5)
                            Global.mReceiptList = mTempReceiptList;
                        lastDate = mTempReceiptList.get(mTempReceiptList.size() - 1).date;
                        mReceiptListLocal = addHeader(true, mTempReceiptList);

                        if (isFirst20Items == true) {
                            // This writes up to 40 items to InboxObjCache.ser, skipping any whose
                            // upload_status is "loading" or contains "tryagain". It only writes
                            // when the "[ALL]" account type is selected, and it reads a copy of
                            // mTempReceiptList taken on the UI thread.
                            final ArrayList<InboxItem> cacheSource = new ArrayList<InboxItem>(mTempReceiptList);
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    ArrayList<InboxItem> cacheInboxItem = new ArrayList<InboxItem>();
                                    int size = cacheSource.size() < 40 ? cacheSource.size() : 40;
                                    for (int index = 0; index < size; index++) {
                                        if (!cacheSource.get(index).upload_status.equals("loading") && !cacheSource.get(index).upload_status.contains("tryagain") )
                                            cacheInboxItem.add(cacheSource.get(index));
                                    }
                                    if(FragmentViewContainer.accountTypeSelected.toString().equals("[ALL]")) {
                                        try {
                                            File file = new File(Global.extStorageDirectory + "/" + Global.APP_FOLDER + "/");
                                            file.mkdirs();
                                            File file2 = new File(file, "InboxObjCache.ser");
                                            FileOutputStream fout = new FileOutputStream(file2);
                                            ObjectOutputStream oos = new ObjectOutputStream(fout);
                                            oos.writeObject(cacheInboxItem);
                                            oos.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }).start();
                        }
                        // Moves collapsed groups onto the new list, starting from the
                        // second-earliest key. For each, the header above its first hidden row
                        // becomes the new key, and the rows are hidden again. If a lookup fails,
                        // the loop stops before the maps are replaced, and the old collapse state
                        // remains.
                        try {
                            Collections.sort(startDates);
                            ArrayList<Date> udpatedstartDates = new ArrayList<Date>();
                            HashMap<Date, ArrayList<InboxItem>> udpatedshrinkMap = new HashMap<Date, ArrayList<InboxItem>>();
                            for (int i = 1; i < startDates.size(); i++) {
                                ArrayList<InboxItem> ll = new ArrayList<InboxItem>();
                                ll = shrinkMap.get(startDates.get(i));
                                Date startdate = mReceiptListLocal.get(mReceiptListLocal.indexOf(ll.get(0)) - 1).startdate;
                                mReceiptListLocal.removeAll(ll);
                                udpatedshrinkMap.put(startdate, ll);
                                udpatedstartDates.add(startdate);
                            }
                            shrinkMap.clear();
                            shrinkMap.putAll(udpatedshrinkMap);
                            startDates.clear();
                            startDates.addAll(udpatedstartDates);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // An empty result writes an empty object cache, so the next restore fails
                        // on the empty list and loads from the server instead.
                        try {
                            ArrayList<InboxItem> cacheInboxItem = new ArrayList<InboxItem>();
                            File file = new File(Global.extStorageDirectory + "/" + Global.APP_FOLDER + "/");
                            file.mkdirs();
                            File file2 = new File(file, "InboxObjCache.ser");
                            FileOutputStream fout = new FileOutputStream(file2);
                            ObjectOutputStream oos = new ObjectOutputStream(fout);
                            oos.writeObject(cacheInboxItem);
                            oos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // After a first page with no current receipt, the first receipt becomes
                    // current: position 1, or 2 when two headers lead. In large landscape, or when
                    // movetoreceiptdetail is set, it is also clicked open and its thumbnail
                    // downloaded if not cached.
                    if (isFirst20Items == true && mTempReceiptList.size() > 0 && mReceiptListLocal.size() > 1 && mCurrentInboxItem == null) {
                        if (mReceiptListLocal.get(1).headername == null)
                            mCurrentInboxItem = mReceiptListLocal.get(1);
                        else {
                            if (mReceiptListLocal.get(2).headername == null)
                                mCurrentInboxItem = mReceiptListLocal.get(2);
                        }
                        if (displayHeight > 320 && getOrientatinInt() == Configuration.ORIENTATION_LANDSCAPE || movetoreceiptdetail==true) {
                            String ImageUrl = null;
                            if (mReceiptListLocal.get(1).headername == null) {
                                mInboxListView.performItemClick(mInboxListView, 1, mInboxListView.getItemIdAtPosition(1));
                                mCurrentInboxItem = mReceiptListLocal.get(1);
                                ImageUrl = mReceiptListLocal.get(1).thumbURL;
                            } else {
                                if (mReceiptListLocal.get(2).headername == null) {
                                    mInboxListView.performItemClick(mInboxListView, 2, mInboxListView.getItemIdAtPosition(2));
                                    mCurrentInboxItem = mReceiptListLocal.get(2);
                                    ImageUrl = mReceiptListLocal.get(2).thumbURL;
                                }
                            }
                            if (ImageUrl != null) {
                                String url = getReceiptThumbUrl(ImageUrl);
                                if (!Global.mBitmapHolder.containsKey(url)) {
                                    com.melleria.numr.scanreceipt.DownloadImage dc = new com.melleria.numr.scanreceipt.DownloadImage();
                                    dc.setCallIndex(-1);
                                    dc.execute(url);
                                }
                            }

                            if (movetoreceiptdetail==true)
                                movetoreceiptdetail=false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        JSONObject object = new JSONObject(message).getJSONObject("response");
                        message = object.getString("message");
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
                // An empty first window hides the list and panel for business owners, so the
                // spinner stays usable, and shows the empty page for other roles.
                if (message != null && message.equals("[[]]") && mStartIndex == 0) {
                    if(callIndex == 5){
                        String roleName = settings.getString("RoleName", "");
                        if (!roleName.equals("") && roleName.equals("BUSINESSOWNER")) {
                            if (expenseinfo != null)
                                expenseinfo.setVisibility(View.GONE);
                            mInboxListView.setVisibility(View.GONE);
                        } else {
                            container.findViewById(R.id.inboxpage).setVisibility(View.GONE);
                            container.findViewById(R.id.textView1).setVisibility(View.VISIBLE);
                        }
                    }
                }

                // The footer is always removed, then re-added as "load more" only while more data
                // may exist.
                stopLoadMoreServerCall = false;
                mInboxListView.removeFooterView(mFooterView);
                Log.e("", "INBOX:endReached value" + endReached);
                if (endReached == true) {
                    stopLoadMoreServerCall = true;
                } else {
                    if (mInboxListView.getFooterViewsCount() == 0) {
                        ((TextView) mFooterView.findViewById(R.id.footer_textView)).setText("Click to Load more data....");
                        ((ProgressBar) mFooterView.findViewById(R.id.progressBar1)).setVisibility(View.GONE);
                        mInboxListView.addFooterView(mFooterView);
                    }
                }
                Collections.sort(mTempReceiptList);
                // The new list is swapped in only when receipts were found, so an empty or failed
                // load leaves the previous rows.
                if (mReceiptListLocal != null && mTempReceiptList.size() > 0) {
                    mReceiptList = mReceiptListLocal;
                    mInboxAdaptor.notifyDataSetChanged();
                    showViews();
                }

                // Large landscape reopens the panel after a server search.
                if (callIndex == 14 && displayHeight > 320 && getOrientatinInt() == Configuration.ORIENTATION_LANDSCAPE) {
                    showEditReceipt();
                }
                if (isFirst20Items == true && mTempReceiptList.size() > 0 && mReceiptList.size() > 1)
                    showViews();
                // An adapter with no rows shows the same empty state as an empty first window.
                if (mInboxAdaptor.getCount() == 0) {
                    String roleName = settings.getString("RoleName", "");
                    if (!roleName.equals("") && roleName.equals("BUSINESSOWNER")) {
                        if (expenseinfo != null)
                            expenseinfo.setVisibility(View.GONE);
                        mInboxListView.setVisibility(View.GONE);
                    } else {
                        container.findViewById(R.id.inboxpage).setVisibility(View.GONE);
                        container.findViewById(R.id.textView1).setVisibility(View.VISIBLE);
                    }
                }
                super.onPostExecute(message);
            } else if (callIndex == 10) {
                try {
                    JSONObject object = new JSONObject(result).getJSONObject("response");
                    if(object.has("deletereceiptstatus")) {
                        status = object.getString("deletereceiptstatus");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (status.equals("1")) {
                    Settings.updatedashboardchart = true;
                    // deleteIndex -1 reloads everything, so the list matches the server.
                    if (deleteIndex == -1) {
                        Toast.makeText(mContext, "Receipt deleted successfully.", Toast.LENGTH_SHORT).show();
                        loadinpoxprogress = false;
                        refreshInbox(true);
                    } else {
                        // The row is removed from both lists, and the headers are rebuilt so their
                        // totals drop the receipt.
                        InboxItem itemtodeleteInboxItem=mReceiptList.remove(deleteIndex);
                        mCurrentInboxItem = null;
                        mTempReceiptList.remove(itemtodeleteInboxItem);
                        mReceiptList = addHeader(true, mTempReceiptList);
                        mInboxAdaptor.notifyDataSetChanged();
                        Global.isReportContentChanged = true;
                        Toast.makeText(mContext, "Receipt deleted successfully.", Toast.LENGTH_SHORT).show();
                        if (expenseinfo.getVisibility() != View.GONE && getOrientatinInt() == Configuration.ORIENTATION_LANDSCAPE) {
                            // In landscape the next receipt at or after the deleted position
                            // opens, skipping headers; when none remains, the list is shown.
                            int index = deleteIndex;
                            while (index < mReceiptList.size() && mReceiptList.get(index).headername != null) {
                                ++index;
                            }
                            if(index < mReceiptList.size()&&mReceiptList.get(index)!=null) {
                                mInboxListView.performItemClick(mInboxListView, index, mInboxListView.getItemIdAtPosition(index));
                            } else {
                                loadinpoxprogress = false;
                                showInbox();
                            }
                        } else {
                            loadinpoxprogress = false;
                            showInbox();
                        }
                        // The object cache is rewritten from a copy of the list, on a separate
                        // thread, with up to 40 finished receipts.
                        final ArrayList<InboxItem> cacheSource = new ArrayList<InboxItem>(mTempReceiptList);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<InboxItem> cacheInboxItem = new ArrayList<InboxItem>();
                                int size = cacheSource.size() < 40 ? cacheSource.size() : 40;
                                for (int index = 0; index < size; index++) {
                                    if (!cacheSource.get(index).upload_status.equals("loading") && !cacheSource.get(index).upload_status.contains("tryagain") )
                                        cacheInboxItem.add(cacheSource.get(index));
                                }
                                cacheInboxItem.remove(itemtodeleteInboxItem);
                                try {
                                    File file = new File(Global.extStorageDirectory + "/" + Global.APP_FOLDER + "/");
                                    file.mkdirs();
                                    File file2 = new File(file, "InboxObjCache.ser");
                                    FileOutputStream fout = new FileOutputStream(file2);
                                    ObjectOutputStream oos = new ObjectOutputStream(fout);
                                    oos.writeObject(cacheInboxItem);
                                    oos.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                } else
                    Toast.makeText(mContext, "Deletion failed", Toast.LENGTH_SHORT).show();
            } else if (callIndex == 47) {
                try {
                    JSONObject object = new JSONObject(result).getJSONObject("response");
                    if (object.has("deletereceiptstatus")) {
                        status = object.getString("deletereceiptstatus");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (status.equals("1")) {
                    loadinpoxprogress = false;
                    refreshInbox(true);
                    Toast.makeText(mContext, "Receipt deleted successfully.", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(mContext, "Deletion failed", Toast.LENGTH_SHORT).show();
            } else if ((callIndex == 44 || callIndex == 45 || callIndex == 43)) {
                try {
                    JSONObject object = new JSONObject(result).getJSONObject("response");
                    if (object.has("status")) {
                        status = object.getString("status");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (status.equals("1")) {
                    loadinpoxprogress = false;
                    refreshInbox(true);
                    if (callIndex == 43)
                        Toast.makeText(mContext, "Send for approval success.", Toast.LENGTH_SHORT).show();
                    else if (callIndex == 44)
                        Toast.makeText(mContext, "Approved successfully.", Toast.LENGTH_SHORT).show();
                    else if (callIndex == 45)
                        Toast.makeText(mContext, "Rejected successfully.", Toast.LENGTH_SHORT).show();
                }else {
                    if (callIndex == 43)
                        Toast.makeText(mContext, "Send for approval failed.", Toast.LENGTH_SHORT).show();
                    else if (callIndex == 44)
                        Toast.makeText(mContext, "Approval failed.", Toast.LENGTH_SHORT).show();
                    else if (callIndex == 45)
                        Toast.makeText(mContext, "Reject failed.", Toast.LENGTH_SHORT).show();
                }
            }
            // The list spinner is hidden after list loads and in search mode. Clearing the
            // in-progress flag lets refreshInbox start loads again.
            if (dialog != null)
                dialog.dismiss();
            if (callIndex == 5 || isSearchCall) {
                container.findViewById(R.id.inboxlist_progress).setVisibility(View.INVISIBLE);
            }
            loadinpoxprogress = false;
        }
	}

	// Receipt inbox screen; InboxAdaptor builds the receipt rows and the date headers of the list.
	class InboxAdaptor extends BaseAdapter
	{
		/**
		 * During batch selection header rows cannot be clicked. areAllItemsEnabled returning false
		 * makes the list consult this for each row.
		 */
		@Override
		public boolean isEnabled(int position) {
			if(multichoicemode)
			return mReceiptList.get(position).headername == null;
			else
				return true;
		}
		
		LayoutInflater 	minflater = null;
		Context			context = null;
		String 			lastheader = "null";
		int firstVisPos=0,lastVisPos=0;;
		
		public void setFirstVisiblePos(int firstVisPos){
			   this.firstVisPos = firstVisPos;
			  }

			  public void setLastVisiblePos(int lastVisPos){
			   this.lastVisPos= lastVisPos;
			  }
		
		InboxAdaptor(Context context){
			minflater = LayoutInflater.from(context); 
			this.context=context;
		}
		
		/**
		 * The footer row is supplied by the ListView, so clicks on it arrive with a position equal
		 * to this count.
		 */
		@Override
		public int getCount() {
		
			return mReceiptList.size();
		}

		public Object getItem(int position) {

			return mReceiptList.get(position);
		}

		/**
		 * Row ids are positions, which change after any insert or removal.
		 */
		public long getItemId(int position) {


			return position;
		}

		/**
		 * Draws one of four row kinds: uploading, retry, normal receipt, or header. A recycled
		 * view whose tag holds another kind of holder fails the cast and is replaced by a newly
		 * inflated row.
		 */
		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {

			Log.e("","GETVIEW inb getview called");
			// Header items have a headername; receipt rows do not
			if(mReceiptList.get(position).headername==null)
			{
				String upload_status = mReceiptList.get(position).upload_status;
				
				// Upload and retry rows are drawn only while online; offline they fall through to
				// the normal receipt row.
				if(upload_status.equals("loading") && Global.dc.isConnectingToInternet()){
					
					InboxUploadingViewHolder holderuploading = null;
					
					if(arg1 != null){
						try{
							arg1 = (View)(arg1);
							holderuploading = (InboxUploadingViewHolder)(arg1.getTag());
						}catch(Exception e){
							arg1 = null;
							holderuploading = null;
						}						
					}					
					
					if(arg1 == null)
					{
					    arg1 = minflater.inflate(R.layout.inbox_row_uploading, null);
						holderuploading = new InboxUploadingViewHolder();
						holderuploading.upload_indicator = arg1.findViewById(R.id.upload_indicator);					
						arg1.setTag(holderuploading);
					}
					
					if(mReceiptList.get(position).upload_status.equals("loading")){
						holderuploading.upload_indicator.setVisibility(View.VISIBLE);
						
						
						Context mContext = Inbox.this.mContext;
						SharedPreferences sharedPref = mContext.getSharedPreferences("Settings",
									Context.MODE_PRIVATE);
						
						// Mobile uploads show the OCR message when the "isplacesapi" setting is
						// on, which is the default.
						if(mReceiptList.get(position).notes.equals("Uploaded from Mobile") && sharedPref.getBoolean("isplacesapi",true))
						((TextView)holderuploading.upload_indicator.findViewById(R.id.upload_text)).setText("Uploading & digitizing printed texts (OCR).\n Please wait...");
						else
						((TextView)holderuploading.upload_indicator.findViewById(R.id.upload_text)).setText("Uploading...");
						
						// Drawing an uploading row starts the pending upload whenever neither GPS
						// work nor an upload thread is running.
						if(!Global.isGPSInprogress && !Global.isThreadInprogress)
						{
							Global.startUploadPendingReceipt();
						}
						
						
						// Cancelling a pending upload deletes its cache file, named by localid if
						// set or else by id, as .txt or otherwise .jpg. It then drops the row and
						// the pendingreceipts .txt file.
						holderuploading.upload_indicator.findViewById(R.id.deleteicon).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								File cacheDirectory= new File(Global.extStorageDirectory + "/"
										+ Global.APP_FOLDER + "/cache/PendingReceiptCache/");
								cacheDirectory.mkdirs();
								
								String id = mReceiptList.get(position).id; 
								
								if(mReceiptList.get(position).localid != null){
									id = mReceiptList.get(position).localid;
								}
								
								File file= new File(cacheDirectory, id.trim() + ".txt");
								if (file.exists()) {
									file.delete();
								} else {
									file = new File(cacheDirectory, id.trim() + ".jpg");
									if (file.exists()) {
										file.delete();
									}
								}
								
								
								// Only mReceiptList loses the row; mTempReceiptList still holds it
								// until the next rebuild.
								mReceiptList.remove(position);								
								
								File pendingReceiptCacheDir = new File(Global.extStorageDirectory + "/"
										+ Global.APP_FOLDER + "/pendingreceipts/");
								
								file = new File(pendingReceiptCacheDir,id.trim() + ".txt");
								
								if (file.exists()) {
									file.delete();
								}
								notifyDataSetChanged();
							}
						});
					}
				}else if(upload_status.contains("tryagain") && Global.dc.isConnectingToInternet()){
					InboxTryagainViewHolder holdertryagain = null;
					
					if(arg1 != null){
						try{
							arg1 = (View)(arg1);
							holdertryagain = (InboxTryagainViewHolder)(arg1.getTag());
						}catch(Exception e){
							arg1 = null;
							holdertryagain = null;
						}						
					}					
					
					if(arg1 == null)
					{
					    arg1 = minflater.inflate(R.layout.inbox_row_tryagain, null);
						holdertryagain = new InboxTryagainViewHolder();
						holdertryagain.tryagain_indicator = arg1.findViewById(R.id.tryagain_indicator);					
						arg1.setTag(holdertryagain);
					}
					// The retry row shows the text after the "tryagain:" prefix, e.g.
					// "tryagain:Network error" shows "Network error".
					String errorMsg = mReceiptList.get(position).upload_status;
					errorMsg = errorMsg.replace("tryagain:", "");
					((TextView)holdertryagain.tryagain_indicator.findViewById(R.id.retry_error_msg)).setText(errorMsg);
																	
					{
						holdertryagain.tryagain_indicator.setVisibility(View.VISIBLE);
						
						holdertryagain.tryagain_indicator.findViewById(R.id.tryagain).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								
								// The "starttime" setting holds a minute of the hour. Retry is
								// allowed when the current minute minus it is 35 or less; e.g. 10
								// then 40 gives 30 and retries, 10 then 50 gives 40 and asks for a
								// restart. A stored 0 always asks.
								SharedPreferences settings = mContext.getSharedPreferences(
										"Settings", Context.MODE_PRIVATE);
								long mins = Calendar.getInstance().get(Calendar.MINUTE);
								long startime=settings.getLong("starttime", 0);
								if(startime !=0&&(mins-startime)<=35){
					    		try{
									File cacheDirectory= new File(Global.extStorageDirectory + "/"
											+ Global.APP_FOLDER + "/cache/PendingReceiptCache/");
									cacheDirectory.mkdirs();
									
									String id = mReceiptList.get(position).id; 
									
									if(mReceiptList.get(position).localid != null){
										id = mReceiptList.get(position).localid;
									}
									
									File file= new File(cacheDirectory, id.trim() + ".txt");
									if (file.exists())
										file.delete();
									
									InboxItem inboxitem = mReceiptList.get(position);	
									// A trailing comma is dropped and the remaining commas become
									// dots, so "12,50" gives "12.50". Text that still does not
									// parse is sent as "0.0".
									String updatetax=StringUtils.removeEnd(inboxitem.tax, ",").replace(",", ".");
									String updatetotal=StringUtils.removeEnd(inboxitem.total,",").replace(",", ".");
									JSONObject json = new JSONObject();
									// Receipts with a localid send it as localid and testid, with
									// an empty receiptid; others send their id as receiptid.
									json.put("receiptid","");
									if (inboxitem.localid == null)
										json.put("receiptid", inboxitem.id);
									
									if (inboxitem.localid != null)
										json.put("localid", inboxitem.localid);

									if (inboxitem.localid != null)
										json.put("testid",inboxitem.localid);

									json.put("accountType", inboxitem.accounttype);
									json.put("currency",  inboxitem.currency);
									json.put("notes", inboxitem.notes);
									if(!inboxitem.receiptUrl.equals(""))
									json.put("receiptUrl",inboxitem.receiptUrl);
									json.put("latitude", "" + inboxitem.latitude);
									json.put("longitude", "" + inboxitem.longitude);
									
									// The date is sent in GMT. The shared formatter is switched
									// back to local time at once, because other code formats with
									// it.
									dfDate.setTimeZone(TimeZone.getTimeZone("GMT0"));
									json.put("receiptDate",dfDate.format(inboxitem.date));
									dfDate.setTimeZone(TimeZone.getDefault());
									
									json.put("userPID", MainActivity.sUserPID);
									json.put("paymentMode", inboxitem.paymentmode);
									
									try {
										
										json.put("tax", "" + Double.valueOf(updatetax));
									} catch (Exception ex) {
										json.put("tax", "" + String.valueOf(Double.valueOf("0"))); // setting it to 0 for string values
									}
									
									
									try {
										json.put("total", String.format(Locale.US, "%.2f", Double.valueOf(updatetotal)));
									} catch (Exception ex) {
										json.put("total", "" + String.valueOf(Double.valueOf("0"))); // setting it to 0 for string values
									}
									
									json.put("retailer", inboxitem.retailer);

									
									// Renames category keys for the server:
									// {"category":..,"categoryID":..,"categoryURL":..} becomes
									// {"Category":..,"CategoryId":..,"CategoryURL":..}. The first
									// replace also changes any value text containing "category".
									String receiptItemWS = inboxitem.category;
									receiptItemWS = receiptItemWS.replaceAll("category", "Category");
									receiptItemWS = receiptItemWS.replaceAll("categoryID", "CategoryId");
									receiptItemWS = receiptItemWS.replaceAll("CategoryID", "CategoryId");
									
									JSONArray itemarray = new JSONArray(receiptItemWS);
									json.put("receiptitems", itemarray);
									String jsonstr = "receipt=" + json.toString();
									// The row is removed before the post; ServerCall index 7 is
									// the same call the save button uses.
									mReceiptList.remove(position);
									notifyDataSetChanged();
									Log.e("","json to post"+jsonstr);
									ServerCall asynServerCall = new ServerCall();
									asynServerCall.setCallIndex(7,mContext);
									asynServerCall.execute(jsonstr);
							
							} catch (JSONException e) {
									ThrowableExtension.printStackTrace(e);
				
							}
								}else{
									// Session expired: ask the user to restart the app
									AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
									builder.setMessage("Session has been expired!!.Please restart the app.");
									
									builder.setPositiveButton("Restart Now", new DialogInterface.OnClickListener() {
										           public void onClick(DialogInterface dialog, int id) {
										        	   // Restarting stores the current minute as the new
										        	   // start time, relaunches MainActivity with the
										        	   // new-task and clear-top flags, and ends the
										        	   // process.
										        	   Calendar calendar= Calendar.getInstance();
										        	   
										        	   starttime=calendar.get(Calendar.MINUTE);
										        	   SharedPreferences settings = mContext.getSharedPreferences(
										        				"Settings", Context.MODE_PRIVATE);
										        	   settings.edit().putLong("starttime", starttime).commit();
																Intent intent = new Intent(mContext, MainActivity.class);
																	//Clear all activities and start new task
																	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
																startActivity(intent);
																System.exit(0);
															
														
										               }
										    });
									builder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
										           public void onClick(DialogInterface dialog, int id) {
										        	   dialog.dismiss();
										           }
										    });

									
									builder.setCancelable(false);
									builder.create().show();
									
								}
								
							}
						});
						
						// Deleting a failed upload removes its cache file and the row, but not its
						// pendingreceipts file.
						holdertryagain.tryagain_indicator.findViewById(R.id.deleteit).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								File cacheDirectory= new File(Global.extStorageDirectory + "/"
										+ Global.APP_FOLDER + "/cache/PendingReceiptCache/");
								cacheDirectory.mkdirs();
								
								String id = mReceiptList.get(position).id; 
								
								if(mReceiptList.get(position).localid != null){
									id = mReceiptList.get(position).localid;
								}
								
								File file= new File(cacheDirectory, id.trim() + ".txt");
								if (file.exists()) {
									file.delete();
								} else {
									file = new File(cacheDirectory, id.trim() + ".jpg");
									if (file.exists()) {
										file.delete();
									}
								}
								
								
								mReceiptList.remove(position);								
								
								notifyDataSetChanged();
							}
						});
						// Edit opens the failed receipt through the normal row click.
						holdertryagain.tryagain_indicator.findViewById(R.id.editafter_fail).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mInboxListView.performItemClick(mInboxListView, position, mInboxListView.getItemIdAtPosition(position));
								
							}
						});
						
					}
				}else{
					InboxRowViewHolder holder = null;
					
					if(arg1 != null){
						try{
							arg1 = (View)(arg1);
							holder = (InboxRowViewHolder)(arg1.getTag());
						}catch(Exception e){
							arg1 = null;
							holder = null;
						}						
					}					
					
					if(arg1 == null)
					{
					    arg1 = minflater.inflate(R.layout.inboxrow, null);
						holder = new InboxRowViewHolder();
						holder.inbox_bg = (LinearLayout) arg1.findViewById(R.id.inbox_bg);
						holder.date = (TextView)arg1.findViewById(R.id.textView4);
						holder.total = (TextView)arg1.findViewById(R.id.inbox_total);
						holder.retailer = (TextView)arg1.findViewById(R.id.inbox_retailer);
						holder.notes = (TextView)arg1.findViewById(R.id.notes);
						holder.note_layout = (LinearLayout) arg1.findViewById(R.id.note_layout);
						holder.accType = (TextView)arg1.findViewById(R.id.acc_type_txt);
						holder.retailerText = (TextView)arg1.findViewById(R.id.retailer_txt);
						holder.retailerProgress = (ProgressBar)arg1.findViewById(R.id.progressBar1);
						holder.receiptProgress = (ProgressBar)arg1.findViewById(R.id.progressBar2);
						holder.categoryProgress = (ProgressBar)arg1.findViewById(R.id.progressBar3);
						holder.retailerLogo = (ImageView)arg1.findViewById(R.id.imageView1);
						holder.receiptThumb = (ImageView)arg1.findViewById(R.id.imageView2);
						holder.categoryLogo = (ImageView)arg1.findViewById(R.id.category_image);
						holder.category_txt = (TextView) arg1.findViewById(R.id.category_text);
						holder.centreview = arg1.findViewById(R.id.centre_view);
						holder.inboxrow = arg1.findViewById(R.id.inbox_row);
						holder.statusicon = (ImageView) arg1.findViewById(R.id.status_icon);

						arg1.setTag(holder);
					}
					// Shows the day, short month name and four-digit year, e.g. day 5 of the third
					// month gives "5 Mar" followed by the year.
					String[] mMonths = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"}; 
					int year=mReceiptList.get(position).date.getYear() +1900;
					holder.date.setText(mReceiptList.get(position).date.getDate()+" "+mMonths[mReceiptList.get(position).date.getMonth()]+" "+year);
					if (mReceiptList.get(position).notes != null &&  !mReceiptList.get(position).notes.equals("")) {
						holder.note_layout.setVisibility(View.VISIBLE);
						holder.notes.setText(mReceiptList.get(position).notes);
					} else {
						holder.note_layout.setVisibility(View.GONE);
					}
					
					Context mContext = Inbox.this.mContext;
					SharedPreferences sharedPref = mContext.getSharedPreferences("Settings",
								Context.MODE_PRIVATE);
					String roleName  = sharedPref.getString("RoleName","");
					// Owners and employees see a status icon chosen by prefix (App, Rej, Pend,
					// Cre, Revi) instead of the account type.
					if(!roleName.equals("") && (roleName.equals("BUSINESSOWNER") || roleName.equals("EMPLOYEE")) ){
						String spstatus = mReceiptList.get(position).receiptStatus;
						if(spstatus.startsWith("App")){
							holder.statusicon.setImageResource(R.drawable.ic_approve);
						}else if(spstatus.startsWith("Rej")){
							holder.statusicon.setImageResource(R.drawable.ic_reject);
						}else if(spstatus.startsWith("Pend")){
							holder.statusicon.setImageResource(R.drawable.ic_pending);
						}else if(spstatus.startsWith("Cre")){
							holder.statusicon.setImageResource(R.drawable.ic_create);
						}else if(spstatus.startsWith("Revi")){
							holder.statusicon.setImageResource(R.drawable.ic_review);
						}
						holder.statusicon.setVisibility(View.VISIBLE);
						holder.accType.setVisibility(View.GONE);
					}else{
						holder.statusicon.setVisibility(View.GONE);
						holder.accType.setVisibility(View.VISIBLE);
					}
					
					holder.total.setText(Global.getCurrencySymbol(mReceiptList.get(position).currency) + Global.formatDouble(mReceiptList.get(position).total));
					holder.retailer.setText(mReceiptList.get(position).retailer);
					String retailerStr = holder.retailer.getText().toString();
					// Retailer names over 10 characters are cut, e.g. "Supermarket Plaza" gives
					// "Supermarke...".
					if (retailerStr.length() > 10){
						String shortRetailerStr = retailerStr.substring(0, Math.min(retailerStr.length(), 10)) + "...";
						holder.retailer.setText(shortRetailerStr);
					}
					
					// Category logos are drawn outside landscape only.
					if(getOrientatinInt() != 2){
					String mCatLogo = "No Logo";
	                String category = "";
	                int count = 0;
					if(mReceiptList.get(position).category != null){
		                  try {
		                      JSONArray mJsonCatArr = new JSONArray(mReceiptList.get(position).category);
		                      count = mJsonCatArr.length();
		                      if(mJsonCatArr.length() > 0){
		                    	  count = mJsonCatArr.length();
		                          // The first category entry supplies the logo URL. A "null" URL
		                          // falls back to the category name, which is used for a letter
		                          // badge.
		                          mCatLogo = mJsonCatArr.getJSONObject(0).getString("categoryURL");
		                          if(mCatLogo.equals("null")){
		                        	  mCatLogo = "No Logo";
		                          }
		                          
		                          if(mCatLogo.equals("No Logo") || mCatLogo == null || mCatLogo.equals("")){
		                        	  category = mJsonCatArr.getJSONObject(0).getString("category");
			                         if(category.equals("null")){
			                        	 category="";
			                         }
			                     
		                          }
		                          
		                      }

		                  } catch (JSONException e) {
		                      ThrowableExtension.printStackTrace(e);
		                  }
					}
					if(count >= 1){
						holder.category_txt.setVisibility(View.INVISIBLE);
						holder.categoryLogo.setVisibility(View.VISIBLE);
						holder.categoryProgress.setVisibility(View.VISIBLE);
						if(!mCatLogo.equals("No Logo") && !mCatLogo.equals("")){
							
							// mBitmapHolder maps a URL to its local file, and memoryCache holds
							// the decoded bitmap. A URL seen for the first time is marked with
							// null before loading, so later draws do not start it again.
							if (Global.mBitmapHolder.containsKey(mCatLogo)) {
								
								if (Global.mBitmapHolder.get(mCatLogo) != null)
								{
									if(memoryCache.get(mCatLogo) == null)
									{
										if(!mCatLogo.contentEquals("No Logo") && BitmapFactory.decodeFile(Global.mBitmapHolder.get(mCatLogo)) != null)
										{
											memoryCache.put(mCatLogo,BitmapFactory
												.decodeFile(Global.mBitmapHolder
														.get(mCatLogo)));
										}
										
									}
									
	
									holder.categoryLogo.setImageBitmap(memoryCache.get(mCatLogo));
									holder.categoryProgress.setVisibility(View.INVISIBLE);
									holder.categoryLogo.setVisibility(View.VISIBLE);
								}
	
							} else {
	
								String filepath = Global.chkFileAvailability(
										mCatLogo, "Logos");
								// A file already on disk is shown by calling onPostExecute
								// directly; otherwise the image is downloaded.
								Global.mBitmapHolder.put(mCatLogo, null);
	
								if (filepath != null) {
									Global.mBitmapHolder.put(mCatLogo, filepath);
									com.melleria.numr.scanreceipt.DownloadImage obj = new com.melleria.numr.scanreceipt.DownloadImage();
									obj.setCallIndex(3);
									obj.setImageView(holder.categoryLogo);
									obj.setProgressBar(holder.categoryProgress);
									obj.onPostExecute(mCatLogo);
	
								} else {
									com.melleria.numr.scanreceipt.DownloadImage obj = new com.melleria.numr.scanreceipt.DownloadImage();
									obj.setCallIndex(3);
									obj.setProgressBar(holder.categoryProgress);
									obj.setImageView(holder.categoryLogo);
									obj.execute(mCatLogo);
	
								}
	
							}							
						}else{
							// No logo: show the first letter of the category (after "::" if present)
							String firstCat = null;
							// The badge letter follows "::" when present, e.g. "Travel::Taxi"
							// gives "T" from Taxi; otherwise it is the first letter, e.g. "Food"
							// gives "F".
							if(category.length() > 0){
								if(category.contains("::"))
									firstCat = category.substring(category.indexOf("::")+2,category.indexOf("::")+3);
								else
									firstCat = category.substring(0,1);

							}
							holder.category_txt.setVisibility(View.VISIBLE);
							if(firstCat != null)
								holder.category_txt.setText(firstCat);
							holder.categoryLogo.setVisibility(View.INVISIBLE);
							holder.categoryProgress.setVisibility(View.INVISIBLE);
						}
					}else{
						holder.categoryLogo.setVisibility(View.INVISIBLE);
						holder.categoryProgress.setVisibility(View.INVISIBLE);
					}
					}else{
						holder.categoryLogo.setVisibility(View.INVISIBLE);
						holder.categoryProgress.setVisibility(View.INVISIBLE);
					}
					
					if(getOrientatinInt() == 2){
						holder.accType.setVisibility(View.INVISIBLE);

					}else{
					
						holder.accType.setText(mReceiptList.get(position).accounttype);
					}
					
					
					
					holder.receiptThumb.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							String receiptUrl = mReceiptList.get(position).receiptUrl;
							if (receiptUrl != null) {
								receiptUrl = receiptUrl.trim();
								
								if ((receiptUrl != null) && (!receiptUrl.contains("null")) && (!receiptUrl.equals(""))) {
									Intent imagefull = new Intent(mContext, FullScreenImage.class);
									imagefull.putExtra("receiptUrl", receiptUrl);
									startActivity(imagefull);
								}
							} else {
								Toast toast = Toast.makeText(mContext,
										"Error occured while opening the receipt please try again later", Toast.LENGTH_LONG);
								toast.show();
							}
						}
					});
					
					try{
					String retailer = mReceiptList.get(position).retailer;
					String ret_logo_url = Global.getRetailerLogo(retailer).trim();
					holder.retailerText.setVisibility(View.VISIBLE);
					
					if (Global.mBitmapHolder.containsKey(ret_logo_url)) {
						
						holder.retailerLogo.setVisibility(View.VISIBLE);
						holder.retailerText.setVisibility(View.INVISIBLE);
						if (Global.mBitmapHolder.get(ret_logo_url) != null) {
							if(memoryCache.get(ret_logo_url) == null)
							{
								memoryCache.put(ret_logo_url,BitmapFactory.decodeFile(Global.mBitmapHolder.get(ret_logo_url)));
								
							}
							
							holder.retailerLogo.setImageBitmap(memoryCache.get(ret_logo_url));
							holder.retailerProgress.setVisibility(View.INVISIBLE);

						}
					} else {
						// Logos that are URLs, or the "No Logo Blue" marker, are loaded like
						// category logos. Any other value gives a letter badge.
						if (ret_logo_url.startsWith("http") || ret_logo_url.equals("No Logo Blue")) {
							holder.retailerLogo.setVisibility(View.VISIBLE);
							holder.retailerProgress.setVisibility(View.VISIBLE);
							holder.retailerText.setVisibility(View.INVISIBLE);

							String filepath = Global.chkFileAvailability(
									ret_logo_url, "Logos");
							Global.mBitmapHolder.put(ret_logo_url, null);

							if (filepath != null) {
								Global.mBitmapHolder.put(ret_logo_url, filepath);
								com.melleria.numr.scanreceipt.DownloadImage obj = new com.melleria.numr.scanreceipt.DownloadImage();
								obj.setCallIndex(3);
								obj.setImageView(holder.retailerLogo);
								obj.setProgressBar(holder.retailerProgress);
								obj.onPostExecute(ret_logo_url);

							} else {
								com.melleria.numr.scanreceipt.DownloadImage obj = new com.melleria.numr.scanreceipt.DownloadImage();
								obj.setCallIndex(3);
								obj.setImageView(holder.retailerLogo);
								obj.setProgressBar(holder.retailerProgress);
								obj.execute(ret_logo_url);
							}
						} else {
							// No logo: show the retailer's initial on a colour derived from its name
							holder.retailerLogo.setVisibility(View.INVISIBLE);
							holder.retailerProgress.setVisibility(View.INVISIBLE);
							// The badge colour is opaque, built from the low 24 bits of the name's
							// hashCode; e.g. hash 0x12ABCDEF gives "#FFABCDEF".
							final String storeColor = '#'
									+ String.format("FF%06X",
											(0xFFFFFF & retailer.hashCode()));
							holder.retailerText.setBackgroundColor(Color
									.parseColor(storeColor));
							holder.retailerText.setText(Character
									.toString(retailer.toUpperCase().charAt(0)));

							
						}
					}

					// The query string is cut off. The extension defaults to "jpg" when the path
					// has no dot, so doc and PDF files get their icons and other types load as
					// images.
					String url = mReceiptList.get(position).thumbURL.split("\\?")[0];
					
					String thumbimgurl = Inbox.getReceiptThumbUrl(url);
					
					String extn="jpg";
					if (url != null && url.length() > 0 && url.lastIndexOf('.') != -1){
						extn = url.substring(url.lastIndexOf('.') + 1);
					}
					
					if(extn.equals("doc") || extn.equals("DOC") || extn.equals("DOCX") || extn.equals("docx")){
						
						holder.receiptThumb.setImageResource(R.drawable.wordicon);
						holder.receiptProgress.setVisibility(View.INVISIBLE);
						
					}else if(extn.equals("pdf") || extn.equals("PDF")){
					
						holder.receiptThumb.setImageResource(R.drawable.pdf_icon);
						holder.receiptProgress.setVisibility(View.INVISIBLE);
						
					}else{
						
						// Local thumbnails, and paths in pendingreceipts, are decoded straight
						// from disk and recorded in mBitmapHolder. A pending path whose file is
						// gone leaves the view as it was.
						if(new File(thumbimgurl).exists() || thumbimgurl.contains("pendingreceipts"))
						{
							File f = new File(thumbimgurl);
							if(f.exists())
							{
								Global.mBitmapHolder.put(thumbimgurl, thumbimgurl);
	
								holder.receiptThumb.setImageBitmap(BitmapFactory.decodeFile(thumbimgurl));
	
								holder.receiptProgress.setVisibility(View.INVISIBLE);
							}
						}else{
							// Other thumbnails follow the logo rule: a known path is decoded once
							// into memoryCache, and a new URL is loaded from the "Thumnail" store
							// or downloaded.
							if (Global.mBitmapHolder.containsKey(thumbimgurl)) {
								
								if (Global.mBitmapHolder.get(thumbimgurl) != null) {
									if(memoryCache.get(thumbimgurl) == null)
									{
										memoryCache.put(thumbimgurl,BitmapFactory.decodeFile(Global.mBitmapHolder.get(thumbimgurl)));
									}
									holder.receiptThumb.setImageBitmap(memoryCache.get(thumbimgurl));
									holder.receiptProgress.setVisibility(View.INVISIBLE);
								}

							} else {

								String filepath = Global.chkFileAvailability(thumbimgurl, "Thumnail");
								Global.mBitmapHolder.put(thumbimgurl, null);

								if (filepath != null) {
									Global.mBitmapHolder.put(thumbimgurl, filepath);
									com.melleria.numr.scanreceipt.DownloadImage obj = new com.melleria.numr.scanreceipt.DownloadImage();
									obj.setCallIndex(-1);
									obj.setImageView(holder.receiptThumb);
									obj.setProgressBar(holder.receiptProgress);
									obj.onPostExecute(thumbimgurl);

								} else {
									com.melleria.numr.scanreceipt.DownloadImage obj = new com.melleria.numr.scanreceipt.DownloadImage();
									obj.setCallIndex(-1);
									obj.setImageView(holder.receiptThumb);
									obj.setProgressBar(holder.receiptProgress);
									obj.execute(thumbimgurl);

								}
							}
						}}
					} catch (OutOfMemoryError e) {
						Global.mBitmapHolder.clear();
						memoryCache.clear();
					}

					
					flag = !flag;
					
					if (flag) {
						holder.inbox_bg.setBackgroundColor(Color.parseColor("#dde2e6")); 
					} else {
						holder.inbox_bg.setBackgroundColor(Color.parseColor("#efeff4")); 
					}

					
					// Rows in batch selection get a highlight; others are drawn clear.
					if(selecteditems.contains(new Integer(position)))
						holder.centreview.setBackgroundColor(Color.parseColor("#9AC0CD"));
					else
						holder.centreview.setBackgroundColor(Color.TRANSPARENT);

				}
			}			
			else
			{
				// Header rows show name, count and total. The count and total appear only when
				// endReached is set or when the header's whole range is loaded (enddate not before
				// lastDate).
				final InboxHeaderViewHolder holder;
				InboxHeaderViewHolder holderheader = null;
				
				if(arg1 != null){
					try{
						arg1 = (View)(arg1);
						holderheader = (InboxHeaderViewHolder)(arg1.getTag());
					}catch(Exception e){
						arg1 = null;
						holderheader = null;
					}						
				}					
				
				if(arg1 == null)
				{
					 arg1 = minflater.inflate(R.layout.inbox_row_header, null);
					 holderheader = new InboxHeaderViewHolder();
					holderheader.headertext = (TextView) arg1.findViewById(R.id.headertext);
					holderheader.headercount = (TextView) arg1.findViewById(R.id.headercount);
				 holderheader.headertotal = (TextView) arg1.findViewById(R.id.headertotal);
				 holderheader.linear_row=(LinearLayout)arg1.findViewById(R.id.linear_row);
				 holderheader.view_row=(LinearLayout)arg1.findViewById(R.id.view_row);
					arg1.setTag(holderheader);
				}
				holder =holderheader;
				
				
				
				// Names that count as short get 14sp text at height 13; other names, such as "MMM
				// yyyy" and "Older", get 16sp at height 28.
				String[] shortDays = {getResources().getString(R.string.today),getResources().getString(R.string.yesterday), 
						"1 "+ getResources().getString(R.string.weekago), "2 "+  getResources().getString(R.string.weekago),"3 "+  getResources().getString(R.string.weekago),
						"4 "+  getResources().getString(R.string.weekago), "5 "+  getResources().getString(R.string.weekago), "Sunday","Monday","Tuesday","Wednesday",
						"Thursday","Friday","Saturday",}; 
				
				float density  = getContext().getResources().getDisplayMetrics().density; 
				
				// With nothing loaded yet (lastDate null), headers show their name only.
				if(lastDate != null){
					
					
					if((mReceiptList.get(position).count != null && mReceiptList.get(position).enddate.compareTo(lastDate) >= 0)
							|| (mReceiptList.get(position).total != null && endReached)){
				 
						holder.headertext.setText(mReceiptList.get(position).headername );
						if(mReceiptList.get(position).count!=null){
						holder.headercount.setText((new StringBuilder().append("(").append(mReceiptList.get(position).count).append(")")));
						}else{
							holder.headercount.setText("");
						}
				holder.headertext.setBackgroundResource(0);
				holder.headercount.setBackgroundResource(0);
				holder.headertext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
				holder.headercount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
				holder.headertext.setHeight(13);
				holder.headercount.setHeight(13);
				if(contains(shortDays, mReceiptList.get(position).headername))
						{
							holder.headertext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
							holder.headercount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
							holder.headertotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
							holder.headertext.setHeight(13);
							holder.headercount.setHeight(13);
						}
				else if(!contains(shortDays, mReceiptList.get(position).headername))
				{
					
							holder.headertext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
							holder.headercount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
							holder.headertotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
							holder.headertext.setHeight(28);
							holder.headercount.setHeight(28);
				}
				else
				{
					holder.headertext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
					holder.headercount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
					holder.headertotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
					holder.headertext.setHeight(13);
					holder.headercount.setHeight(13);
					holder.headertext.setBackgroundResource(0);
					holder.headercount.setBackgroundResource(0);
				}
			}else
			{
				
				holder.headertext.setText(mReceiptList.get(position).headername );
				holder.headercount.setText("");
				holder.headertext.setBackgroundResource(0);
				holder.headercount.setBackgroundResource(0);
				holder.headertext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
				holder.headercount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
				holder.headertotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
				holder.headertext.setHeight(13);
				holder.headercount.setHeight(13);
				if(contains(shortDays, mReceiptList.get(position).headername))
						{
							holder.headertext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
							holder.headercount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
							holder.headertotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
							holder.headertext.setHeight(13);
							holder.headercount.setHeight(13);
						}
				else if(!contains(shortDays, mReceiptList.get(position).headername))
				{
							holder.headertext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
							holder.headercount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
							holder.headertotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
							holder.headertext.setHeight(28);
							holder.headercount.setHeight(28);
				}
				else
				{
					holder.headertext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
					holder.headercount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
					holder.headertotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
					holder.headertext.setHeight(13);
					holder.headercount.setHeight(13);
					holder.headertext.setBackgroundResource(0);
					holder.headercount.setBackgroundResource(0);
				}
			}
					
					
					
			// The total uses the default currency symbol, because addHeader sums only
			// default-currency receipts.
			if((mReceiptList.get(position).total != null && endReached) || (mReceiptList.get(position).total != null && mReceiptList.get(position).enddate.compareTo(lastDate) >= 0)){
					
					holder.headertotal.setText(Global.getCurrencySymbol(settings.getString("Default Currency", "USD")) + Global.formatDouble(mReceiptList.get(position).total));
					holder.headertotal.setBackgroundResource(0);
					
				}else{
					
					holder.headertotal.setText("");
					holder.headertotal.setBackgroundResource(0);
				}
				}
			
			}
			
			return arg1;
		}

		/**
		 * Makes the list call isEnabled for each row, so header rows can be disabled during batch
		 * selection.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

	}
	/**
	 * Views of a normal receipt row, kept in the row's tag so that getView avoids repeated
	 * lookups.
	 */
	class InboxRowViewHolder
	{
		LinearLayout inbox_bg;
		TextView notes;
		TextView total;
		TextView retailer;
		TextView retailerText;
		TextView date;
		TextView accType;
		TextView category_txt;
		View centreview;
		ImageView retailerLogo;
		ImageView receiptThumb;
		ImageView categoryLogo;
		ProgressBar retailerProgress;
		ProgressBar receiptProgress;
		ProgressBar categoryProgress;
		RelativeLayout errorlayout;
		LinearLayout note_layout;
		View inboxHeader;
		View inboxrow;
		ImageView statusicon;
	}
	
	/**
	 * Views of a header row, kept in the row's tag.
	 */
	class InboxHeaderViewHolder
	{
		TextView headertext;
		TextView headercount;
		TextView headertotal;
		LinearLayout view_row;
		LinearLayout linear_row;
	}
	
	class InboxUploadingViewHolder
	{
		View upload_indicator;
		
	}
	
	class InboxTryagainViewHolder
	{
		View tryagain_indicator;
		
	}

	/**
	 * Orders rows by the trimmed text of their category views, using String.compareTo, which is
	 * case-sensitive, so "Zoo" sorts before "apple".
	 */
	class CustomView extends LinearLayout implements
			Comparable<CustomView> {

		public CustomView(Context context) {
			super(context);
		}

		@Override
		public int compareTo(CustomView another) {

			TextView t1 = ((TextView) findViewById(R.id.category));
			TextView t2 = ((TextView) another.findViewById(R.id.category));

			return ((t1.getText().toString().trim())
					.compareTo(t2.getText().toString().trim()));

		}
	}

	// Filters the cached receipts locally; falls back to the server when nothing matches.
	public class LocalSearch extends
			AsyncTask<Void, Void, Void> {
		/**
		 * Runs on the UI thread: it shows the list and empties it before the filter runs.
		 */
		@Override
		protected void onPreExecute() {
			FragmentViewContainer.mngfarg.startRefreshProgresh();
			showViews();
			mReceiptList.clear();
			super.onPreExecute();
		}

		/**
		 * Builds a new mTempReceiptList from Global.mReceiptList, matching the query in the
		 * category names and the same six fields as localSearch. categoryURL and categoryID are
		 * removed from a parsed copy, so URLs and ids do not match; item.category stays unchanged.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			mTempReceiptList = new ArrayList<InboxItem>();

			if (mSearchString == null
					|| mSearchString.trim().equals("")
					|| mSearchString.trim().length() < 2) {
			} else {
				for (int i = 0; i < Global.mReceiptList.size(); i++) {

					InboxItem item = Global.mReceiptList.get(i);
					JSONArray categoryArray = new JSONArray();
					try {
						JSONArray jcategoryIdArray = new JSONArray(
								item.category);
						for (int j = 0; j < jcategoryIdArray.length(); j++) {
							JSONObject jtempObj = jcategoryIdArray
									.getJSONObject(j);
							jtempObj.remove("categoryURL");
							jtempObj.remove("categoryID");
							categoryArray.put(jtempObj);
						}

					} catch (JSONException ex) {
						ex.printStackTrace();
					}

					if (categoryArray.toString().toLowerCase()
							.contains(mSearchString.toLowerCase())
							|| item.notes.toLowerCase().contains(
									mSearchString.toLowerCase())
							|| item.retailer.toLowerCase().contains(
									mSearchString.toLowerCase())
							|| item.accounttype.toLowerCase().contains(
									mSearchString.toLowerCase())
							|| item.paymentmode.toLowerCase().contains(
									mSearchString.toLowerCase())
							|| item.total.toLowerCase().contains(
									mSearchString.toLowerCase())
							|| item.tax.toLowerCase().contains(
									mSearchString.toLowerCase())) {
						mTempReceiptList.add(item);
					}

				}
			}
			return null;
		}

		/**
		 * Queries shorter than two trimmed characters change nothing. Results are shown with
		 * headers, and in large landscape the first one opens. With no results, the search moves
		 * on to the server.
		 */
		@Override
		protected void onPostExecute(Void result) {
			FragmentViewContainer.mngfarg.finishRefreshProgresh();

			if (mSearchString == null
					|| mSearchString.trim().equals("")
					|| mSearchString.trim().length() < 2) {

			} else {
				// endReached is cleared so that a "searching server" footer can follow the local
				// results.
				endReached = false;
				if (mTempReceiptList.size() > 0) {
					showViews();
					lastDate = mTempReceiptList
							.get(mTempReceiptList.size() - 1).date;
					mReceiptList.addAll(addHeader(true, mTempReceiptList));
					if ((displayHeight > 320)
							&& (getOrientatinInt() == Configuration.ORIENTATION_LANDSCAPE)) {
						showEditReceipt();
						container.findViewById(R.id.searchlistlayout)
								.setVisibility(View.VISIBLE);
						container.findViewById(R.id.fab).setVisibility(
								View.VISIBLE);

						if (mReceiptList.get(1).headername == null) {
							mInboxListView.performItemClick(
									mInboxListView,
									1,
									mInboxListView
											.getItemIdAtPosition(1));
							mCurrentInboxItem = mReceiptList.get(1);
						} else if (mReceiptList.get(2).headername == null) {
							mInboxListView.performItemClick(
									mInboxListView,
									2,
									mInboxListView
											.getItemIdAtPosition(2));
							mCurrentInboxItem = mReceiptList.get(2);
						}

					}

					// The footer is added when absent and removed when present, so it alternates
					// between runs.
					if (mInboxListView.getFooterViewsCount() == 0) {
						mInboxListView.addFooterView(mFooterView);
						((TextView) (mFooterView
								.findViewById(R.id.footer_textView)))
								.setText(mContext.getResources().getString(
										R.string.searching_server));
						((ProgressBar) mFooterView
								.findViewById(R.id.progressBar1))
								.setVisibility(View.GONE);
					} else {
						mInboxListView.removeFooterView(mFooterView);
					}
					mInboxAdaptor.notifyDataSetChanged();
				} else {
					searchOnServer();
				}
			}

			super.onPostExecute(null);
		}

	}

	// Filters the pie chart receipts by category name, or by non-zero tax when searching for "tax".
	public class LocalBasedSearch extends
			AsyncTask<Void, Void, Void> {
		/**
		 * Runs on the UI thread: it shows the list and empties it before the filter runs.
		 */
		@Override
		protected void onPreExecute() {
			FragmentViewContainer.mngfarg.startRefreshProgresh();
			showViews();
			mReceiptList.clear();
			super.onPreExecute();
		}

		/**
		 * Matches receipts from PieChart.datavalue whose account type is in the "selectedacctypes"
		 * setting, "Personal" by default. "tax" matches receipts with non-zero tax; any other
		 * query must equal the name of the item's last category entry, ignoring case.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			mTempReceiptList = new ArrayList<InboxItem>();

			Collections.sort(PieChart.datavalue);
			if (mSearchString == null
					|| mSearchString.trim().equals("")
					|| mSearchString.trim().length() < 2) {

			} else {
				String baseCategaryURL = "No Logo";
				String catName = "";
				for (int i = 0; i < PieChart.datavalue.size(); i++) {

					InboxItem item = PieChart.datavalue.get(i);

					try {
						// Each category entry gets its icon URL from Global.allCatURL, or its own
						// name when that contains "incomeCategoryIcon". The result is written back
						// to item.category, which changes the shared items.
						JSONArray tempArray = new JSONArray(item.category);
						baseCategaryURL = "No Logo";
						for (int s = 0; s < tempArray.length(); s++) {
							catName = tempArray.getJSONObject(s).getString(
									"category");
							if (Global.allCatURL != null
									&& Global.allCatURL
											.containsKey(catName)) {
								baseCategaryURL = Global.allCatURL.get(catName);
							}
							if (catName
									.contains("incomeCategoryIcon")) {
								baseCategaryURL = catName;
							}
							JSONObject innerObj = tempArray.getJSONObject(s);
							innerObj.put("categoryURL",
									baseCategaryURL);

							item.category = String.valueOf(tempArray);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String setting = settings.getString("selectedacctypes",
							"Personal");
					ArrayList<String> acctTypes = new ArrayList<String>(
							Arrays.asList(setting.split(",")));

					// Tax text "", "0", "0.00" or "00" counts as no tax.
					if ("tax".equalsIgnoreCase(mSearchString.toLowerCase())
							&& acctTypes.contains(item.accounttype)) {

						if (item.tax.toLowerCase().equalsIgnoreCase("")
								|| item.tax.toLowerCase().equalsIgnoreCase("0")
								|| item.tax.toLowerCase().equalsIgnoreCase(
										"0.00")
								|| item.tax.toLowerCase().equalsIgnoreCase("00")) {

						} else {
							mTempReceiptList.add(item);
						}

					} else if (catName.equalsIgnoreCase(mSearchString
							.toLowerCase())
							&& acctTypes.contains(item.accounttype)) {
						mTempReceiptList.add(item);
					}
				}
			}
			return null;
		}

		/**
		 * Sets endReached, so headers show totals for this fixed set. It opens the first result in
		 * large landscape and removes the footer, because no server search follows.
		 */
		@Override
		protected void onPostExecute(Void result) {
			FragmentViewContainer.mngfarg.finishRefreshProgresh();

			if (mSearchString == null
					|| mSearchString.trim().equals("")
					|| mSearchString.trim().length() < 2) {

			} else {
				if (mTempReceiptList.size() > 0) {
					endReached = true;
					lastDate = mTempReceiptList
							.get(mTempReceiptList.size() - 1).date;
					mReceiptList.addAll(addHeader(true, mTempReceiptList));
					if ((displayHeight > 320)
							&& (getOrientatinInt() == Configuration.ORIENTATION_LANDSCAPE)) {
						showEditReceipt();
						container.findViewById(R.id.searchlistlayout)
								.setVisibility(View.VISIBLE);
						container.findViewById(R.id.fab).setVisibility(
								View.VISIBLE);

						if (mReceiptList.get(1).headername == null) {
							mInboxListView.performItemClick(
									mInboxListView,
									1,
									mInboxListView
											.getItemIdAtPosition(1));
							mCurrentInboxItem = mReceiptList.get(1);
						} else if (mReceiptList.get(2).headername == null) {
							mInboxListView.performItemClick(
									mInboxListView,
									2,
									mInboxListView
											.getItemIdAtPosition(2));
							mCurrentInboxItem = mReceiptList.get(2);
						}
					}
					mInboxListView.removeFooterView(mFooterView);
					mInboxAdaptor.notifyDataSetChanged();
				}
			}

			super.onPostExecute(null);
		}

	}

}

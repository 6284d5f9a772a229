package com.melleria.numr.scanreceipt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melleria.numr.DecimalConverter.DecimalConverterWithTax;
import com.melleria.numr.DecimalConverter.DecimalMInusZeroTextWacher;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONObject;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;

public class Inbox extends ReceiptDetail {

	// action mode callback that is also told when list items are (de)selected
	class ActionMosdeOverride implements ActionMode.Callback {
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
	static String inboxappRating = "FALSE";
	static boolean isinboxclickingappReated;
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
	public static int itemPos;
	ArrayList<InboxItem> mTempReceiptList = null;
	ArrayList<InboxItem> mReceiptList = null;
	ArrayList<String> retailerList = null;
	ArrayList<String> categoryNames = null;
	InboxAdaptor mInboxAdaptor = null;
	boolean isLogin = false;
	long starttime = 0;
	int mStartIndex = 0;
	int mEndIndex = 59;
	ListView mInboxListView = null;
	ListView mCategoryListView = null;
	View mFooterView = null;
	public static RefreshInbox refresh;
	AbsListView.OnScrollListener mScrollListener = null;
	String currencyname = "USD";
	String currencysymbal = "$";
	Context mContext = null;
	boolean flag = false;

	boolean multichoicemode = false;

	int loadcount = 0;
	int reducedcount = 0;

	AbsListView.MultiChoiceModeListener multichmlis = null;
	final Calendar mCalenderInstance = Calendar.getInstance();

	boolean goingtoEdit = false;

	Calendar startCalender = null;
	Calendar calendar = null;

	boolean loadinpoxprogress = false;
	int displayHeight = 322;

	int thisMonth = -1;

	String mSearchString = null;
	String mSearchStringCatergy = null;

	String headerrepotcatery = null;
	String total_fr_repot = "0.0";

	boolean endReached = false;
	HashMap<Date, ArrayList<InboxItem>> shrinkMap = new HashMap<Date, ArrayList<InboxItem>>();
	ArrayList<Date> startDates = new ArrayList<Date>();

	AlertDialog mCategoryPopUpDialog = null;

	boolean savechangeflag = true;

	String ErrorMessage = "";
	MemoryCache memoryCache = new MemoryCache();
	DatePicker DPic;
	TimePicker TPic;

	static boolean bdashboardrefresh = false;

	View expenseinfo = null;
	Date lastDate = null;
	JSONArray jaoff = null;
	SharedPreferences settings = null;

	String mode = "Online";
	boolean isSearchCall = false;
	boolean isfirsttimeopeneditpage = false;
	boolean isScrolIdel = true;

	int firstVisiblePos = 0;
	int lastVisiblePos = 20;

	boolean stopLoadMoreServerCall = false;

	boolean callOnCreate = false;

	Spinner empspinner = null;
	public static boolean value;
	ArrayList<Integer> selecteditems = new ArrayList<Integer>();
	ArrayList<String> idlist = new ArrayList<String>();
	static int numberofReceipts = 0;

	public static boolean movetoreceiptdetail = false;
	public static boolean isFloatingButton;

	Boolean isFABOpen = false;

	private MaterialTapTargetSequence materialTapTargetSequence;

	/**
	 * selectedCount must track the adapter's selection. deselectItem ends the mode at zero, which
	 * runs onDestroyActionMode and clears selecteditems and idlist. selectItem needs actionMode,
	 * so it must only run after onCreateActionMode.
	 */
	public ActionMosdeOverride mActionModeCallback = new ActionMosdeOverride() {
		int selectedCount = 0;
		ActionMode actionMode = null;

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater menuInflater = mode.getMenuInflater();
			Context mContext = Inbox.this.mContext;
			settings = mContext.getSharedPreferences("Settings", 0); // 0 - for private mode
			String roleNameStr = settings.getString("RoleName", "");
			empspinner = (Spinner) container.findViewById(R.id.empspinner);
			// BUSINESSOWNER and EMPLOYEE get their own menus. Any other role, including a missing
			// one, gets the user menu.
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

		@Override
		public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
			// Cleared for every action, including an unknown id that returns false.
			multichoicemode = false;
			int id = item.getItemId();
			if (id == R.id.approve) {
				JSONArray ids = new JSONArray();
				for (int i = 0; i < idlist.size(); i++) {
					ids.put(idlist.get(i));
				}
				// Approve, reject and send-for-approval post the ids under "idlist", and delete
				// posts them under "receiptIDs". The call index picks the request.
				String postStr = "idlist=" + ids.toString();
				Log.e("", "post str" + postStr);
				Signin signin = new Signin();
				signin.setCallIndex(44);
				signin.execute(new String[] { postStr });
				mode.finish();
				return true;
			} else if (id == R.id.deleteitm) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("Delete selected receipt(s), Are you sure?");
				// The mode is finished only on Yes. Choosing No leaves the selection active.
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
				// An empty idlist sends nothing and only shows the toast. The mode is finished
				// either way.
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

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Once the fragment is detached, getContext() can be null, so cleanup is skipped.
			if (isAdded()) {
				selectedCount = 0;
				selecteditems.clear();
				idlist.clear();
				mInboxAdaptor.notifyDataSetChanged();
				multichoicemode = false;
				((AppCompatActivity) getContext()).getSupportActionBar().show();
			}
		}

		@Override
		public void selectItem() {
			selectedCount++;
			actionMode.setTitle(selectedCount + " Selected");
			mInboxAdaptor.notifyDataSetChanged();
		}

		@Override
		public void deselectItem() {
			selectedCount--;
			// Reaching zero finishes the mode instead of showing "0 Selected".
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

	public Inbox() {
		callOnCreate = true;
	}

	/**
	 * getResources() throws when the fragment is not attached. In that case portrait is returned.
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

	private void setSpinnerorNot() {
		Context mContext = this.mContext;
		settings = mContext.getSharedPreferences("Settings", 0); // 0 -
		// for
		// private
		// mode
		String roleNameStr = settings.getString("RoleName", "");
		empspinner = (Spinner) container.findViewById(R.id.empspinner);

		// Only BUSINESSOWNER gets the employee filter. Every other role hides it.
		if (!roleNameStr.equals("") && roleNameStr.equals("BUSINESSOWNER")) {
			ArrayList<String> items = new ArrayList<String>();
			try {
				// The employee list comes from the cached callindex0 response. If the read fails
				// or there is no "employees" key, the spinner stays empty.
				JSONObject from_res = new JSONObject(Global.readFile(
						"cache", "callindex0")).getJSONObject("response");
				if (from_res.has("employees")) {
					JSONArray employeers = from_res.getJSONArray("employees");

					// The first two positions are fixed, so employee i sits at position i + 2.
					// With 3 employees the spinner holds 5 entries.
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
			empspinner
			.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent,
						View controlView, int position, long id) {

					// Any selection reloads the inbox, including the first one the spinner reports
					// after its adapter is set.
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated only on the first call after construction. Later calls return the
		// same container, so list and edit state survive the fragment's view being recreated.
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
			// Any plan other than FREE, BUSINESSFREE, ACCOUNTANTFREE, BASIC or BUSINESSBASIC,
			// including an unknown one, gets the converter that links the total field to the tax
			// field. A missing planType counts as FREE.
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
			// Cleared only after the listeners are attached, so they are never added twice to the
			// same fields.
			callOnCreate = false;
		}
		try {
			firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		// Reset on every view creation, including when the cached container is reused.
		thisMonth = -1;
		return this.container;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Cleared first so the items are not added again on top of existing ones each time the
		// menu is rebuilt.
		menu.clear();
		// In edit mode the menu holds the delete and save items. Otherwise it holds only search
		// and refresh.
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();

		switch (id) {

		// This menu item triggers the auto_fill view, not a delete.
		case R.id.delete: // auto filll in for this
		{
			// getView() can be null when the view is gone. The exception is caught and the click
			// is dropped.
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
		// Both handled items still fall through to super.
		return super.onOptionsItemSelected(item);
	}

	public void showEditReceipt() {
		try {

			if (mReceiptList.size() > 0) {
				expenseinfo.setVisibility(View.VISIBLE);
				setHasOptionsMenu(true);
				// Auto-opens a receipt only when none is being edited.
				if (mCurrentInboxItem == null) {

					int i = 0;
					// Rows with a non-null headername are section headers and are skipped. For
					// [header, header, receipt] i ends at 2. If every row is a header, i equals
					// the size and nothing is clicked.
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

	private File moveTo(File file) {
		File file2 = null;
		try {
			// The target keeps the file's name inside pendingreceipts. The empty file is created
			// first, then the source is renamed onto it.
			file2 = new File(Global.extStorageDirectory + "/"
					+ Global.APP_FOLDER + "/pendingreceipts/" + file.getName()
					+ "");
			file2.createNewFile();
			file.renameTo(file2);
		} catch (Throwable e) {
			ThrowableExtension.printStackTrace(e);
		}
		// The target File is returned whether or not renameTo succeeded. It is null only if
		// building the path threw.
		return file2;
	}

}

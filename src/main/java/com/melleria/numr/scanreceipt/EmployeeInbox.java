/*
 * Shows either a list of employees or a list of clients, chosen by the saved "RoleName" setting,
 * where "ACCOUNTANT" selects clients. Employees are plain id strings read from the "callindex0"
 * cache file, and clients are one-key JSON objects fetched from the server. createView sets up the
 * ad banner, loads the data, and attaches ProjectAdaptor. The adapter reads employeearray or
 * clientList directly, so every change to either field is followed by notifyDataSetChanged.
 * Long-pressing a row deletes it on the server, and tapping a client's status icon toggles its
 * status through changeClientStatus.
 */
package com.melleria.numr.scanreceipt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;

public class EmployeeInbox extends Fragment {

	Context mContext = null;
	ViewGroup container = null;
	/**
	 * Employee id strings shown when the role is not ACCOUNTANT; setMessageArray, addEmployee,
	 * deleteEmployee and RefreshClientList each replace it from the cache file.
	 */
	JSONArray employeearray = new JSONArray();
	ProjectAdaptor pa = null;
	TextView nomessages = null;

	String entityName = "Employee";
	/**
	 * Read once in createView and then used by the adapter to choose the list, the count and the
	 * row layout; only the value "ACCOUNTANT" is ever compared.
	 */
	String roleName = "";

	/**
	 * Each element is a JSON object whose last key is taken as the client id and whose value under
	 * that key is the status: "active", "inactive" or "".
	 */
	JSONArray clientList = new JSONArray();

	/**
	 * Scratch fields shared by getView, the status-icon click handlers and the dialog buttons;
	 * binding any row overwrites them, so each click handler re-reads its own entry before
	 * building the dialog.
	 */
	String curentkey = "";
	String status = "";
	String clientId = "";

	/** The materialTapTargetSequence shown in the activity */
	MaterialTapTargetSequence materialTapTargetSequence;

	public EmployeeInbox() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
		// The layout is inflated without a parent; the fragment manager attaches the returned
		// view. mContext must be set before createView, which uses it throughout.
		container = (ViewGroup) inflater.inflate(R.layout.employee_inbox, null);
		mContext = container.getContext();
		createView();
		return container;
	}

	private void createView() {

		nomessages = (TextView) container.findViewById(R.id.noempsview);
		nomessages.setMovementMethod(LinkMovementMethod.getInstance());
		nomessages.setText(Html.fromHtml(
				"You don&apos;t have any Projects/Properties. Please access <a style=\"text-decoration:none\" href=\"http://www.projectsite.example/\">www.projectsite.example</a> to add projects/properties."));

		// The default "USER" here and the default "" used elsewhere behave the same, since
		// anything other than "ACCOUNTANT" selects the employee list.
		roleName = mContext.getSharedPreferences("Settings", Activity.MODE_PRIVATE).getString("RoleName", "USER");

		SharedPreferences prefs = mContext.getSharedPreferences("Settings", Activity.MODE_PRIVATE);
		// When "plususeradvertisements" is true the banner is hidden and no ad work is done;
		// otherwise both logging and testing mode follow the amazon_testing resource flag.
		if (prefs.getBoolean("plususeradvertisements", false)) {
			container.findViewById(R.id.ad_view).setVisibility(View.GONE);
		} else {
			container.findViewById(R.id.ad_view).setVisibility(View.VISIBLE);
			boolean enableTesting = mContext.getResources().getBoolean(R.bool.amazon_testing);
			AdRegistration.enableLogging(enableTesting);
			AdRegistration.enableTesting(enableTesting);

			// Find the layout object that will hold the ad
			AdLayout adView = (AdLayout) container.findViewById(R.id.ad_view);
			adView.setListener(new SampleAdListener());

			// A rejected key only skips loading the ad. The list, its adapter and the long-press
			// handler below are still set up.
			try {
				AdRegistration.setAppKey(mContext.getResources().getString(R.string.amazon_ad_key));
				adView.loadAd();
			} catch (IllegalArgumentException e) {
				// the app key was rejected; no ad is loaded
			}
		}

		getActivity().invalidateOptionsMenu();

		setMessageArray(Global.readFile("cache", "messagecache"));

		pa = new ProjectAdaptor(mContext);
		ListView empsListView = (ListView) container.findViewById(R.id.emps_list);
		empsListView.setAdapter(pa);
		empsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

				// Re-read on each long press with default "", shadowing the field; entityName
				// below stays "Client" for all later dialogs and toasts once an accountant has
				// long-pressed.
				final String roleName = mContext.getSharedPreferences("Settings", Activity.MODE_PRIVATE).getString("RoleName",
						"");

				if (roleName.equals("ACCOUNTANT")) {
					entityName = "Client";
				}

				new AlertDialog.Builder(mContext).setMessage("Do you want to delete this " + entityName + ", Are you sure?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								// The delete request runs off the UI thread, and a progress dialog
								// covers the wait until onPostExecute dismisses it.
								AsyncTask<Void, Void, Void> deleteEmpTask = new AsyncTask<Void, Void, Void>() {
									String status = "0";
									ProgressDialog pd = null;

									@Override
									protected void onPreExecute() {
										pd = new ProgressDialog(mContext);
										pd.setMessage("please wait..");
										pd.show();
										super.onPreExecute();
									}

									@Override
									protected Void doInBackground(Void... params) {

										try {
											String employeesStr = "";

											// Accountants send call 48 with sUserPID and the
											// client id; other roles send call 41 with sUsername
											// and the employee id string at the pressed position.
											if (roleName.equals("ACCOUNTANT")) {

												String key = "";

												// the client id is the last key of the entry
												JSONObject clientJSONObject = clientList.getJSONObject(position);
												// Only the last key survives the loop; for a one-key
												// entry such as {"c42":"active"} the key is "c42".
												Iterator keys = clientJSONObject.keys();
												while (keys.hasNext()) {
													key = (String) keys.next();
												}

												employeesStr = Global.globalObj.makeServerCall(
														48, "ownerId=" + MainActivity.sUserPID + "&empId=" + key);

											} else {
												employeesStr = Global.globalObj.makeServerCall(
														41, "ownerId=" + MainActivity.sUsername + "&empId="
																+ employeearray.getString(position));
											}

											// Any JSONException, including a non-JSON reply or a
											// missing "response" or "EmployeeDelete" field, leaves
											// status at "0" and is reported as a failed deletion.
											JSONObject jobj = new JSONObject(employeesStr);
											JSONObject responseObject = jobj.getJSONObject("response");
											status = responseObject.getString("EmployeeDelete");
											
										} catch (JSONException e) {
											e.printStackTrace();
										}

										return null;
									}

									@Override
									protected void onPostExecute(Void result) {
										if (pd != null && pd.isShowing()) {
											pd.dismiss();
										}
										// Every value except "0" counts as success.
										if (status.equals("0")) {
											Toast.makeText(mContext, entityName + " deletion failed.", Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(mContext, entityName + " deleted successfully..", Toast.LENGTH_LONG).show();
											// Accountants refetch the whole client list, while
											// other roles drop the row locally by position and
											// rewrite the cache.
											if (roleName.equals("ACCOUNTANT")) {
												loadClients();
											} else {
												deleteEmployee(position);
											}

										}
										super.onPostExecute(result);
									}
								};
								deleteEmpTask.execute();
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create().show();

				// Returning false reports the long press as not consumed.
				return false;
			}
		});

	}

	/**
	 * The query string is handed to execute, and doInBackground reads it back as params[0], so the
	 * inner params parameter is the same string.
	 */
	private void changeClientStatus(final String params) {

		AsyncTask<String, Void, String> changeClientStatus = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				return Global.makeServerCallJsonResponse(54, params[0]);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject responseJSON = new JSONObject(result);
					JSONObject response = responseJSON.getJSONObject("response");
					// A "clientStatus" of "1" reloads the list and then shows the server message;
					// any other value only shows the message. A reply without that key shows
					// nothing, and parse errors are only printed.
					if (response.has("clientStatus")) {
						if (response.getString("clientStatus").equals("1")) {

							loadClients();

							Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_LONG).show();

						} else {
							Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_LONG).show();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				super.onPostExecute(result);
			}

		};

		changeClientStatus.execute(params);

	}

	/**
	 * Loads clients in the background, then replaces clientList and refreshes the adapter on the UI thread. If
	 * "clients" parses but "response" does not, the new list is kept. If "clients" fails to parse,
	 * the previous list remains.
	 */
	public void loadClients() {
		AsyncTask<Void, Void, Void> getTasksTask = new AsyncTask<Void, Void, Void>() {
			String status = "0";
			JSONArray loadedClients = null;
			ProgressDialog pd = null;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(mContext);
				pd.setMessage("please wait..");
				pd.show();
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Call 53 fetches the client list for sUserPID; tasksString is parsed right away,
				// so an unparseable reply leaves loadedClients null.
				String tasksString = Global.globalObj.makeServerCall(53, "userPID="
						+ MainActivity.sUserPID);

				try {
					JSONObject jobj = new JSONObject(tasksString);

					loadedClients = jobj.getJSONArray("clients");

					JSONObject responseObj = jobj.getJSONObject("response");
					status = responseObj.getString("clientListstatus");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}

				if (loadedClients != null) {
					clientList = loadedClients;
				}
				// The adapter is refreshed even when the previous list was kept, which has no
				// visible effect.
				pa.notifyDataSetChanged();

				SharedPreferences prefs = mContext.getSharedPreferences("Settings", Activity.MODE_PRIVATE);
				// isAdded guards the prompts, which need the fragment's activity.
				// MaterialDesignTapForClient clears "ClientT", so the prompts appear at most once.
				if (EmployeeInbox.this.isAdded() && prefs.getBoolean("ClientT", false))
					MaterialDesignTapForClient();
				super.onPostExecute(result);
			}
		};
		getTasksTask.execute();
	}

	/**
	 * The clientList parameter shadows the field, hence the explicit this. The list is refreshed
	 * before the cache is touched, so a failure reading "callindex0" or finding projectId still
	 * leaves the new list on screen. Every exception is silently swallowed, and the remaining
	 * steps are skipped.
	 */
	public void RefreshClientList(String clientList, String projectId) {
		try {
			JSONObject projModifyJSON = new JSONObject(clientList);
			this.clientList = projModifyJSON.getJSONArray("clients");
			this.pa.notifyDataSetChanged();
			JSONObject responseObject = projModifyJSON.getJSONObject("response");
			this.status = responseObject.getString("clientListstatus");

			JSONObject subsJSON = new JSONObject(Global.readFile("cache", "callindex0"));
			JSONObject responseJSON = subsJSON.getJSONObject(projectId);

			// When the project's object has no "clients", the current employeearray is written
			// into it unchanged at the next step.
			if (responseJSON.has("clients"))
				this.employeearray = responseJSON.getJSONArray("clients");

			responseJSON.put("clients", this.employeearray);

			// The project's object is also stored under "response" before the whole cache object
			// is saved back.
			subsJSON.put("response", responseJSON);
			Global.writeFile(subsJSON.toString(), "cache", "callindex0");
		} catch (Exception localException) {
		}
	}

	public void setMessageArray(String messages) {
		try {
			// The messages argument is not read. Data comes from the "response" object of the
			// cache file, and a missing file or malformed JSON ends in the catch with nothing
			// loaded.
			JSONObject iter = new JSONObject(Global.readFile("cache", "callindex0")).getJSONObject("response");

			SharedPreferences prefs = mContext.getSharedPreferences("Settings", Activity.MODE_PRIVATE);

			// "employees" takes priority; if only "clients" exists the clients are fetched from
			// the server, and if neither exists nothing changes.
			if (iter.has("employees")) {
				employeearray = iter.getJSONArray("employees");

				// The employee prompt is shown only while the fragment is attached and "EmployeeT"
				// is set; MaterialDesignTapForEmploy then clears the flag.
				if (EmployeeInbox.this.isAdded() && prefs.getBoolean("EmployeeT", false))
					MaterialDesignTapForEmploy();

			} else if (iter.has("clients")) {
				loadClients();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addEmployee(String empId) {

		try {
			// Appends empId to whichever list the cache holds, or to the in-memory array if
			// neither key exists, and stores the result under "employees" whichever key it came
			// from.
			JSONObject archiveJsonObj = new JSONObject(Global.readFile("cache", "callindex0"));
			JSONObject responseObj = archiveJsonObj.getJSONObject("response");

			if (responseObj.has("employees")) {
				employeearray = responseObj.getJSONArray("employees");
			} else if (responseObj.has("clients")) {
				employeearray = responseObj.getJSONArray("clients");
			}

			// No duplicate check is made, so adding the same id twice lists it twice.
			employeearray.put(empId);

			responseObj.put("employees", employeearray);
			archiveJsonObj.put("response", responseObj);

			Global.writeFile(archiveJsonObj.toString(), "cache", "callindex0");
			pa.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteEmployee(int pos) {
		try {

			JSONObject archiveJsonObj = new JSONObject(Global.readFile("cache", "callindex0"));

			JSONObject responseObj = archiveJsonObj.getJSONObject("response");

			// Only "employees" is reloaded from the cache; otherwise the in-memory array is
			// filtered.
			if (responseObj.has("employees")) {
				employeearray = responseObj.getJSONArray("employees");
			}

			// copy every entry except the removed one
			JSONArray tempArray = new JSONArray();

			// Example: ["a","b","c"] with pos 1 gives ["a","c"]; a pos outside the range copies
			// every entry.
			for (int i = 0; i < employeearray.length(); i++) {
				if (i != pos) {
					tempArray.put(employeearray.get(i));
				}
			}
			employeearray = tempArray;

			String roleName = mContext.getSharedPreferences("Settings", Activity.MODE_PRIVATE).getString("RoleName", "");
			// The filtered list is stored under "clients" for accountants and under "employees"
			// for every other role.
			if (roleName.equals("ACCOUNTANT")) {
				responseObj.put("clients", employeearray);
			} else {
				responseObj.put("employees", employeearray);
			}

			archiveJsonObj.put("response", responseObj);

			Global.writeFile(archiveJsonObj.toString(), "cache", "callindex0");
			pa.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Row adapter over the fragment's lists; getItem and getItemId return fixed values, so callers
	 * must index employeearray or clientList by position themselves.
	 */
	class ProjectAdaptor extends BaseAdapter {

		LayoutInflater minflater = null;
		Context context = null;
		EmployeeViewHolder holder = null;

		ProjectAdaptor(Context context) {

			this.context = context;
			minflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			if (roleName.equals("ACCOUNTANT")) {
				return clientList.length();
			} else {
				return employeearray.length();
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A fresh row is inflated on every call; a recycled convertView only supplies the holder
		 * object, whose fields are then pointed at the new row's views.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View mview = convertView;

			if (mview != null) {
				holder = (EmployeeViewHolder) mview.getTag();
			}
			if (mview == null) {
				holder = new EmployeeViewHolder();

				if (roleName.equals("ACCOUNTANT")) {
					mview = minflater.inflate(R.layout.client_inbox_row, null);
					holder.empid = (TextView) mview.findViewById(R.id.client_userid);
					holder.status = (ImageView) mview.findViewById(R.id.status);

					try {
						// The id text and status come from the entry's last key. "" and "active"
						// both show the active icon, "inactive" shows the inactive one, and any
						// other value leaves the layout's default image.
						JSONObject clientJSONObject = clientList.getJSONObject(position);
						Iterator keys = clientJSONObject.keys();
						while (keys.hasNext()) {
							curentkey = (String) keys.next();
							status = clientJSONObject.getString(curentkey);
						}

						holder.empid.setText(curentkey);

						if (status.equals("")) {
							holder.status.setImageResource(R.drawable.acitve);
						} else if (status.equals("active")) {
							holder.status.setImageResource(R.drawable.acitve);
						} else if (status.equals("inactive")) {
							holder.status.setImageResource(R.drawable.inactivate);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					// The listener captures position and re-reads clientList on click, so the
					// dialog uses the entry at that position in the list as it stands at click
					// time.
					holder.status.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							try {
								JSONObject clientJSONObject = clientList.getJSONObject(position);
								Iterator keys = clientJSONObject.keys();
								while (keys.hasNext()) {
									clientId = (String) keys.next();
									status = clientJSONObject.getString(clientId);
								}

								// "active" offers "inactive", and anything else offers "active".
								// For an empty status the dialog asks to activate, but Yes sends
								// no request, because only "active" and "inactive" build one.
								String actionName = "active";

								if (status.equals("active")) {
									actionName = "inactive";
								} else if (status.equals("inactive")) {
									actionName = "active";
								}

								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								builder.setMessage("Do you want to " + actionName + " this client : " + clientId + "?");

								builder.setNegativeButton("No", null);

								builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The Yes handler reads the shared clientId and status
										// fields when pressed; the id is URL-encoded because it
										// goes into a query-style parameter string.
										String params = "userId=" + URLEncoder.encode(clientId) + "&clientStatus=";

										if (status.equals("active")) {
											params = params + "inactive";

											changeClientStatus(params);

										} else if (status.equals("inactive")) {
											params = params + "active";

											changeClientStatus(params);
										}
									}
								});

								builder.create().show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

				} else {

					mview = minflater.inflate(R.layout.employee_inbox_row, null);
					holder.empid = (TextView) mview.findViewById(R.id.emp_name);

					try {
						holder.empid.setText(employeearray.getString(position));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// The holder is stored on the row so a later call with this row as convertView can
				// reuse it.
				mview.setTag(holder);
			} else {

				// Recycled-row path: it repeats the fresh-row binding for the current role, with
				// identical display and toggle rules.
				if (!roleName.equals("ACCOUNTANT")) {
					mview = minflater.inflate(R.layout.employee_inbox_row, null);
					holder.empid = (TextView) mview.findViewById(R.id.emp_name);

					try {
						holder.empid.setText(employeearray.getString(position));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					mview = minflater.inflate(R.layout.client_inbox_row, null);
					holder.empid = (TextView) mview.findViewById(R.id.client_userid);
					holder.status = (ImageView) mview.findViewById(R.id.status);

					try {
						JSONObject clientJSONObject = clientList.getJSONObject(position);
						Iterator keys = clientJSONObject.keys();
						while (keys.hasNext()) {
							curentkey = (String) keys.next();
							status = clientJSONObject.getString(curentkey);
						}

						holder.empid.setText(curentkey);
						

						if (status.equals("")) {
							holder.status.setImageResource(R.drawable.acitve);
						} else if (status.equals("active")) {
							holder.status.setImageResource(R.drawable.acitve);
						} else if (status.equals("inactive")) {
							holder.status.setImageResource(R.drawable.inactivate);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					// Same status toggle as in the fresh-row path above.
					holder.status.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							try {
								JSONObject clientJSONObject = clientList.getJSONObject(position);
								Iterator keys = clientJSONObject.keys();
								while (keys.hasNext()) {
									clientId = (String) keys.next();
									status = clientJSONObject.getString(clientId);
								}

								String actionName = "active";

								if (status.equals("active")) {
									actionName = "inactive";
								} else if (status.equals("inactive")) {
									actionName = "active";
								}

								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								builder.setMessage("Do you want to " + actionName + " this client : " + clientId + "?");

								builder.setNegativeButton("No", null);

								builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										String params = "userId=" + URLEncoder.encode(clientId) + "&clientStatus=";

										if (status.equals("active")) {
											params = params + "inactive";

											changeClientStatus(params);

										} else if (status.equals("inactive")) {
											params = params + "active";

											changeClientStatus(params);
										}
									}
								});

								builder.create().show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

				}
				mview.setTag(holder);
			}
			return mview;
		}

	}

	/**
	 * status is filled only for client rows, and stays null in employee rows.
	 */
	class EmployeeViewHolder {
		TextView empid = null;
		ImageView status = null;
	}

	private void MaterialDesignTapForEmploy() {

		// The target is looked up in the activity's view hierarchy, not the fragment's, and the
		// prompt is shown immediately.
		View targetviewtwo = ((Activity) mContext).findViewById(R.id.add_emp);

		materialTapTargetSequence = new MaterialTapTargetSequence()
				// Add each prompt to the sequence
				.addPrompt(new MaterialTapTargetPrompt.Builder((Activity) mContext).setTarget(targetviewtwo)
						.setPrimaryText("Add Employee").setSecondaryText("Click + to Add your new Partner or Employees")
						.setFocalPadding(R.dimen.dp60).create(), 4000).show();

		// commit writes the cleared "EmployeeT" flag synchronously, so the prompt is not shown
		// again by later calls.
		SharedPreferences prefs = mContext.getSharedPreferences("Settings", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("EmployeeT", false);
		editor.commit();

	}

	/**
	 * Shows the tap-target prompts for adding and refreshing clients
	 */
	private void MaterialDesignTapForClient() {
		((FragmentViewContainer) getActivity()).setDrawerEnabledLock(false);
		// Both targets are looked up in the activity's view hierarchy, and the two prompts are
		// shown one after the other.
		View targetviewone = ((Activity) mContext).findViewById(R.id.AddClient);
		View targetviewtwo = ((Activity) mContext).findViewById(R.id.Refresh);

		materialTapTargetSequence = new MaterialTapTargetSequence()
				// Add each prompt to the sequence
				.addPrompt(new MaterialTapTargetPrompt.Builder((Activity) mContext).setTarget(targetviewone)
						.setPrimaryText("Add Client").setSecondaryText("Click + to Add your new  client.").setFocalPadding(R.dimen.dp60)
						.create(), 4000)
				.addPrompt(new MaterialTapTargetPrompt.Builder((Activity) mContext).setTarget(targetviewtwo)
						.setPrimaryText("Refresh").setSecondaryText(" Refresh the Client data").setFocalPadding(R.dimen.dp60)

						// Unlock the drawer again once the last prompt reaches state 6
						.setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {

							@Override
							public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
								if (state == 6) {
									((FragmentViewContainer) getActivity()).setDrawerEnabledLock(true);
								}
							}
						}).create(), 4000)

				.show();

		// Clearing "ClientT" keeps loadClients from showing these prompts again.
		SharedPreferences prefs = mContext.getSharedPreferences("Settings", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("ClientT", false);
		editor.commit();
	}

	/**
	 * Dismisses a showing prompt sequence when the fragment pauses
	 */
	@Override
	public void onPause() {
		// Only a sequence that was ever created is dismissed, and only then is
		// setDrawerEnabledLock(true) called, matching the unlock at the end of the client prompts.
		if (materialTapTargetSequence != null) {
			materialTapTargetSequence.dismiss();
			((FragmentViewContainer) getActivity()).setDrawerEnabledLock(true);
		}
		super.onPause();
	}

}

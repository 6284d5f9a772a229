/*
 * Runs a chat screen with two panels in one inflated layout. The first is an inbox list of message
 * threads. The second is a details panel that shows one thread's messages and has a reply bar.
 * Background tasks send form-style parameter strings through Global.makeServerCallJsonResponse
 * with call indexes 49 (load the inbox), 50 (save a message), 51 (load one thread) and 52 (delete
 * threads), and each task logs in again once if the reply says the session expired. Most state is
 * static: the views root, the context, both adapters, the item lists and the
 * isLoadChat/isgetChatDetails flags. This lets the static tasks and openChatDetails reach it, so
 * onCreateView must run before any of them. LoadChat and GetChatDetails reschedule themselves
 * every 10 seconds while their flag is set, a long press starts an action mode for deleting
 * several threads, and a compose dialog starts new threads through SaveChat.
 */
package com.melleria.numr.scanreceipt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;


/**
 * The static fields below are reassigned by each onCreateView, so the newest view of this fragment
 * is the one every background task and polling loop updates.
 */
public class AccountantChat extends Fragment {
    /**
     * Messages of the currently opened thread. GetChatDetails refills it and ChatGetAdapter reads
     * it directly for its count and rows.
     */
    public static ArrayList<ChatItem> msgContents;
    /**
     * Inbox threads, one per JSON object returned by call 49, in server order. Inbox list
     * positions index straight into this list, and so do the selection lists and openChatDetails.
     */
    public static ArrayList<ChatItem> chatItems;
    /**
     * li is the inbox list (listView1) and li1 is the thread message list (listView2); both live
     * inside container.
     */
    static ListView li;
    static ListView li1;
    /**
     * Root view of chat_inbox. It holds both the inbox and details panels, and static code finds
     * every view through it, so it must be set before any task or openChatDetails runs.
     */
    static ViewGroup container;
    public static ChatAdapter ca;
    public static ChatGetAdapter cg;
    /**
     * The compose dialog built by openNewChat. Its text and spinner listeners reach the Send
     * button through this field, which only works after the dialog is shown.
     */
    static AlertDialog aaa;
    FirebaseAnalytics firebaseAnalytics;
    public ArrayList<String> msgDetails;
    /**
     * Inbox positions selected in action mode. ChatAdapter tints these rows, and values are
     * removed as Integer objects so that remove(Object) is used instead of remove(int index).
     */
    ArrayList<Integer> selecteditems = new ArrayList<>();
    /**
     * ThreadIds kept in step with selecteditems; on delete they become the JSON array sent with
     * call 52.
     */
    ArrayList<String> idlist = new ArrayList<>();
    /**
     * True while the multi-select action mode is active. Item clicks then toggle selection instead
     * of opening a thread, and further long presses are ignored.
     */
    boolean longclicked = false;
    /**
     * Row holder shared across getView calls. The selection highlight at the end of getView uses
     * whichever holder the call just bound.
     */
    InboxRowViewHolder holder = null;
    ViewGroup tabs;
    static Context mContext;
    static ArrayList<String> clientList;
    static HashMap<String, String> clientProfile;
    /**
     * User ids read from the cached "clients" array. Entries are appended on every onCreateView
     * and never removed; only contains() reads the list, so repeats do not change any result.
     */
    static ArrayList<String> client = new ArrayList<>();
    /**
     * "chat" makes onCreateOptionsMenu inflate the new-chat menu. Any other value, such as the one
     * set when a thread is opened, leaves the menu empty.
     */
    String headertitle = "chat";
    /**
     * The New Chat menu item only opens the dialog while this is true. The tap-target prompt's
     * listener and onPause set it back to true.
     */
    Boolean disableBtnFrstTime = true;
    /**
     * While true, each finished LoadChat schedules another inbox load 10 seconds later. Opening a
     * thread clears it to stop that loop.
     */
    public static boolean isLoadChat;
    /**
     * The same 10-second loop flag for GetChatDetails. openChatDetails sets it, and onCreateView
     * resets it to false.
     */
    public static boolean isgetChatDetails;
    public static boolean chatDetailsPage;
    /**
     * Set after a reply is sent, so that SaveChat's completion reloads the open thread instead of
     * the inbox; SaveChat clears it again.
     */
    public static boolean isReply;
    /**
     * Holds the whole query string "ThreadId=…&UserPID=…" for the open thread, not just the id.
     * The polling and post-reply refresh pass it unchanged as the call 51 parameters.
     */
    public static String threadId = "";
    /**
     * User ids on the other side of inactive threads, used to block composing to them. It is null
     * until addInactive first runs, and every LoadChat reload sets it back to null.
     */
    public static ArrayList<String> inActiveList;
    /**
     * Kept so that openChatDetails can detach the previous watcher from the shared reply field
     * before adding a new one; otherwise every opened thread would stack another watcher.
     */
    private static TextWatcher replyWatcher;
    /**
     * Non-null once the tutorial prompt has been built. onPause uses this to decide whether to
     * dismiss it and restore the drawer lock.
     */
    private MaterialTapTargetSequence materialTapTargetSequence;
    /**
     * Banner ad view. It stays null when the advertisement-free setting is on, and onDestroyView
     * destroys it and sets it back to null.
     */
    AdView adView;
    /**
     * Action-mode callback for multi-select delete. Besides the standard callbacks it implements
     * the selectItem/deselectItem hooks from ActionMosdeOverride, which the list listeners call.
     */
    public ActionMosdeOverride mActionModeCallback = new ActionMosdeOverride() {
        // Counts selectItem calls minus deselectItem calls and drives the title;
        // onDestroyActionMode resets it to zero.
        int selectedCount = 0;
        // Stored in onCreateActionMode so the select hooks can retitle the bar. The long-press
        // handler calls selectItem only after startActionMode, relying on this being set by then.
        ActionMode mode = null;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The notify call redraws the inbox rows so the selection tint shows as soon as the
            // mode starts.
            mode.getMenuInflater().inflate(R.menu.action_mode_usr, menu);
            ca.notifyDataSetChanged();
            this.mode = mode;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Approve, reject and send-for-approval consume the click without doing anything. Only
            // delete sends a request.
            switch (item.getItemId()) {
                case R.id.approve:
                    return true;
                case R.id.reject:
                    return true;
                case R.id.sendforapproval:
                    return true;
                case R.id.deleteitm:
                    // With idlist ["a","b"], params becomes ThreadId=["a","b"]. The JSON text is
                    // sent as is, without URL encoding.
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < idlist.size(); i++) {
                        array.put(idlist.get(i));
                    }
                    String params = "ThreadId=" + array.toString();
                    DeleteChat callcart = new DeleteChat();
                    callcart.setCallIndex(52);
                    callcart.execute(params);
                    // Finishing the mode runs onDestroyActionMode, which clears idlist. The params
                    // string has already been built, so the delete request is unaffected.
                    mode.finish();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing both lists together keeps selecteditems and idlist in step for the next
            // selection session.
            selectedCount = 0;
            selecteditems.clear();
            idlist.clear();
            ca.notifyDataSetChanged();
            longclicked = false;
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }

        @Override
        public void selectItem() {
            // Two selections give the title "2 Selected".
            selectedCount++;
            mode.setTitle(selectedCount + " Selected");
            ca.notifyDataSetChanged();

        }

        @Override
        public void deselectItem() {
            selectedCount--;
            // When the count drops to zero the whole mode is finished, which also clears the
            // selection through onDestroyActionMode.
            if (selectedCount != 0) {
                mode.setTitle(selectedCount + " Selected");
                ca.notifyDataSetChanged();
            } else {
                mode.finish();
            }

        }
    };


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // invalidateOptionsMenu in the item-click handler reruns this after headertitle changes,
        // so opening a thread replaces the new-chat menu with an empty one.
        if ("chat".equalsIgnoreCase(headertitle)) {
            menu.clear();
            inflater.inflate(R.menu.accountchat_menu, menu);
        } else {
            menu.clear();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Shows a one-time tutorial prompt on the R.id.chat view. It calls setDrawerEnabledLock(false)
     * for the prompt, then calls setDrawerEnabledLock(true) and reopens the New Chat gate when the
     * listener sees one of the listed prompt states. It then stores ChatT=false, which is the flag
     * onCreateView checks before calling this method.
     */
    private void MaterialDesignTapForClient() {
        ((FragmentViewContainer) getActivity()).setDrawerEnabledLock(false);
        View targetView = ((Activity) mContext).findViewById(R.id.chat);
        materialTapTargetSequence = new MaterialTapTargetSequence()
                .addPrompt(new MaterialTapTargetPrompt.Builder((Activity) mContext)
                        .setTarget(targetView)
                        .setPrimaryText("Chat")
                        .setSecondaryText("Add new chat & send messages with clients/ accountants.")
                        .setFocalPadding(R.dimen.dp60)
                        .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                            @Override
                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                if (state == 6 ||
                                        state == 4 ||
                                        state == 2 ||
                                        state == 7) {
                                    ((FragmentViewContainer) getActivity()).setDrawerEnabledLock(true);
                                    disableBtnFrstTime = true;
                                }
                            }
                        })
                        .create(), 4000);

        materialTapTargetSequence.show();
        // commit writes the setting synchronously, so the prompt is not shown again even if the
        // app stops right after.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("Settings", mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("ChatT", false);
        editor.commit();

    }

    @Override
    public void onPause() {
        // If the tutorial was started, leaving the screen dismisses it and restores the drawer
        // lock and New Chat gate, as the prompt's own listener would.
        if (materialTapTargetSequence != null) {
            materialTapTargetSequence.dismiss();
            ((FragmentViewContainer) getActivity()).setDrawerEnabledLock(true);
            disableBtnFrstTime = true;
        }
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item is matched by its title text, so renaming "New Chat" in the menu resource
        // would stop this branch from running. A null title is treated as an empty string.
        String SelectedMenuTitle = item.getTitle() != null ? item.getTitle().toString() : "";
        if ("New Chat".equalsIgnoreCase(SelectedMenuTitle)) {
            if (disableBtnFrstTime) {
                openNewChat();
                Bundle bundle = new Bundle();
                bundle.putString("Numr_openNewChat", "openNewChat");
                firebaseAnalytics.logEvent("NumA_openNewChat", bundle);
            }
        }
        // Every item is reported as handled, including ones that match nothing here.
        return true;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup Containers, Bundle savedInstanceState) {
        // The layout is inflated with no parent and kept in the static container, which the static
        // tasks and openChatDetails use to find views.
        container = (ViewGroup) inflater.inflate(R.layout.chat_inbox, null);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        firebaseAnalytics.setMinimumSessionDuration(20000);
        firebaseAnalytics.setSessionTimeoutDuration(500);

        // mContext comes from the inflated view. Later code casts it to Activity and
        // AppCompatActivity, so it must be the hosting activity's context.
        mContext = container.getContext();
        setHasOptionsMenu(true);
        ((AppCompatActivity) mContext).getSupportActionBar().show();
        // The adapter reads the static chatItems on each call, so assigning the list after
        // building the adapter is fine as long as it happens before the list is drawn.
        ca = new ChatAdapter(mContext);
        chatItems = new ArrayList<>();
        msgContents = new ArrayList<>();
        Global.getMsgCount();
        if (clientProfile == null)
            Global.getClientProfile();

        // Reads the cached response for call index 0 (the same index used to log in again) and
        // collects its "clients" user ids. If the file is missing or not valid JSON, the exception
        // is printed and client keeps its earlier contents.
        try {
            JSONArray client1 = new JSONArray();
            JSONObject jo = new JSONObject(Global.readFile("cache", "callindex" + 0));
            jo = jo.getJSONObject("response");
            if (jo.has("clients")) {
                client1 = jo.getJSONArray("clients");
            }

            for (int i = 0; i < client1.length(); i++) {
                client.add(client1.get(i).toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Inbox polling is switched on and thread polling off. These flags decide which 10-second
        // loop keeps running.
        isLoadChat = true;
        isgetChatDetails = false;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("Settings", mContext.MODE_PRIVATE);
        boolean plususeradvertisements = sharedPreferences.getBoolean("plususeradvertisements", false);


        // When the advertisement-free setting is true the banner area is hidden; otherwise a 50dp
        // banner ad is put into it and loaded.
        if (plususeradvertisements) {
            container.findViewById(R.id.banner_container).setVisibility(View.GONE);
        } else {
            adView = new AdView(mContext, mContext.getResources().getString(R.string.facebook_ad_key), AdSize.BANNER_HEIGHT_50);
            LinearLayout adContainer = (LinearLayout) container.findViewById(R.id.banner_container);
            // Empties the banner container before adding the new ad view, so the ad is its only
            // child.
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            adView.loadAd();
        }

        // First inbox load. Its onPostExecute starts the 10-second polling loop because isLoadChat
        // is now true.
        String params1 = "userPID=" + MainActivity.sUserPID;
        LoadChat callcart = new LoadChat();
        callcart.setCallIndex(49, mContext);
        callcart.execute(params1);
        li = (ListView) container.findViewById(R.id.listView1);
        li.setAdapter(ca);
        li.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // Normal mode: hide the inbox, show the details panel, stop inbox polling and
                // rebuild the menu before loading the chosen thread.
                if (!longclicked) {
                    ((RelativeLayout) container.findViewById(R.id.chatInbox)).setVisibility(View.GONE);
                    container.findViewById(R.id.chatDetails).setVisibility(View.VISIBLE);
                    isLoadChat = false;
                    headertitle = "chatdetial";
                    getActivity().invalidateOptionsMenu();
                    openChatDetails(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("Numr_Acc_Chat", "Numr_Acc_Chat");
                    firebaseAnalytics.logEvent("NumA_Acc_Chat", bundle);
                } else {
                    // The Integer is compared by value. For example, with selecteditems [5, 3] and
                    // position 3, remove(new Integer(3)) drops the value 3 rather than the element
                    // at index 3.
                    if (!selecteditems.contains(new Integer(position))) {
                        selecteditems.add(position);
                        mActionModeCallback.selectItem();
                        idlist.add(chatItems.get(position).ThreadId);
                    } else {
                        // A tap never removes the last selected row, because of the size check;
                        // closing the action mode is the only way to clear it.
                        if (selecteditems.size() > 1) {
                            selecteditems.remove(new Integer(position));
                            mActionModeCallback.deselectItem();
                            // The thread id is removed from idlist by value, so the two lists stay
                            // matched.
                            idlist.remove(chatItems.get(position).ThreadId);
                        }
                    }
                }
            }


        });

        li.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long position) {
                // Returning false while a selection is active leaves the press unhandled here, so
                // a second action mode is never started.
                if (longclicked) {
                    return false;
                }
                // multi-select for deleting threads (call 52); the action mode's end shows the bar again
                longclicked = true;
                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
                getActivity().startActionMode(mActionModeCallback);
                // The pressed row becomes the first selection, after the mode has started and
                // stored its ActionMode.
                selecteditems.add(pos);
                idlist.add(chatItems.get(pos).ThreadId);
                mActionModeCallback.selectItem();
                return true;
            }
        });
        tabs = container;
        // The tutorial only runs when the fragment is attached and the ChatT setting is true. The
        // default is false, so it shows only when ChatT has been stored as true.
        if (isAdded()) {
            if (sharedPreferences.getBoolean("ChatT", false)) {
                MaterialDesignTapForClient();
            }
        }

        return tabs;

    }

    /**
     * Fills the details panel for the inbox row at position. It sets the avatar, name and subject,
     * decides whether the reply bar is usable, starts the thread load (call 51), and wires a fresh
     * reply watcher and Send handler to that thread. The method is static and only needs
     * container, mContext and chatItems to be set.
     */
    public static void openChatDetails(int position) {
        cg = new ChatGetAdapter(mContext);
        // For ThreadId 42 and user PID 7, params is "ThreadId=42&UserPID=7". It is saved in
        // threadId for polling and for the refresh after a reply.
        String params = "ThreadId=" + chatItems.get(position).ThreadId + "&UserPID=" + MainActivity.sUserPID;
        threadId = params;
        chatDetailsPage = true;
        isgetChatDetails = true;
        EditText txtReply = (EditText) container.findViewById(R.id.txtReply);
        Button btnReply = (Button) container.findViewById(R.id.btnReply);
        TextView noCLient = (TextView) container.findViewById(R.id.clientStatus);
        try {
            String senderprofilepic;

            // Shows the other party: the sender's picture when the sender is someone else,
            // otherwise the receiver's.
            if (!chatItems.get(position).SenderUserId.equals(MainActivity.sUsername)) {
                senderprofilepic = chatItems.get(position).SenderProfilePictureUrl;
            } else {
                senderprofilepic = chatItems.get(position).ReceiverProfilePictureUrl;
            }

            if (senderprofilepic != null) {
                // "female_avatar" is tested first because that string also contains "male_avatar";
                // in the other order, every female avatar would match the male branch.
                if (senderprofilepic.contains("female_avatar")) {

                    ((ImageView) container.findViewById(R.id.senderImage)).setImageResource(R.drawable.female_avatar);

                } else if (senderprofilepic.contains("male_avatar")) {
                    ((ImageView) container.findViewById(R.id.senderImage)).setImageResource(R.drawable.male_avatar);

                } else {
                    // Only a locally cached picture is shown here. When the file is not cached the
                    // image view keeps whatever it had, because this method never downloads.
                    String filePath1 = Global.chkFileAvailability(senderprofilepic, "Profile");
                    if (filePath1 != null) {
                        ((ImageView) container.findViewById(R.id.senderImage)).setImageBitmap(BitmapFactory.decodeFile(filePath1));
                    }
                }
            }

            // An inactive thread hides the reply controls, shows the status notice and records the
            // other party in inActiveList for the compose dialog.
            if (chatItems.get(position).isActive != null && chatItems.get(position).isActive.equals("inactive")) {
                noCLient.setVisibility(View.VISIBLE);
                btnReply.setVisibility(View.GONE);
                txtReply.setVisibility(View.GONE);
                addInactive(chatItems.get(position));
            } else {
                noCLient.setVisibility(View.GONE);
                btnReply.setVisibility(View.VISIBLE);
                txtReply.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The role is read from settings and defaults to "USER", so only a stored ACCOUNTANT role
        // triggers the client checks below.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("Settings", mContext.MODE_PRIVATE);
        ((TextView) container.findViewById(R.id.sendeSubject)).setText(chatItems.get(position).Subject);
        if (!chatItems.get(position).SenderUserId.equals(MainActivity.sUsername)) {
            // an accountant can only reply to the clients assigned to them
            if (sharedPreferences.getString("RoleName", "USER").equalsIgnoreCase("ACCOUNTANT") && !client.contains(chatItems.get(position).SenderUserId)) {
                noCLient.setVisibility(View.VISIBLE);
                btnReply.setVisibility(View.GONE);
                txtReply.setVisibility(View.GONE);

            }
            // An empty display name falls back to the user id. A null name would throw here,
            // outside the try block.
            if (chatItems.get(position).SenderName.equals(""))
                ((TextView) container.findViewById(R.id.senderName)).setText(chatItems.get(position).SenderUserId);
            else
                ((TextView) container.findViewById(R.id.senderName)).setText(chatItems.get(position).SenderName);
        } else {
            if (chatItems.get(position).ReceiverName.equals(""))
                ((TextView) container.findViewById(R.id.senderName)).setText(chatItems.get(position).ReceiverUserId);
            else
                ((TextView) container.findViewById(R.id.senderName)).setText(chatItems.get(position).ReceiverName);

            // Same accountant rule as above, applied to the receiver when the current user started
            // the thread.
            if (sharedPreferences.getString("RoleName", "USER").equalsIgnoreCase("ACCOUNTANT") && !client.contains(chatItems.get(position).ReceiverUserId)) {
                noCLient.setVisibility(View.VISIBLE);
                btnReply.setVisibility(View.GONE);
                txtReply.setVisibility(View.GONE);

            }

        }

        // setCallIndex also makes the header visible again, which LoadChat.onPreExecute hides. The
        // finished load starts the 10-second thread polling because isgetChatDetails is now true.
        GetChatDetails callcart = new GetChatDetails();
        callcart.setCallIndex(51, mContext);
        callcart.execute(params);
        RelativeLayout chatInbox1 = (RelativeLayout) container.findViewById(R.id.chatInbox1);
        chatInbox1.setVisibility(View.VISIBLE);
        LinearLayout replyBar = (LinearLayout) container.findViewById(R.id.replyBar);
        replyBar.setVisibility(View.VISIBLE);
        // Removes the watcher left from the previously opened thread before creating one that
        // captures this thread's reply button.
        if (replyWatcher != null)
            txtReply.removeTextChangedListener(replyWatcher);
        replyWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The reply button is enabled only while the field has text. The text colour is
                // set to white only when enabling.
                if (s.length() > 0) {
                    btnReply.setEnabled(true);
                    btnReply.setTextColor(Color.WHITE);
                } else
                    btnReply.setEnabled(false);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        txtReply.addTextChangedListener(replyWatcher);
        Button reply = (Button) container.findViewById(R.id.btnReply);
        // setOnClickListener replaces the previous handler, so Send always posts to the thread at
        // the position captured by this call.
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (txtReply.getText().length() > 0) {
                        JSONObject message = new JSONObject();
                        message.put("SenderUserPID", MainActivity.sUserPID);
                        message.put("ThreadId", chatItems.get(position).ThreadId);
                        // Only the message text is URL-encoded; the surrounding JSON is put after
                        // "chatDetails=" without further encoding.
                        message.put("Message", URLEncoder.encode(txtReply.getText().toString()));
                        String params = "chatDetails=" + message.toString();
                        // The field is cleared right after its text is copied into the JSON.
                        // isReply is set after execute, which is still in time because
                        // onPostExecute runs later on the UI thread and reads it then.
                        txtReply.setText("");
                        SaveChat callcart = new SaveChat();
                        callcart.setCallIndex(50, mContext);
                        callcart.execute(params);
                        isReply = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The message list is shown and bound to the new adapter; GetChatDetails fills msgContents
        // and notifies cg when it finishes.
        li1 = (ListView) container.findViewById(R.id.listView2);
        li1.setVisibility(View.VISIBLE);
        li1.setAdapter(cg);
    }


    /**
     * Opens a compose dialog whose recipients come from the cached call-0 response: the "clients"
     * array if present, otherwise a single "accountantMailID". Send posts a new message through
     * SaveChat (call 50). Because isReply is false at that point, the inbox is reloaded
     * afterwards. Send stays disabled until subject and message both have text and the chosen
     * recipient is not in inActiveList.
     */
    public void openNewChat() {
        headertitle = "chat";
        try {
            ArrayList<String> clientIds = new ArrayList<>();
            JSONArray client = new JSONArray();
            JSONObject jo = new JSONObject(Global.readFile("cache", "callindex" + 0));
            jo = jo.getJSONObject("response");
            if (jo.has("clients")) {
                client = jo.getJSONArray("clients");
            } else if (jo.has("accountantMailID")) {
                client.put(jo.getString("accountantMailID"));
            }
            for (int i = 0; i < client.length(); i++) {
                clientIds.add(client.get(i).toString());
            }

            LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout = inflate.inflate(R.layout.new_chat, null);
            final Spinner clientId = (Spinner) layout.findViewById(R.id.clientId);

            // Spinner items are the raw recipient id strings, and getSelectedItem later returns
            // one of them as ReceiverUserId.
            ArrayAdapter adapter = new ArrayAdapter(mContext, R.layout.simple_list_item, clientIds);
            clientId.setAdapter(adapter);
            AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
            adb.setView(layout);
            adb.setTitle("Compose");
            adb.setNegativeButton("Discard",
                    null);
            adb.setPositiveButton("Send", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {

                        JSONObject message = new JSONObject();
                        message.put("SenderUserId", MainActivity.sUsername);
                        message.put("SenderUserPID", MainActivity.sUserPID);
                        message.put("ReceiverUserId", clientId.getSelectedItem());
                        // JSONObject.put with a null value removes the key, so the JSON sent has
                        // no ThreadId at all.
                        message.put("ThreadId", null);
                        message.put("Subject", URLEncoder.encode(((EditText) layout.findViewById(R.id.txtSubject)).getText().toString()));
                        message.put("Message", URLEncoder.encode(((EditText) layout.findViewById(R.id.txtMessage)).getText().toString()));
                        message.put("sequentialOrderNo", "0");
                        String params = "chatDetails=" + message.toString();
                        SaveChat callcart = new SaveChat();
                        callcart.setCallIndex(50, mContext);
                        callcart.execute(params);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The dialog is shown before any getButton call because AlertDialog only creates its
            // buttons on show; the listeners below depend on that.
            aaa = adb.create();
            aaa.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            aaa.show();
            // Re-checks Send whenever the recipient changes: it is disabled for an inactive
            // recipient, and otherwise enabled only when both text fields are filled.
            clientId.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) {
                    if (inActiveList != null && inActiveList.contains(clientId.getSelectedItem())) {
                        ((TextView) layout.findViewById(R.id.noClients)).setVisibility(View.VISIBLE);
                        ((TextView) layout.findViewById(R.id.noClients)).setText(mContext.getResources().getString(R.string.client_deactivated_nochat_available));
                        aaa.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    } else {
                        ((TextView) layout.findViewById(R.id.noClients)).setVisibility(View.GONE);
                        EditText msg = (EditText) layout.findViewById(R.id.txtMessage);
                        EditText sub = (EditText) layout.findViewById(R.id.txtSubject);
                        Drawable mDrawable = mContext.getResources().getDrawable(R.drawable.blue_btn);
                        if (msg.length() > 0 && sub.length() > 0) {

                            aaa.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                            aaa.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundDrawable(mDrawable);
                        } else
                            aaa.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    }

                }


                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            // Applies the inactive check to the first recipient straight away, since the spinner's
            // listener may not have fired yet.
            if (inActiveList != null && inActiveList.contains(clientId.getSelectedItem())) {
                ((TextView) layout.findViewById(R.id.noClients)).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.noClients)).setText(mContext.getResources().getString(R.string.client_deactivated_nochat_available));
                aaa.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }

            // With no recipients, the notice view is made visible with its layout text. This also
            // keeps the text watchers from enabling Send, because they require the notice to be
            // hidden.
            if (clientIds.size() == 0) {
                ((TextView) layout.findViewById(R.id.noClients)).setVisibility(View.VISIBLE);
            }
            ((EditText) layout.findViewById(R.id.txtSubject)).addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    EditText msg = (EditText) layout.findViewById(R.id.txtMessage);
                    TextView clientsst = (TextView) layout.findViewById(R.id.noClients);
                    Drawable mDrawable = mContext.getResources().getDrawable(R.drawable.blue_btn);
                    if (s.length() > 0 && msg.getText().length() > 0 && clientsst.getVisibility() == View.GONE) {
                        if (inActiveList != null && !inActiveList.contains(clientId.getSelectedItem())) {
                            aaa.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                            aaa.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundDrawable(mDrawable);
                        } else if (inActiveList == null) {
                            aaa.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                            aaa.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.white));
                            aaa.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundDrawable(mDrawable);
                        }

                    } else {
                        aaa.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(0);
                        aaa.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.grey_dark));
                        aaa.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            ((EditText) layout.findViewById(R.id.txtMessage)).addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    EditText msg = (EditText) layout.findViewById(R.id.txtSubject);
                    TextView clientsst = (TextView) layout.findViewById(R.id.noClients);

                    Drawable mDrawable = mContext.getResources().getDrawable(R.drawable.blue_btn);
                    if (s.length() > 0 && msg.getText().length() > 0 && clientsst.getVisibility() == View.GONE) {
                        if (inActiveList != null && inActiveList.contains(clientId.getSelectedItem())) {
                            aaa.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(0);
                            aaa.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.grey_dark));
                            aaa.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

                        } else {
                            aaa.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                            aaa.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.white));
                            aaa.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundDrawable(mDrawable);
                        }

                    } else {
                        aaa.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(0);
                        aaa.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.grey_dark));
                        aaa.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Send starts disabled so an empty message cannot be posted before any text is typed.
            aaa.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a message (call 50) and ignores the reply body. When it finishes it reloads the inbox,
     * or the open thread if isReply was set.
     */
    private static class SaveChat extends AsyncTask<String, Void, String> {
        int CallIndex;
        Context context = null;

        public void setCallIndex(int val, Context ctx) {
            CallIndex = val;
            context = ctx;
        }

        @Override
        protected String doInBackground(String... params) {
            String result;
            try {
                result = Global.makeServerCallJsonResponse(CallIndex, params[0]);
                // log in again and retry once when the session has expired
                if (result.contains("Session has been expired.!!")) {
                    // A "Z" formatter is built only to get the device default time zone id. That
                    // id is sent with the stored username and password in a call 0 login, and the
                    // original call is then repeated once; if that retry also fails, nothing
                    // further is tried.
                    SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.US);
                    Date currentTime = new Date(System.currentTimeMillis());
                    String strDate = sdf.format(currentTime);
                    TimeZone tz = sdf.getTimeZone();
                    String timezone = tz.getID();

                    String params1 = "userId=" + URLEncoder.encode(MainActivity.sUsername.toLowerCase()) + "&password=" + URLEncoder.encode(MainActivity.sPassword) + "&defaultTimeZone=" + URLEncoder.encode(timezone);
                    Global.makeServerCallJsonResponse(0, params1);
                    result = Global.makeServerCallJsonResponse(CallIndex, params[0]);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // onPostExecute does not read the result, so the returned value only passes through.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Choosing by isReply decides which view is refreshed: the inbox after a new compose,
            // or the open thread after a reply.
            if (!isReply) {
                String params1 = "userPID=" + MainActivity.sUserPID;
                LoadChat callcart = new LoadChat();
                callcart.setCallIndex(49, context);
                callcart.execute(params1);

            } else {
                isReply = false;
                String params = threadId;
                GetChatDetails callcart = new GetChatDetails();
                // The thread refresh uses the static mContext and the saved threadId query string
                // rather than this task's own context.
                callcart.setCallIndex(51, mContext);
                callcart.execute(params);
            }
        }
    }

    /**
     * Loads one thread's messages (call 51), replaces msgContents, scrolls to the end, and keeps
     * polling every 10 seconds while isgetChatDetails is true.
     */
    private static class GetChatDetails extends AsyncTask<String, String, String> {
        int CallIndex;
        Context context = null;
        String result = "";

        /**
         * Besides storing its values, this touches a view, so it must be called on the UI thread
         * before execute.
         */
        public void setCallIndex(int val, Context ctx) {
            CallIndex = val;
            context = ctx;

            ((LinearLayout) container.findViewById(R.id.header)).setVisibility(View.VISIBLE);


        }

        @Override
        protected String doInBackground(String... params) {

            result = Global.makeServerCallJsonResponse(CallIndex, params[0]);
            if (result.contains("Session has been expired.!!")) {
                SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.US);
                Date currentTime = new Date(System.currentTimeMillis());
                String strDate = sdf.format(currentTime);
                TimeZone tz = sdf.getTimeZone();
                String timezone = tz.getID();

                String params1 = "userId=" + URLEncoder.encode(MainActivity.sUsername.toLowerCase()) + "&password=" + URLEncoder.encode(MainActivity.sPassword) + "&defaultTimeZone=" + URLEncoder.encode(timezone);
                Global.makeServerCallJsonResponse(0, params1);
                result = Global.makeServerCallJsonResponse(CallIndex, params[0]);
            }
            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A reply that is not a JSON array, for example an error text, throws here and is
                // printed. The polling below still runs because it is outside the try block.
                JSONArray client = new JSONArray(result);

                // An empty array leaves the previous messages on screen, because the list is
                // cleared only when new messages arrived.
                if (client.length() > 0)
                    msgContents.clear();
                for (int i = 0; i < client.length(); i++) {
                    msgContents.add(Global.getChatItem(client.getJSONObject(i)));
                }
                cg.notifyDataSetChanged();
                if (msgContents.size() > 0) {
                    // Scrolling to size, one past the last index, brings the list to its bottom so
                    // the newest message is visible.
                    li1.smoothScrollToPosition(msgContents.size());
                }
                Global.getMsgCount();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // keep polling the open thread while the details page is shown
            if (isgetChatDetails) {
                // onPostExecute runs on the UI thread, so this Handler posts to the main looper.
                // The flag is checked again when the delay ends, so clearing it within the 10
                // seconds stops the loop.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isgetChatDetails) {
                            String params = threadId;
                            GetChatDetails callcart = new GetChatDetails();
                            callcart.setCallIndex(51, mContext);
                            callcart.execute(params);
                        }
                        return;
                    }
                }, 10000L);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Base callback that adds selectItem/deselectItem hooks to ActionMode.Callback. The defaults
     * only refresh the inbox, and mActionModeCallback overrides all of them.
     */
    class ActionMosdeOverride implements ActionMode.Callback {
        public void selectItem() {
            ca.notifyDataSetChanged();
        }

        public void deselectItem() {
            ca.notifyDataSetChanged();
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
    }

    /**
     * Draws inbox rows straight from chatItems. getItem returns null and getItemId returns 0, so
     * the listeners work with positions rather than items.
     */
    class ChatAdapter extends BaseAdapter {
        LayoutInflater minflater = null;
        Context context = null;

        private ChatAdapter(Context ctx) {
            minflater = LayoutInflater.from(ctx);
            this.context = ctx;
        }

        @Override
        public int getCount() {
            return chatItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // sdf parses MsgDate in Date.toString-style form, and dftime displays it. The "kk"
            // pattern gives hours 1 to 24, so a time of 00:30 is shown as 24:30.
            SimpleDateFormat dtf = new SimpleDateFormat("dd-MMM-yyyy kk:mm:ss", Locale.US);
            SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
            SimpleDateFormat dftime = new SimpleDateFormat("MMM dd kk:mm", Locale.US);

            // Recycled row: rebinds everything. Any exception, including a missing tag when an
            // earlier inflate failed before setTag, sets v to null so the row is built again
            // below.
            if (v != null) {
                try {
                    holder = (InboxRowViewHolder) v.getTag();
                    holder.date = ((TextView) v.findViewById(R.id.date));
                    holder.to_Address = ((TextView) v.findViewById(R.id.to_address));
                    holder.subject = ((TextView) v.findViewById(R.id.subject));
                    holder.profilePic = (ImageView) v.findViewById(R.id.imageView);
                    holder.centreview = v.findViewById(R.id.chat_row);
                    try {
                        String senderprofilepic;

                        if (!chatItems.get(position).SenderUserId.equals(MainActivity.sUsername)) {
                            senderprofilepic = chatItems.get(position).SenderProfilePictureUrl;
                        } else {
                            senderprofilepic = chatItems.get(position).ReceiverProfilePictureUrl;
                        }

                        if (senderprofilepic != null) {
                            if (senderprofilepic.contains("female_avatar")) {
                                holder.profilePic.setImageResource(R.drawable.female_avatar);
                            } else if (senderprofilepic.contains("male_avatar")) {
                                holder.profilePic.setImageResource(R.drawable.male_avatar);
                            } else {
                                // Uses the cached profile file if there is one; otherwise it
                                // downloads the picture in the background, saves it to the
                                // "Profile" cache and posts the bitmap to the captured ImageView.
                                String filePath = Global.chkFileAvailability(senderprofilepic, "Profile");
                                if (filePath != null) {
                                    holder.profilePic.setImageBitmap(BitmapFactory.decodeFile(filePath));
                                } else {
                                    try {
                                        final ImageView pic = holder.profilePic;
                                        new AsyncTask<String, String, String>() {
                                            @Override
                                            protected String doInBackground(String... params) {
                                                try {

                                                    final Bitmap picture = Global.getBitMapFromUrl(params[0]);
                                                    Global.saveImage(picture, params[0], "Profile", false);
                                                    pic.post(new Runnable() {
                                                        public void run() {
                                                            pic.setImageBitmap(picture);
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                return null;
                                            }

                                        }.execute(senderprofilepic);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        holder.profilePic.setImageResource(R.drawable.male_avatar);
                                    }
                                }

                            }
                        } else {
                            holder.profilePic.setImageResource(R.drawable.male_avatar);
                        }
                        // For inactive threads this records the other party through addInactive;
                        // this is how inActiveList is rebuilt after each LoadChat reload sets it
                        // to null.
                        TextView noCLient = (TextView) container.findViewById(R.id.clientStatus);
                        EditText txtReply = (EditText) container.findViewById(R.id.txtReply);
                        Button btnReply = (Button) container.findViewById(R.id.btnReply);
                        if (chatItems.get(position).isActive != null && chatItems.get(position).isActive.equals("inactive")) {
                            addInactive(chatItems.get(position));
                        } else {
                            noCLient.setVisibility(View.GONE);
                            btnReply.setVisibility(View.VISIBLE);
                            txtReply.setVisibility(View.VISIBLE);
                        }

                        // Unread threads get bold-italic text on a grey background; read threads
                        // get normal text on white. Both branches set all three views, so a
                        // recycled row does not keep the other style.
                        if (!chatItems.get(position).isReaded) {
                            holder.to_Address.setTypeface(null, Typeface.BOLD_ITALIC);
                            holder.subject.setTypeface(null, Typeface.BOLD_ITALIC);
                            holder.date.setTypeface(null, Typeface.BOLD_ITALIC);
                            holder.centreview.setBackgroundResource(R.drawable.inbox_row_gray_state);


                        } else {
                            holder.centreview.setBackgroundResource(R.drawable.inbox_row_white_state);
                            holder.to_Address.setTypeface(null, Typeface.NORMAL);
                            holder.subject.setTypeface(null, Typeface.NORMAL);
                            holder.date.setTypeface(null, Typeface.NORMAL);

                        }
                        // The parsed pattern carries its own Z offset, so this time zone only
                        // affects parsing when the text lacks one.
                        sdf.setTimeZone(TimeZone.getDefault());
                        Date datim = sdf.parse(chatItems.get(position).MsgDate);
                        holder.date.setText(dftime.format(datim));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!chatItems.get(position).SenderUserId.equals(MainActivity.sUsername)) {
                        if (chatItems.get(position).SenderName.equals(""))
                            holder.to_Address.setText(chatItems.get(position).SenderUserId);
                        else
                            holder.to_Address.setText(chatItems.get(position).SenderName);
                    } else {
                        if (chatItems.get(position).ReceiverName.equals(""))
                            holder.to_Address.setText(chatItems.get(position).ReceiverUserId);
                        else
                            holder.to_Address.setText(chatItems.get(position).ReceiverName);
                    }
                    holder.subject.setText(chatItems.get(position).Subject);
                } catch (Exception e) {
                    v = null;
                }
            }

            // New row, or one that failed to rebind: inflate chat_inbox_row, bind the same fields,
            // and store the holder as the view's tag.
            if (v == null) {
                try {
                    v = minflater.inflate(R.layout.chat_inbox_row, null);
                    holder = new InboxRowViewHolder();
                    holder.date = ((TextView) v.findViewById(R.id.date));
                    holder.to_Address = ((TextView) v.findViewById(R.id.to_address));
                    holder.subject = ((TextView) v.findViewById(R.id.subject));
                    holder.profilePic = (ImageView) v.findViewById(R.id.imageView);
                    Date datim = sdf.parse(chatItems.get(position).MsgDate);
                    holder.date.setText(dftime.format(datim));
                    if (!chatItems.get(position).SenderUserId.equals(MainActivity.sUsername)) {
                        if (chatItems.get(position).SenderName.equals(""))
                            holder.to_Address.setText(chatItems.get(position).SenderUserId);
                        else
                            holder.to_Address.setText(chatItems.get(position).SenderName);
                    } else {
                        if (chatItems.get(position).ReceiverName.equals(""))
                            holder.to_Address.setText(chatItems.get(position).ReceiverUserId);
                        else
                            holder.to_Address.setText(chatItems.get(position).ReceiverName);
                    }
                    holder.subject.setText(chatItems.get(position).Subject);
                    holder.centreview = v.findViewById(R.id.chat_row);
                    if (!chatItems.get(position).isReaded) {
                        holder.to_Address.setTypeface(null, Typeface.BOLD_ITALIC);
                        holder.subject.setTypeface(null, Typeface.BOLD_ITALIC);
                        holder.date.setTypeface(null, Typeface.BOLD_ITALIC);
                        holder.centreview.setBackgroundResource(R.drawable.inbox_row_gray_state);


                    } else {
                        holder.centreview.setBackgroundResource(R.drawable.inbox_row_white_state);
                        holder.to_Address.setTypeface(null, Typeface.NORMAL);
                        holder.subject.setTypeface(null, Typeface.NORMAL);
                        holder.date.setTypeface(null, Typeface.NORMAL);

                    }

                    String senderprofilepic;

                    if (!chatItems.get(position).SenderUserId.equals(MainActivity.sUsername)) {
                        senderprofilepic = chatItems.get(position).SenderProfilePictureUrl;
                    } else {
                        senderprofilepic = chatItems.get(position).ReceiverProfilePictureUrl;
                    }

                    if (senderprofilepic != null) {
                        if (senderprofilepic.contains("female_avatar")) {

                            holder.profilePic.setImageResource(R.drawable.female_avatar);

                        } else if (senderprofilepic.contains("male_avatar")) {
                            holder.profilePic.setImageResource(R.drawable.male_avatar);

                        } else {
                            String filePath = Global.chkFileAvailability(senderprofilepic, "Profile");
                            if (filePath != null) {
                                holder.profilePic.setImageBitmap(BitmapFactory.decodeFile(filePath));
                            } else {
                                try {
                                    final ImageView pic = holder.profilePic;
                                    new AsyncTask<String, String, String>() {
                                        @Override
                                        protected String doInBackground(String... params) {
                                            try {

                                                final Bitmap picture = Global.getBitMapFromUrl(params[0]);
                                                Global.saveImage(picture, params[0], "Profile", false);
                                                pic.post(new Runnable() {
                                                    public void run() {
                                                        pic.setImageBitmap(picture);
                                                    }
                                                });
                                            } catch (Exception e) {
                                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        pic.setImageResource(R.drawable.male_avatar);
                                                    }
                                                });
                                                e.printStackTrace();
                                            }
                                            return null;
                                        }

                                    }.execute(senderprofilepic);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    } else {
                        holder.profilePic.setImageResource(R.drawable.male_avatar);
                    }

                    // The tag is how the recycled path above finds this holder next time.
                    v.setTag(holder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Selected rows are tinted after the read or unread background has been set, so the
            // tint takes priority over it.
            if (selecteditems.contains(new Integer(position))) {
                holder.centreview.setBackgroundColor(Color.parseColor("#9AC0CD"));

            }
            return v;
        }
    }

    /** Adds the other side of an inactive chat to inActiveList, once. */
    private static void addInactive(ChatItem item) {
        // Picks the other party. If the current user sent the thread, the receiver is recorded;
        // otherwise the sender is.
        String other = item.SenderUserId.equals(MainActivity.sUsername) ? item.ReceiverUserId : item.SenderUserId;
        if (inActiveList == null)
            inActiveList = new ArrayList<>();
        if (!inActiveList.contains(other))
            inActiveList.add(other);
    }

    /**
     * Destroys the banner before the view goes away and clears the field so it is not destroyed
     * twice.
     */
    @Override
    public void onDestroyView() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroyView();
    }

    /**
     * Inner, not static, so onPostExecute can call getContext for the toast; the context field is
     * never assigned.
     */
    private class DeleteChat extends AsyncTask<String, String, String> {
        int CallIndex;
        Context context = null;
        String result = "";

        public void setCallIndex(int val) {
            CallIndex = val;
        }

        @Override
        protected String doInBackground(String... params) {

            result = Global.makeServerCallJsonResponse(CallIndex, params[0]);
            if (result.contains("Session has been expired.!!")) {
                SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.US);
                Date currentTime = new Date(System.currentTimeMillis());
                String strDate = sdf.format(currentTime);
                TimeZone tz = sdf.getTimeZone();
                String timezone = tz.getID();

                String params1 = "userId=" + URLEncoder.encode(MainActivity.sUsername.toLowerCase()) + "&password=" + URLEncoder.encode(MainActivity.sPassword) + "&defaultTimeZone=" + URLEncoder.encode(timezone);
                Global.makeServerCallJsonResponse(0, params1);
                result = Global.makeServerCallJsonResponse(CallIndex, params[0]);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The inbox is reloaded whatever the outcome, so deleted threads disappear once the
            // server has removed them.
            String params1 = "userPID=" + MainActivity.sUserPID;
            LoadChat callcart = new LoadChat();
            callcart.setCallIndex(49, mContext);
            callcart.execute(params1);

            boolean deleted = false;
            try {
                // Reports success only when response.status, after trimming, equals "1". Any parse
                // failure leaves deleted false and shows no toast.
                deleted = new JSONObject(result).getJSONObject("response").getString("status").trim().equals("1");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // getContext returns null once the fragment is detached, and the toast is skipped in
            // that case.
            if (deleted && getContext() != null)
                Toast.makeText(getContext(), "Chat deleted successfully...", Toast.LENGTH_LONG).show();

        }
    }


    /**
     * Loads the inbox (call 49), rebuilds chatItems and resets inActiveList, then repeats every 10
     * seconds while isLoadChat is true.
     */
    private static class LoadChat extends AsyncTask<String, Void, String> {
        int CallIndex;
        Context context = null;

        public void setCallIndex(int val, Context ctx) {
            CallIndex = val;
            context = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((ProgressBar) container.findViewById(R.id.chatinbox_progress)).setVisibility(View.VISIBLE);
            ((LinearLayout) container.findViewById(R.id.header)).setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";

            try {
                result = Global.makeServerCallJsonResponse(CallIndex, params[0]);
                if (result.contains("Session has been expired.!!")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.US);
                    Date currentTime = new Date(System.currentTimeMillis());
                    String strDate = sdf.format(currentTime);
                    TimeZone tz = sdf.getTimeZone();
                    String timezone = tz.getID();

                    String params1 = "userId=" + URLEncoder.encode(MainActivity.sUsername.toLowerCase()) + "&password=" + URLEncoder.encode(MainActivity.sPassword) + "&defaultTimeZone=" + URLEncoder.encode(timezone);
                    Global.makeServerCallJsonResponse(0, params1);
                    result = Global.makeServerCallJsonResponse(CallIndex, params[0]);
                }
            } catch (Exception ex) {
                // An exception's message becomes the result. It then fails to parse as a JSON
                // array, which still takes the path that hides the progress bar.
                if (ex.getMessage() != null) {
                    result = ex.getMessage();

                }
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                ArrayList<String> threadIds = new ArrayList<>();
                JSONArray client = new JSONArray(result);
                chatItems.clear();
                // Rebuilt lazily: addInactive fills it again as inactive rows are drawn or opened.
                inActiveList = null;
                for (int i = 0; i < client.length(); i++) {
                    // Collects distinct thread ids in arrival order; for ids t1, t1, t2 it ends as
                    // [t1, t2]. chatItems still receives every entry, repeats included.
                    if (threadIds.size() <= 0) {
                        threadIds.add(client.getJSONObject(i).getString("ThreadId"));
                    } else if (!threadIds.contains(client.getJSONObject(i).getString("ThreadId"))) {
                        threadIds.add(client.getJSONObject(i).getString("ThreadId"));
                    }
                    // Global.getChatItem maps each JSON object to a ChatItem; the adapter is
                    // notified once after the whole list is built.
                    chatItems.add(Global.getChatItem(client.getJSONObject(i)));
                }

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        ((ProgressBar) container.findViewById(R.id.chatinbox_progress)).setVisibility(View.INVISIBLE);
                        ca.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        ((ProgressBar) container.findViewById(R.id.chatinbox_progress)).setVisibility(View.INVISIBLE);
                        ca.notifyDataSetChanged();
                    }
                });
                e.printStackTrace();
            }
            // keep polling the inbox while it is shown
            if (isLoadChat) {
                // The message count refresh and the next load are both tied to isLoadChat, so
                // opening a thread stops them together.
                Global.getMsgCount();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLoadChat) {
                            String params1 = "userPID=" + MainActivity.sUserPID;
                            LoadChat callcart = new LoadChat();
                            // Each follow-up load is given the context passed to this task.
                            callcart.setCallIndex(49, context);
                            callcart.execute(params1);
                        }
                        return;
                    }
                }, 10000L);
            }
        }
    }

    /**
     * Views of one inbox row, stored as the row's tag and reused when the list recycles the row.
     */
    class InboxRowViewHolder {
        TextView to_Address;
        TextView date;
        TextView incomeinfo;
        ProgressBar incomeCategoryProgress;
        ImageView profilePic;
        TextView subject;
        View centreview;
    }

    /**
     * Views of one message row: the time and the message text. left_chat holds whichever side's
     * message view is visible, not only the left one.
     */
    static class ChatDetails {
        TextView date;
        TextView left_chat;
        TextView right_chat;
    }

    /**
     * Draws the open thread's messages from msgContents. Incoming messages appear on the left and
     * the user's own on the right.
     */
    private static class ChatGetAdapter extends BaseAdapter {
        LayoutInflater minflater;
        Context context = null;

        ChatGetAdapter(Context ctx) {
            minflater = LayoutInflater.from(ctx);
            this.context = ctx;
        }

        @Override
        public int getCount() {
            return msgContents.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v1 = convertView;
            ChatDetails chatItem = null;
            SimpleDateFormat msgDate = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
            SimpleDateFormat dftime = new SimpleDateFormat("MMM dd kk:mm", Locale.US);


            if (v1 != null) {
                try {
                    chatItem = (ChatDetails) v1.getTag();
                    // A message whose receiver is the current user is incoming and uses the left
                    // bubble's views; any other message uses the right bubble's views.
                    if (msgContents.get(position).ReceiverUserId.equals(MainActivity.sUsername)) {
                        ((RelativeLayout) v1.findViewById(R.id.left_chat)).setVisibility(View.VISIBLE);
                        ((RelativeLayout) v1.findViewById(R.id.right_chat)).setVisibility(View.GONE);
                        chatItem.date = ((TextView) v1.findViewById(R.id.txtTimeFrom));
                        chatItem.left_chat = ((TextView) v1.findViewById(R.id.txtMsgFrom));
                    } else {
                        ((RelativeLayout) v1.findViewById(R.id.left_chat)).setVisibility(View.GONE);
                        ((RelativeLayout) v1.findViewById(R.id.right_chat)).setVisibility(View.VISIBLE);
                        chatItem.date = ((TextView) v1.findViewById(R.id.txtTimeme));
                        chatItem.left_chat = ((TextView) v1.findViewById(R.id.txtMsgme));
                    }
                    Date datim = msgDate.parse(msgContents.get(position).MsgDate);
                    chatItem.date.setText(dftime.format(datim));
                    chatItem.left_chat.setText(msgContents.get(position).Message);
                } catch (Exception e) {
                    v1 = null;
                }
            }
            if (v1 == null) {
                // Inflates a fresh row. If binding throws, the exception is printed and the partly
                // bound view is still tagged and returned.
                v1 = minflater.inflate(R.layout.chat_page, null);
                try {
                    ((RelativeLayout) v1.findViewById(R.id.left_chat)).setVisibility(View.VISIBLE);

                    chatItem = new ChatDetails();
                    if (msgContents.get(position).ReceiverUserId.equals(MainActivity.sUsername)) {
                        ((RelativeLayout) v1.findViewById(R.id.left_chat)).setVisibility(View.VISIBLE);
                        ((RelativeLayout) v1.findViewById(R.id.right_chat)).setVisibility(View.GONE);
                        chatItem.date = ((TextView) v1.findViewById(R.id.txtTimeFrom));
                        chatItem.left_chat = ((TextView) v1.findViewById(R.id.txtMsgFrom));
                    } else {
                        ((RelativeLayout) v1.findViewById(R.id.left_chat)).setVisibility(View.GONE);
                        ((RelativeLayout) v1.findViewById(R.id.right_chat)).setVisibility(View.VISIBLE);
                        chatItem.date = ((TextView) v1.findViewById(R.id.txtTimeme));
                        chatItem.left_chat = ((TextView) v1.findViewById(R.id.txtMsgme));
                    }
                    Date datim = msgDate.parse(msgContents.get(position).MsgDate);
                    // This sets the formatter to the default zone, which a new SimpleDateFormat
                    // already uses, so times match those shown on recycled rows.
                    dftime.setTimeZone(TimeZone.getDefault());

                    chatItem.date.setText(dftime.format(datim));

                    chatItem.left_chat.setText(msgContents.get(position).Message);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                v1.setTag(chatItem);
            }
            return v1;
        }
    }
}

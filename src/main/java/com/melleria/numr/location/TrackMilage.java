/*
 * Hosts the mileage screen, swapping one container between a trip history view and a new or edit
 * trip view. Ntrip_history records which view is showing and drives the action bar title and menu
 * items, so every switch calls showView, sets Ntrip_history and invalidates the options menu. The
 * first onCreateView runs createView to set up ads or the upgrade offer, read the default
 * currency, show history, wire the two tab buttons and publish a static TriponSaveClick through
 * which other code can return to history or open a saved trip. A one-time tap-target tutorial,
 * controlled by a stored flag, holds back the menu actions until it ends.
 */
package com.melleria.numr.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.melleria.numr.scanreceipt.FragmentViewContainer;
import com.melleria.numr.scanreceipt.Global;
import com.melleria.numr.scanreceipt.MovableFloatingActionButton;
import com.melleria.numr.scanreceipt.R;
import com.melleria.numr.scanreceipt.WebViewUpgrade;

import java.util.Arrays;

import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;

public class TrackMilage extends Fragment {

    /**
     * Replaced from settings in createView, falling back to USD when no default currency is
     * stored.
     */
    public String currencyname = "USD";
    /**
     * Changed only when the stored currency name is found in Global.mCurrencyNames.
     */
    String currencysymbal = "$";
    /**
     * The current trip editor; replaced whenever the new-trip view is shown or an existing trip is
     * opened.
     */
    NewTrip newTrip = null;
    /**
     * Cached history view, reused by showView until it is set to null after a save or replaced on
     * Refresh.
     */
    TripHistory tripHistory = null;
    RelativeLayout container = null;
    boolean isnewtripvisible = false;
    ViewGroup fragmentcontainer = null;
    /**
     * True from construction until the first onCreateView, so the layout is inflated and
     * createView runs once per instance and later calls return the same fragmentcontainer.
     */
    boolean callOnCreate = false;
    /**
     * Static, so only the callback from the most recent createView is reachable, and it captures
     * that fragment instance.
     */
    public static TriponSaveClick newTriponSave;
    static Boolean ErrorMail = true;
    static String errorCodeofads = "";
    /**
     * Either "triphistory" or "newtrip"; it is first set in createView, and the menu methods call
     * equals on it, so they rely on createView having run.
     */
    String Ntrip_history;
    Context mContext;
    private MaterialTapTargetSequence materialTapTargetSequence;
    /**
     * True lets onOptionsItemSelected act on menu items; it is set false while the tutorial
     * prompts run and back to true when they end or the fragment pauses.
     */
    Boolean disableBtnFrstTime = true;
    /**
     * Action bar views the tutorial prompts point at, looked up in the posted runnable.
     */
    View viewforAdd;
    View viewforRefrech;

    public TrackMilage() {
        callOnCreate = true;
    }

    /**
     * Forwards to the trip editor when one exists; nothing happens while only history has been
     * shown.
     */
    public void updateDistanceUnit() {
        if (newTrip != null)
            newTrip.updateDistanceUnit();
    }

    public void onClickOfTrippageff(View v) {
        Log.e("", "trip history page clicked tab");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (callOnCreate) {


            fragmentcontainer = (ViewGroup) inflater.inflate(R.layout.simple_tabs, null);

            mContext = fragmentcontainer.getContext();
            createView();
            callOnCreate = false;
            // The runnable runs on a later turn of the message loop and returns early if the
            // fragment is no longer added by then.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Context mContext;
                    if (!isAdded()) {
                        return;
                    }
                    SharedPreferences settings = getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
                    // MileT marks the pending one-time tutorial; MaterialDesignTapForMiles clears
                    // it, so the prompts appear once.
                    if (isAdded() && settings.getBoolean("MileT", false)) {
                        viewforRefrech = getActivity().findViewById(R.id.refresh_miles);
                        viewforAdd = getActivity().findViewById(R.id.add_miles);
                        disableBtnFrstTime = false;
                        MaterialDesignTapForMiles();
                    }
                }
            });

        }
        // Runs on every onCreateView, including calls that reuse the existing view.
        MobileAds.initialize(mContext, getString(R.string.google_adapp_key));
        enableOptionsMenu(true);
        return fragmentcontainer;


    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // On history the final title is "Business " plus the stored distance unit, "Business
        // Miles" when none is stored.
        if (Ntrip_history.equals("triphistory")) {
            getActivity().setTitle("Trip History");
            SharedPreferences settings = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
            String distanceunit = settings.getString("Select Distance option", "Miles");
            getActivity().setTitle("Business " + distanceunit);
        } else {
            // A non-null jsn means the editor was opened on an existing trip, so Delete is offered
            // and the title reads Edit Trip.
            if (newTrip.jsn != null) {
                // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, keeping the item on the bar rather than in
                // the overflow.
                menu.add("Delete").setShowAsAction(2);
                getActivity().setTitle("Edit Trip");
            } else {
                getActivity().setTitle("Create Trip");
            }
            menu.add("Save").setShowAsAction(2);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home always returns to history, even while the tutorial is holding back the other
        // actions.
        if (item.getItemId() == android.R.id.home) {
            getActivity().invalidateOptionsMenu();
            showView("triphistory");
            Ntrip_history = "triphistory";
            getActivity().invalidateOptionsMenu();
            isnewtripvisible = false;
            return true;
        }
        // Items are matched by title text, so these strings must equal the item titles exactly;
        // nothing runs while the tutorial is showing.
        if (disableBtnFrstTime) {
            if (item.getTitle().toString().equals("Add Miles")) {
                showView("newtrip");
                Ntrip_history = "newtrip";
                getActivity().invalidateOptionsMenu();
            } else if (item.getTitle().toString().equals("Refresh")) {
                // Refresh builds a new history view instead of reusing the cached one and keeps it
                // for later showView calls, but leaves Ntrip_history unchanged.
                tripHistory = new TripHistory(getActivity());
                tripHistory.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                container.removeAllViews();
                container.addView(tripHistory);

            } else if (item.getTitle().toString().equals("Save")) {
                // Save and Delete click buttons inside the NewTrip view, so its own handlers do
                // the work.
                newTrip.findViewById(R.id.save).performClick();
            } else if (item.getTitle().toString().equals("Delete")) {
                newTrip.findViewById(R.id.trip_delete).performClick();
            }
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Requires fragmentcontainer and mContext, which onCreateView sets before calling this.
     */
    protected void createView() {
        MobileAds.initialize(mContext, getString(R.string.google_adapp_key));
        final SharedPreferences settings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // When plususeradvertisements is set the ad area is hidden; otherwise a banner is loaded,
        // and a failed load reveals the upgrade offer view.
        if (settings.getBoolean("plususeradvertisements", false)) {
            fragmentcontainer.findViewById(R.id.ads_container).setVisibility(View.GONE);
        } else {


            AdView mAdView = (AdView) fragmentcontainer.findViewById(R.id.adView);


            AdRequest adRequest;
            // The prod resource flag chooses between a plain request and one that registers a test
            // device.
            if (getResources().getBoolean(R.bool.prod)) {
                adRequest = new AdRequest.Builder().build();
            } else {
                adRequest = new AdRequest.Builder().addTestDevice("339F6E7CCA009EE534B39AB1F2B7BDFF").build();
            }
            mAdView.loadAd(adRequest);

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int i) {

                    // The offer view stays hidden unless the ad fails, and its click handler is
                    // wired below either way.
                    LinearLayout offerView = (LinearLayout) fragmentcontainer.findViewById(R.id.offerView);
                    offerView.setVisibility(View.VISIBLE);
                    Log.d("errorCode", "****************" + i);


                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                }

                @Override
                public void onAdClosed() {

                }
            });

            LinearLayout offerView = (LinearLayout) fragmentcontainer.findViewById(R.id.offerView);
            offerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trial accounts are asked to sign up first; other accounts get a billing URL
                    // chosen by role, and a role matching none of the three opens nothing.
                    if (settings.getBoolean("isTrialAccount", false)) {

                        AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
                        adb.setTitle("Caution");
                        adb.setMessage("Please Sign Up to Upgrade.");
                        adb.setPositiveButton("Sign up", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                Global.addEmail(mContext);
                            }
                        });
                        adb.setNegativeButton("Cancel", null);
                        adb.create().show();


                    } else if (settings.getString("RoleName", "USER").equalsIgnoreCase("USER")) {
                        Intent inUpgrade = new Intent(mContext, WebViewUpgrade.class);
                        inUpgrade.putExtra("UpgradeURl", Global.getBillingUrl(25, "" + "PRO"));
                        mContext.startActivity(inUpgrade);
                    } else if (settings.getString("RoleName", "USER").equals("BUSINESSOWNER")) {
                        Intent inUpgrade = new Intent(mContext, WebViewUpgrade.class);
                        inUpgrade.putExtra("UpgradeURl", Global.getBillingUrl(25, "" + "BUSINESS" + "" + "PRO"));
                        mContext.startActivity(inUpgrade);
                    } else if (settings.getString("RoleName", "USER").equals("ACCOUNTANT")) {
                        Intent inUpgrade = new Intent(mContext, WebViewUpgrade.class);
                        inUpgrade.putExtra("UpgradeURl", Global.getBillingUrl(25, "ACCOUNTANTPRO"));
                        mContext.startActivity(inUpgrade);
                    }
                }
            });
        }
        currencyname = settings.getString("Default Currency", "USD");
        // binarySearch needs Global.mCurrencyNames sorted; a miss keeps the $ symbol.
        if (Arrays.binarySearch(Global.mCurrencyNames, currencyname) >= 0) {
            currencysymbal = Global.getCurrencySymbol(currencyname);
        }
        container = (RelativeLayout) fragmentcontainer.findViewById(R.id.container_business_miles);
        // Default loading
        showView("triphistory");
        // showView leaves Ntrip_history alone, so each caller sets it to match the view just
        // shown.
        Ntrip_history = "triphistory";
        fragmentcontainer.findViewById(R.id.new_trip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showView("newtrip");
                Ntrip_history = "newtrip";
                getActivity().invalidateOptionsMenu();
            }
        });
        fragmentcontainer.findViewById(R.id.trip_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showView("triphistory");
                Ntrip_history = "triphistory";
                getActivity().invalidateOptionsMenu();

            }
        });
        // Each callback switches the view and then invalidates the menu so the title and items
        // follow Ntrip_history.
        newTriponSave = new TriponSaveClick() {
            @Override
            public void onSaveSuccess() {
                // Clearing the cache makes showView build a new history view instead of reusing
                // the old one.
                tripHistory = null;
                showView("triphistory");
                Ntrip_history = "triphistory";
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onItemClick(JSONObject jsn) {
                // Opens an existing trip: the editor receives its JSON, which makes
                // onPrepareOptionsMenu offer Delete and the Edit Trip title.
                container.removeAllViews();
                newTrip = new NewTrip(getActivity(), jsn);
                newTrip.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                container.addView(newTrip);
                ((FragmentViewContainer) getActivity()).setDrawerEnabled(false);
                Ntrip_history = "newtrip";
                isnewtripvisible = true;
                getActivity().invalidateOptionsMenu();

            }


            @Override
            public void disableGPSLocServiceOnClose() {
                // Lets other code switch off the current editor's location service through this
                // shared callback.
                disableGPSLocService();
            }
        };

    }

    /**
     * Clears the container and adds one view: a new empty NewTrip for "newtrip", or the cached or
     * newly built TripHistory for any other value.
     */
    public void showView(String type) {
        LinearLayout new_trip = (LinearLayout) fragmentcontainer.findViewById(R.id.new_trip_tap);
        LinearLayout trip_history = (LinearLayout) fragmentcontainer.findViewById(R.id.trip_history_tap);


        new_trip.setVisibility(View.GONE);
        trip_history.setVisibility(View.GONE);


        container.removeAllViews();
        SharedPreferences settings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // The help button shows while appOpenCount is 0, 1 or 2, and a count of 3 or more hides
        // it.
        int count = settings.getInt("appOpenCount", 0);
        MovableFloatingActionButton showhint = (MovableFloatingActionButton) getActivity().findViewById(R.id.fab_help);

        if (count <= 2) {
            showhint.setVisibility(View.VISIBLE);
        } else {
            showhint.setVisibility(View.GONE);
        }
        if (type.equals("newtrip")) {
            new_trip.setVisibility(View.VISIBLE);
            // Each call makes a new empty editor, and the previous one leaves the container.
            newTrip = new NewTrip(getActivity(), null);
            newTrip.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            container.addView(newTrip);
            ((FragmentViewContainer) getActivity()).setDrawerEnabled(false);
        } else {
            trip_history.setVisibility(View.VISIBLE);
            if (tripHistory == null) {
                tripHistory = new TripHistory(getActivity());
            }
            tripHistory.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            container.addView(tripHistory);
            ((FragmentViewContainer) getActivity()).setDrawerEnabled(true);
        }

    }

    /**
     * Returns true when it handled back by leaving the editor; on history it calls
     * Global.doWhileClose and returns false so the caller handles back.
     */
    public boolean onBack() {
        if (Ntrip_history.equals("newtrip")) {
            showView("triphistory");
            Ntrip_history = "triphistory";
            isnewtripvisible = false;
            getActivity().invalidateOptionsMenu();
            return true;
        } else {
            Global.getInstance().doWhileClose();
        }
        return false;
    }


    /**
     * Nothing happens when no editor has been created.
     */
    public void disableGPSLocService() {
        if (newTrip != null)
            newTrip.disableLocationService();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The editor gets an empty menu here, and its Save and Delete items are added in
        // onPrepareOptionsMenu.
        if (Ntrip_history.equalsIgnoreCase("newtrip")) {
            menu.clear();
        } else if (Ntrip_history.equalsIgnoreCase("triphistory")) {
            menu.clear();
            inflater.inflate(R.menu.miles_menu, menu);
        }
    }

    public void enableOptionsMenu(boolean enabled) {
        super.setHasOptionsMenu(enabled);
    }

    public void refreshContent() {

    }

    /**
     * Shows the add and refresh prompts in sequence, then clears the stored flag so the tutorial
     * does not run again.
     */
    private void MaterialDesignTapForMiles() {
        MaterialTapTargetPrompt.Builder addMiles = new MaterialTapTargetPrompt.Builder(getActivity())
                .setPrimaryText("Add")
                .setSecondaryText("Click + to Add your Miles.")
                .setFocalPadding(R.dimen.dp60)
                .setIcon(R.drawable.add)
                .setTarget(viewforAdd);

        MaterialTapTargetPrompt.Builder viewRefreshMiles = new MaterialTapTargetPrompt.Builder(getActivity())
                .setPrimaryText("Refresh")
                .setSecondaryText("Refresh the Miles Report.")
                .setFocalPadding(R.dimen.dp60)
                .setIcon(R.drawable.refresh)
                .setTarget(viewforRefrech)
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
                        // Any of these four states of the refresh prompt re-enables the menu
                        // actions.
                        if (state == 6 || state == 4 || state == 2 || state == 7) {
                            disableBtnFrstTime = true;
                        }
                    }
                });


        materialTapTargetSequence = new MaterialTapTargetSequence()
                .addPrompt(addMiles.create(), 4000)
                .addPrompt(viewRefreshMiles.create(), 4000);
        materialTapTargetSequence.show();

        SharedPreferences settings1 = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        Context mContex;
        SharedPreferences settings = getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        // Cleared at once, so the tutorial is not shown again even if the prompts are dismissed
        // early.
        edit.putBoolean("MileT", false);
        edit.commit();


    }


    @Override
    public void onPause() {
        // Pausing dismisses any running tutorial and re-enables the menu actions directly.
        if (materialTapTargetSequence != null) {
            materialTapTargetSequence.dismiss();
            disableBtnFrstTime = true;
        }
        super.onPause();
    }
}

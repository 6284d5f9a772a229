/*
 * Shows a timed upgrade offer with an optional banner ad, then either closes itself or lets the
 * user pick a paid plan. onCreate wires the views and logs analytics. It hides the ad when the
 * stored plus-ads flag is set, starts a five-second countdown and reveals the close icon after
 * three seconds. The upgrade button sets isUpgradeClicked, which the countdown's onFinish reads to
 * decide between finishing the activity and only hiding its label, then opens showUpgradeDialog.
 * That dialog uses the stored role name to label and hide plan options, records the chosen plan
 * code in the plan field and builds a billing URL from it; every dialog outcome finishes the
 * activity. onDestroy releases the ad view if one was created.
 */
package com.melleria.numr.scanreceipt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public class OffersActivity extends AppCompatActivity {
    /**
     * Private preferences file named Settings; this screen reads planType and the plus-ads flag
     * from it.
     */
    SharedPreferences settings;
    ImageView img_close;
    TextView offerText,loadingText,priceText;
    /**
     * Plan code chosen in the upgrade dialog; it is written only by the Upgrade button handler and
     * passed straight to Global.getBillingUrl.
     */
    String plan = "";
    /**
     * Shared between the upgrade button and the countdown: true when the timer ends keeps the
     * activity alive under the open dialog instead of finishing it.
     */
    boolean isUpgradeClicked=false;
    FirebaseAnalytics firebaseAnalytics;
    /**
     * Stays null when the banner is suppressed, which is why onDestroy checks it before
     * destroying.
     */
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        getSupportActionBar().hide();
        settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        offerText = (TextView) findViewById(R.id.offerText);
        loadingText = (TextView) findViewById(R.id.loadingText);
        priceText = (TextView) findViewById(R.id.priceText);
        Button upgrade = (Button) findViewById(R.id.upgrade);
        img_close = (ImageView) this.findViewById(R.id.img_close);
        LinearLayout close = (LinearLayout) findViewById(R.id.close);
        /* Firebase events initialization */
        firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // Both values are in milliseconds: a session counts after 20 s of activity and ends after
        // 0.5 s of inactivity.
        firebaseAnalytics.setMinimumSessionDuration(20000);
        firebaseAnalytics.setSessionTimeoutDuration(500);
        isUpgradeClicked=false;
        // Only a stored planType of exactly ACCOUNTANTFREE replaces the offer and price text; any
        // other value, including the FREE default used when the key is absent, keeps the layout's
        // own text.
        if (settings.getString("planType", "FREE").equals("ACCOUNTANTFREE")) {
            offerText.setText("Upgrade to PLUS Plan to disable Ads @ just");
            priceText.setText("$11.99 / month");
        }

        // When the flag is true no AdView is created and the ad area is hidden; otherwise a 50 dp
        // banner is built with the placement id from resources and loaded into the container.
        if (settings.getBoolean("plususeradvertisements", false)) {
            (findViewById(R.id.ad_view)).setVisibility(View.GONE);
        } else {
            // Define the size of the banner
            com.facebook.ads.AdSize bannerSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;

            adView = new AdView(getApplicationContext(), getApplicationContext().getResources().getString(R.string.facebook_ad_key), bannerSize);

            LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
            // Add the ad view to the activity layout
            bannerContainer.removeAllViews();
            bannerContainer.addView(adView);

            // Every callback is empty, so load errors, impressions and clicks are ignored and the
            // screen behaves the same whether or not an ad appears.
            adView.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                    return;

                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                    return;
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {
                    return;
                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {
                    return;
                }
            });

            adView.loadAd();
        }


        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Facebook event is logged only when the prod boolean resource is true; the
                // Firebase event below is logged in every build.
                if (getResources().getBoolean(R.bool.prod)) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(getApplication());
                    logger.logEvent("PURCHASE_ADSCREEN");
                }
                Bundle bundle = new Bundle();
                bundle.putString("Numr_OfferP_Offer_Click", "Numr_OfferP_Offer_Click");
                firebaseAnalytics.logEvent("Numr_OfferP_Offer_Click", bundle);
                // Must be set before the countdown ends, otherwise onFinish finishes the activity
                // underneath the dialog.
                isUpgradeClicked=true;
                showUpgradeDialog();
            }
        });
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("Numr_OfferP_Skip_Click", "Numr_OfferP_Skip_Click");
                firebaseAnalytics.logEvent("Numr_OfferP_Skip_Click", bundle);
                OffersActivity.this.finish();
            }
        });
        // Runs 5000 ms with a tick each 1000 ms; integer division shows whole seconds, so 4999 ms
        // left displays "Ad ends in 4 seconds".
        new CountDownTimer(5000, 1000) {

            public void onTick(long millisUntilFinished) {
                long sec=millisUntilFinished/1000;
                loadingText.setText("Ad ends in " + sec + " seconds");
            }

            public void onFinish() {
                // Without an upgrade click the offer closes itself after five seconds; after a
                // click only the countdown label goes away and the dialog buttons decide when to
                // finish.
                if(!isUpgradeClicked) {
                    OffersActivity.this.finish();
                }else {
                    loadingText.setVisibility(View.GONE);
                }
            }

        }.start();
        // The close icon appears at 3000 ms, two seconds before the countdown would close the
        // screen on its own.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                img_close.setVisibility(View.VISIBLE);
            }
        }, 3000);

    }

    /**
     * Builds and shows the plan picker. The stored RoleName, empty when unset, selects one of
     * three layouts: BUSINESSOWNER shows business basic, plus and pro; ACCOUNTANT shows only plus
     * and pro; anything else shows the standard three. The businessfree option is hidden in all
     * three. Any exception while building is printed and the dialog is not shown, leaving the
     * offer screen open.
     */
    public void showUpgradeDialog() {

        try {
            SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
            final String roleName = settings.getString("RoleName", "");

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.basicupgradedialog, null);
            TextView textView1 = (TextView) layout.findViewById(R.id.textView1);
            final RadioButton businessfree = (RadioButton) layout.findViewById(R.id.businessfree);
            final RadioButton basic = (RadioButton) layout.findViewById(R.id.basic);
            final RadioButton plus = (RadioButton) layout.findViewById(R.id.plus);
            final RadioButton pro = (RadioButton) layout.findViewById(R.id.pro);
            TextView txtPricing = (TextView) layout.findViewById(R.id.txtPricing);
            // Default pricing link; the two role checks below replace it, so business owners and
            // accountants each get their own pricing page.
            Spanned pricingText = Html.fromHtml("<a href='https://www.app-vendor.example/pricing/pageUI?planType=Empfreepluspro'>Pricing details</a>");
            if (!roleName.equals("") && roleName.equals("BUSINESSOWNER")) {
                pricingText = Html.fromHtml("<a href='https://www.app-vendor.example/pricing/pageUI?planType=Busfreepluspro'>Pricing details</a>");
            } else if (!roleName.equals("") && roleName.equals("ACCOUNTANT")) {
                pricingText = Html.fromHtml("<a href='https://www.app-vendor.example/pricing/pageUI?planType=Accountant'>Pricing details</a>");
            }

            // LinkMovementMethod is what makes the anchor in the HTML text respond to taps;
            // without it the link is only drawn.
            txtPricing.setMovementMethod(LinkMovementMethod.getInstance());
            txtPricing.setText(pricingText);
            // Pro is preselected, so pressing Upgrade without touching the options always yields a
            // pro plan code.
            pro.setChecked(true);
            textView1.setVisibility(View.GONE);

            if (!roleName.equals("") && roleName.equals("BUSINESSOWNER")) {

                businessfree.setVisibility(View.GONE);
                basic.setText("" + getResources().getString(R.string.plan_business_basic));
                plus.setText("" + getResources().getString(R.string.plan_business_plus));
                pro.setText("" + getResources().getString(R.string.plan_business_pro));
            } else {
                if (!roleName.equals("") && roleName.equals("ACCOUNTANT")) {
                    businessfree.setVisibility(View.GONE);
                    basic.setVisibility(View.GONE);
                    plus.setText(getResources().getString(R.string.plan_acc_plus));
                    pro.setText(getResources().getString(R.string.plan_acc_pro));
                } else {
                    businessfree.setVisibility(View.GONE);
                    basic.setText("" + getResources().getString(R.string.plan_basic));
                    plus.setText("" + getResources().getString(R.string.plan_plus));
                    pro.setText("" + getResources().getString(R.string.plan_pro));
                }
            }
            // Each click handler unchecks the other three by hand, so exactly one option stays
            // checked whatever grouping the layout uses.
            basic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    businessfree.setChecked(false);
                    basic.setChecked(true);
                    plus.setChecked(false);
                    pro.setChecked(false);
                }
            });

            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    businessfree.setChecked(false);
                    basic.setChecked(false);
                    plus.setChecked(true);
                    pro.setChecked(false);
                }
            });

            pro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    businessfree.setChecked(false);
                    basic.setChecked(false);
                    plus.setChecked(false);
                    pro.setChecked(true);
                }
            });

            alert.setTitle("Do you want to upgrade?");
            alert.setView(layout);

            // Maps the checked option and the role to a plan code, for example plus with
            // ACCOUNTANT gives ACCOUNTANTPLUS and plus with an empty role gives PLUS. Basic and
            // plus open the billing URL inside WebViewUpgrade under the extra key UpgradeURl. Each
            // branch finishes the activity after starting the next screen.
            alert.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (basic.isChecked()) {
                        if (roleName.equals("BUSINESSOWNER")) {
                            plan = "BUSINESSBASIC";
                        } else {
                            plan = "BASIC";
                        }

                        Intent uInt = new Intent(OffersActivity.this, WebViewUpgrade.class);
                        uInt.putExtra("UpgradeURl", Global.getBillingUrl(25, plan));
                        startActivity(uInt);
                        OffersActivity.this.finish();
                    }
                    if (plus.isChecked()) {
                        if (roleName.equals("BUSINESSOWNER")) {
                            plan = "BUSINESSPLUS";
                        } else {
                            if (roleName.equals("ACCOUNTANT")) {
                                plan = "ACCOUNTANTPLUS";
                            } else {
                                plan = "PLUS";
                            }
                        }

                        Intent uInt = new Intent(OffersActivity.this, WebViewUpgrade.class);
                        uInt.putExtra("UpgradeURl", Global.getBillingUrl(25, plan));
                        startActivity(uInt);
                        OffersActivity.this.finish();
                    }
                    if (pro.isChecked()) {
                        if (roleName.equals("BUSINESSOWNER")) {
                            plan = "BUSINESSPRO";
                        } else {
                            if (roleName.equals("ACCOUNTANT")) {
                                plan = "ACCOUNTANTPRO";
                            } else {
                                plan = "PRO";
                            }
                        }
                        // Unlike basic and plus, pro leaves the app: the URL goes to whatever
                        // activity handles ACTION_VIEW for it.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Global.getBillingUrl(25, plan)));
                        startActivity(i);
                        OffersActivity.this.finish();
                    }

                }
            });

            // Cancel finishes the activity too, so declining the dialog also closes the offer
            // screen.
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    OffersActivity.this.finish();

                }
            });

            // Covers dismissal by back press or an outside touch, which does not pass through the
            // Cancel button.
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {

                    OffersActivity.this.finish();
                }
            });
            alert.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The ad view is destroyed to release the ad SDK's resources and then nulled, so a second pass
     * through this code skips it.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }
}

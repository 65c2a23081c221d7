/*
 * Front end for the paid features. It registers itself with the InternetManager singleton as the
 * IPurchaseFeatures receiver, routes the three buttons to purchase or restore calls, and shows the
 * outcomes as toasts. Billing is set up with initInAppBilling at the end of onCreate, once the
 * listeners and the restore button exist, and released with cancelInAppBilling in onDestroy.
 * Results that arrive through onActivityResult are handed to onPurchaseResult.
 */
package com.quavavia.themorninggloryalarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

/**
 * Buys unlimited alarms or ad removal through the billing service, and restores owned items.
 * Restore is enabled only while an owned item is still locked here.
 */
public class FeaturesActivity extends Activity implements IPurchaseFeatures {

    private InternetManager mInternetManager;
    private Button mRestoreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_features);

        mInternetManager = InternetManager.getInstance(this);
        // Registration comes before initInAppBilling below, so results reported during setup reach
        // this activity.
        mInternetManager.setIPurchaseFeatures(this);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any view other than the two purchase buttons is taken as restore; the listener
                // is attached only to these three buttons, so that branch is reached only from
                // mRestoreButton.
                if (view.getId() == R.id.unlimitedAlarmsButton) {
                    mInternetManager.purchaseUnlimitedAlarms(FeaturesActivity.this);
                } else if (view.getId() == R.id.removeAdsButton) {
                    mInternetManager.purchaseAds(FeaturesActivity.this);
                } else {
                    mInternetManager.restorePurchases();
                    // Everything owned is unlocked now, which disables restore again.
                    mInternetManager.checkPurchases();
                }
            }
        };
        findViewById(R.id.unlimitedAlarmsButton).setOnClickListener(listener);
        findViewById(R.id.removeAdsButton).setOnClickListener(listener);
        mRestoreButton = (Button) findViewById(R.id.restorePurchasesButton);
        mRestoreButton.setOnClickListener(listener);
        // Starts disabled; only onEnableRestore turns it on.
        mRestoreButton.setEnabled(false);

        // Called last so that mRestoreButton is already assigned if billing calls onEnableRestore.
        mInternetManager.initInAppBilling(this);
    }

    @Override
    protected void onDestroy() {
        mInternetManager.cancelInAppBilling(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets InternetManager finish a purchase flow that was started with this activity as the
        // launching one.
        mInternetManager.onPurchaseResult(requestCode, resultCode, data);
    }

    @Override
    public void onEnableRestore(boolean enable) {
        mRestoreButton.setEnabled(enable);
    }

    @Override
    public void onPurchaseSuccess() {
        Toast.makeText(this, R.string.purchase_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPurchaseError(String message) {
        Toast.makeText(this, getString(R.string.purchase_error, message), Toast.LENGTH_LONG).show();
    }
}

/*
 * Screen with styled text, a button that opens FeaturesActivity and a back button that cancels the
 * current alarm before leaving. It loads a banner ad when created and hides it on each resume once
 * the ads feature is no longer locked. It also logs a "set alarm overlimit" analytics event every
 * time it resumes.
 */
package com.quavavia.themorninggloryalarm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SadActivity extends Activity {
    private MorningGloryAlarmManager mMorningGloryAlarmManager;
    private FeaturesTracker mFeaturesTracker;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sad);

        mMorningGloryAlarmManager = MorningGloryAlarmManager.getInstance(this);

        viewsInitialization();
        initAdmob();
    }

    private void viewsInitialization() {
        // One typeface loaded from assets is applied to every text view and button below.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/futura-condensed-medium.ttf");

        TextView ohView = (TextView) findViewById(R.id.ohView);
        ohView.setTypeface(font);

        TextView rowFirstView = (TextView) findViewById(R.id.rowFirstView);
        rowFirstView.setTypeface(font);

        TextView rowSecondView = (TextView) findViewById(R.id.rowSecondView);
        rowSecondView.setTypeface(font);

        TextView rowThirdView = (TextView) findViewById(R.id.rowThirdView);
        rowThirdView.setTypeface(font);

        Button tapHereButton = (Button) findViewById(R.id.sadActivityTapHereButton);
        tapHereButton.setTypeface(font);
        tapHereButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SadActivity.this, FeaturesActivity.class);
                startActivity(intent);
            }
        });

        Button backButton = (Button) findViewById(R.id.backButton);
        backButton.setTypeface(font);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels through the shared manager, which clears and saves the alarm, cancels
                // its registration and disables the boot receiver, before going back.
                mMorningGloryAlarmManager.cancelAlarm();
                onBackPressed();
            }
        });
    }

    private void initAdmob() {
        mAdView = (AdView) findViewById(R.id.sadAdView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Reloads the feature config on every call. INVISIBLE hides the ad but keeps its space in the
     * layout.
     */
    private void checkAdmobState() {
        mFeaturesTracker = FeaturesTracker.getInstance(this);
        mFeaturesTracker.loadFeatureConfig();

        if (!mFeaturesTracker.isAdsLocked()) {
            mAdView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkAdmobState();

        // Logged on every resume, so coming back from FeaturesActivity logs it again.
        FlurryAgent.logEvent("set alarm overlimit");
    }

    @Override
    protected void onDestroy() {
        // The ad view is destroyed before the superclass call.
        mAdView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sad, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed and nothing else happens.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

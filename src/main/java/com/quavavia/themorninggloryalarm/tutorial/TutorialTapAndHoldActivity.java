/*
 * Tutorial screen where pressing on a container drains a circular progress shown by
 * TutorialTapAndHoldFragment, and lifting the finger early refills it. When the circle empties,
 * the fragment asks this activity through replaceOnFragment to swap in an image, and the next lift
 * opens TutorialLastActivity. The fragment reference is stored in the saved state under one key,
 * so touches still reach the same fragment after recreation. The back key is ignored.
 */
package com.quavavia.themorninggloryalarm.tutorial;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.quavavia.themorninggloryalarm.R;

public class TutorialTapAndHoldActivity extends Activity implements View.OnTouchListener, IChangeFragmentListener {
    /**
     * Key used for both putFragment and getFragment, so the two must match.
     */
    private static final String CIRCLE_FRAGMENT = "circle_fragment";

    private TutorialTapAndHoldFragment mTapAndHoldFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial_tap_and_hold);
        FrameLayout parentView = (FrameLayout) findViewById(R.id.tutorialCircleOrImageContainer);
        parentView.setOnTouchListener(this);
		
		// A recreated activity gets its fragments back from the saved state, the circle among them.
		if (savedInstanceState == null) {
			mTapAndHoldFragment = new TutorialTapAndHoldFragment();
			replaceOnFragment(mTapAndHoldFragment);
		} else {
			// Restores the instance that onSaveInstanceState stored, not a new one.
			mTapAndHoldFragment = (TutorialTapAndHoldFragment) getFragmentManager().getFragment(savedInstanceState, CIRCLE_FRAGMENT);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getFragmentManager().putFragment(outState, CIRCLE_FRAGMENT, mTapAndHoldFragment);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_tutorial_tap_and_hold, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press starts the drain only while the circle fragment is showing.
            if (mTapAndHoldFragment.isVisible()) {
                mTapAndHoldFragment.startForwardAnimation();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // After the circle has been replaced by the image, isVisible is false, so a lift leads
            // to the last screen. A lift with the circle shown and progress above zero refills it
            // instead.
            if (mTapAndHoldFragment.isVisible() && mTapAndHoldFragment.getProgress() != 0) {
                mTapAndHoldFragment.startBackwardAnimation();
            } else {
		        Intent intent = new Intent(TutorialTapAndHoldActivity.this, TutorialLastActivity.class);
		        startActivity(intent);
            }
        }

		// Consuming every event, including ACTION_DOWN, is what makes the container receive the
		// later ACTION_UP.
		return true;
	}
	
	/**
	 * With back ignored, the entries that replaceOnFragment pushes onto the back stack are never
	 * popped by the user.
	 */
	@Override
	public void onBackPressed() {
		// disable onBackPressed
	}

	public void replaceOnFragment(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fade animations play on both the outgoing and incoming fragment in the container.
        ft.setCustomAnimations(R.anim.fragment_animation_fade_in, R.anim.fragment_animation_fade_out);
        ft.replace(R.id.tutorialCircleOrImageContainer, fragment);
        ft.addToBackStack(null);
        ft.commit();
	}
}

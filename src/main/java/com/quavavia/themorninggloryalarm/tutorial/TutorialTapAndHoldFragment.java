/*
 * Shows a CircularSeekBar that starts full and animates its progress toward zero while the host
 * activity reports a press, and back up to max on release. Each forward start also replaces the
 * text fragment in an inner container with a smile fragment. When progress reaches zero, this
 * fragment asks the activity to replace it with an image fragment. The host must be
 * TutorialTapAndHoldActivity, because onCreate and the listener call into it.
 */
package com.quavavia.themorninggloryalarm.tutorial;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavavia.themorninggloryalarm.R;
import com.quavavia.themorninggloryalarm.controls.circleprogress.CircularSeekBar;

public class TutorialTapAndHoldFragment extends Fragment implements CircularSeekBar.OnCircularSeekBarChangeListener {
	private CircularSeekBar mCircularSeekBar;
    /**
     * Progress read when each animation starts; the initial 100 is overwritten before it is used.
     */
    private int mCurrentProgress = 100;
    /**
     * Milliseconds per progress point, so an animation over 100 points lasts 1000 ms.
     */
    private int mTimeForOnePoint = 10;
    private ValueAnimator mAnimation;
    private TutorialTapAndHoldActivity mActivity;
    private FragmentManager mFragmentManager;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host is a different activity, the cast fails, the stack trace is printed and
			// mActivity remains null.
			mActivity = (TutorialTapAndHoldActivity) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity's fragment manager is used, not a child manager, so the text and smile
		// fragments belong to the activity even though they sit in this fragment's layout.
		mFragmentManager = mActivity.getFragmentManager();
		// A restored fragment finds its text or smile fragment restored too.
		if (savedInstanceState == null) {
			// A new text fragment is added only on first creation.
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			TutorialTextFragment textFragment = new TutorialTextFragment();
			ft.add(R.id.textOrSmileContainer, textFragment);
			ft.commit();
		}
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tutorial_tap_and_hold, container, false);
		Typeface tf = Typeface.createFromAsset(mActivity.getAssets(), "fonts/futura-condensed-medium.ttf");
		initializeViews(rootView, tf);

        return rootView;
    }
    
    private void initializeViews(View rootView, Typeface tf) {
        mCircularSeekBar = (CircularSeekBar) rootView.findViewById(R.id.tutorialCircularSeekBar);
        mCircularSeekBar.setOnSeekBarChangeListener(this);
        
        TextView tutorialTapAndHoldView = (TextView) rootView.findViewById(R.id.tutorialTapAndHoldView);
        tutorialTapAndHoldView.setTypeface(tf);
    }

	public void startForwardAnimation() {
        // Runs on every press, so each press commits a new smile fragment and pushes another back
        // stack entry.
        replaceTextOnSmile();
        mCurrentProgress = mCircularSeekBar.getProgress();
        // ObjectAnimator finds the setter setMProgress on the seek bar by this property name, so
        // renaming that setter stops the animation from changing anything.
        mAnimation = ObjectAnimator.ofInt(mCircularSeekBar, "MProgress", mCurrentProgress, 0);
        // The duration scales with the remaining points (e.g. 60 points gives 600 ms), so the
        // drain speed stays the same wherever it starts.
        mAnimation.setDuration(mTimeForOnePoint * mCurrentProgress);
        mAnimation.start();
	}
	
	public void startBackwardAnimation() {
		// Stops the drain at its current value before that value is read. This needs a forward
		// animation to have been created first, and the activity calls this only on a lift with
		// progress above zero.
		mAnimation.cancel();
        mCurrentProgress = mCircularSeekBar.getProgress();
        mAnimation = ObjectAnimator.ofInt(mCircularSeekBar, "MProgress", mCurrentProgress, mCircularSeekBar.getMax());
        // With max 100 and progress 40, the refill lasts 600 ms.
        mAnimation.setDuration(mTimeForOnePoint * (mCircularSeekBar.getMax() - mCurrentProgress));
        mAnimation.start();
	}
	
	public int getProgress() {
		return mCircularSeekBar.getProgress();
	}

	@Override
	public void onResume() {
		super.onResume();
	    // Resets the circle to full each time the fragment resumes.
	    mCircularSeekBar.setMProgress(100);
	}
	
	private void replaceTextOnSmile() {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		TutorialSmileFragment smile = new TutorialSmileFragment();
		ft.setCustomAnimations(R.anim.fragment_animation_fade_in, R.anim.fragment_animation_fade_out);
		ft.replace(R.id.textOrSmileContainer, smile);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	@Override
	public void onStopTrackingTouch(CircularSeekBar seekBar) {
		
	}

	@Override
	public void onStartTrackingTouch(CircularSeekBar seekBar) {
		
	}

	@Override
	public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
		// Called for every animated step. At zero, the activity replaces this fragment with the
		// image.
		if (progress == 0) {
			mActivity.replaceOnFragment(new TutorialImageFragment());
		}
	}
}

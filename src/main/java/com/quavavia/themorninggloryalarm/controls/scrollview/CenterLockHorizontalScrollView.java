/*
 * A horizontal scroller that reads its item width from a picker TextView, snaps to whole items and
 * writes the chosen number into that TextView. Each scroll change rounds the position to the
 * nearest item index and installs a touch listener that snaps to that index when the finger lifts.
 * setPickerView must be called before any scrolling or any setScrollToIndex call, since both read
 * the picker's width. setExtraViews shifts the computed index, and setZeroToMinutes switches the
 * text to zero-padded form.
 */
package com.quavavia.themorninggloryalarm.controls.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

public class CenterLockHorizontalScrollView extends HorizontalScrollView {
	private TextView mPicker;
	/**
	 * Number of leading items subtracted from the rounded scroll position to get the index.
	 */
	private int mLeftCountOfExtraViews;
	private int mRightCountOfExtraViews;
	/**
	 * Last scroll x in pixels, set either by scrolling or as the target of setScrollToIndex.
	 */
	private int mOffset;
	private boolean mIsAddZeroToMinutes;
	private Context mContext;
	
	public CenterLockHorizontalScrollView(Context context) {
		super(context);
		init(context);
	}

	public CenterLockHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CenterLockHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		setSmoothScrollingEnabled(true);
	}

	public void setPickerView(TextView picker) {
		this.mPicker = picker;
	}
	
	public void setExtraViews(int leftCountOfExtraViews, int rightCountOfExtraViews) {
		this.mLeftCountOfExtraViews = leftCountOfExtraViews;
		this.mRightCountOfExtraViews = rightCountOfExtraViews;
	}
	
	public void setZeroToMinutes(boolean isAddZeroToMinutes) {
		this.mIsAddZeroToMinutes = isAddZeroToMinutes;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		this.mOffset = l;
		float itemWidth = mPicker.getWidth();
		// itemWidth is a float, so the division keeps fractions; e.g. picker left 0, width 100,
		// scroll 250 gives 2.5 + 1 = 3.5, which rounds to 4, and with one leading extra view the
		// index is 3.
		float decimalValue = (float) ((mPicker.getLeft() + mOffset) / itemWidth + 1.0);
		final int currentIndex = Math.round(decimalValue) - mLeftCountOfExtraViews;
		// The listener is replaced on every scroll, so it captures the index from the latest
		// position. It consumes only lift and cancel, and other actions return false so the
		// scroller still handles the drag.
		this.setOnTouchListener(new OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				boolean status = false;
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					setScrollToIndex(currentIndex, true);
					status = true;
				}
				return status;
			}
		});
	}

	public void setScrollToIndex(int index, boolean smooth) {
		Log.i("offset", "index = " + index);
		// Index 3 with width 100 targets x = 200.
		this.mOffset = (index - 1) * mPicker.getWidth();
		if (smooth) {
			smoothScrollTo(mOffset, 0);
			if (mIsAddZeroToMinutes) {
				// In this branch the text shows index - 1: index 10 shows "09", and index 11 shows
				// "10".
				if (index <= 10) {
					mPicker.setText("0" + Integer.toString(index - 1));
				} else {
					mPicker.setText(Integer.toString(index - 1));
				}
			} else {
				mPicker.setText(Integer.toString(index));
			}
		} else {
			if (mIsAddZeroToMinutes) {
				// Here the target moves one item further right (index 3, width 100 gives 300), and
				// the text shows the index itself, padded below 10.
				this.mOffset += mPicker.getWidth();
				if (index <= 9) {
					mPicker.setText("0" + Integer.toString(index));
				} else {
					mPicker.setText(Integer.toString(index));
				}
			} else {
				mPicker.setText(Integer.toString(index));
			}
			// Jumps without animation; when the position changes this also runs onScrollChanged,
			// which re-installs the touch listener.
			setScrollX(mOffset);
		}
	}
}

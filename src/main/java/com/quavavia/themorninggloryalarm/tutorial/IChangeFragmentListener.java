/*
 * Lets a fragment ask its host activity to swap the shown fragment.
 */
package com.quavavia.themorninggloryalarm.tutorial;

import android.app.Fragment;

public interface IChangeFragmentListener {
	public void replaceOnFragment(Fragment newFragment);
}

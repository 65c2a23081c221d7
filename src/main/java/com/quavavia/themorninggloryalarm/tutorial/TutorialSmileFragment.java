/*
 * Tutorial page whose only behaviour is inflating the fragment_tutorial_smile layout.
 */
package com.quavavia.themorninggloryalarm.tutorial;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavavia.themorninggloryalarm.R;

public class TutorialSmileFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tutorial_smile, container, false);
    }
}

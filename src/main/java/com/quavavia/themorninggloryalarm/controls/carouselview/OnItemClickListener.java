/*
 * Callback for a tap on a carousel item, with its adapter position.
 */
package com.quavavia.themorninggloryalarm.controls.carouselview;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}

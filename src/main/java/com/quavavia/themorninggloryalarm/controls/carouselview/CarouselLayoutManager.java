package com.quavavia.themorninggloryalarm.controls.carouselview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Horizontal layout of same-width items that tells Carousel an item's width and how many fit.
 */
public class CarouselLayoutManager extends LinearLayoutManager {

    public CarouselLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }

    /**
     * How many whole items fit the carousel's width; 0 before layout.
     */
    public int getVisibleThreshold() {
        int itemSize = getItemSize();
        return itemSize == 0 ? 0 : getWidth() / itemSize;
    }

    /**
     * An item's width, 0 before layout.
     */
    public int getItemSize() {
        return getChildCount() == 0 ? 0 : getChildAt(0).getWidth();
    }
}

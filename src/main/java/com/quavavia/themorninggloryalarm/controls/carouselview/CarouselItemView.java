package com.quavavia.themorninggloryalarm.controls.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root view of the carousel_item layout, holding its carousel_item_text. Carousel colours and
 * lifts it.
 */
public class CarouselItemView extends FrameLayout {

    public CarouselItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

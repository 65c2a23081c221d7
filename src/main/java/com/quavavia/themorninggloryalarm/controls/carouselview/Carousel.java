/*
 * A horizontally scrolling, wrapping picker of strings built on RecyclerView. initWithItems
 * installs a CarouselAdapter, a CarouselLayoutManager and a scroll listener. On the first layout
 * the adapter pads the list with copies of its ends, and from then on scroll offsets map to item
 * indexes through the item size and the layout manager's visible threshold. During scrolling the
 * carousel works out the selected index, jumps from a padded copy back to the matching real item,
 * colours the selected view and lifts the views near the centre. When a drag or fling comes to
 * rest, it snaps to the nearest item.
 */
package com.quavavia.themorninggloryalarm.controls.carouselview;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class Carousel extends RecyclerView {

    /**
     * Item the scroll is moving away from, found by getCenterPosition on each scroll step; it
     * decides which views offsetCenterView lifts.
     */
    private int centerIndex;
    //  initial selected index
    private int selectedIndex = 0;

    //  auto set the selected index on scroll
    private boolean mAutoSet = true;

    /**
     * Pixels by which items are raised above the bottom-aligned row; offsetCenterView splits this
     * amount between two neighbouring views as the scroll moves.
     */
    private int MAX_Y_OFFSET = 10;

    /**
     * Background colour of the selected item; all other attached items are painted black.
     */
    private int selectedColor = Color.BLUE;

    /**
     * Cleared by the first layout after it pads the adapter; padding a second time would add
     * another set of copies and shift every position.
     */
    private boolean isFirstTime = true;

    public Carousel(Context context) {
        super(context);

    }

    public Carousel(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public Carousel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Needs to run before the first layout, since onLayout casts and calls into the adapter and
     * layout manager installed here.
     */
    public void initWithItems(Context context, ArrayList<String> items) {

        setBackgroundColor(Color.WHITE);

        // set adapter
        CarouselAdapter adapter = new CarouselAdapter(context, items);
        // Handed over before any ViewHolder exists, because each holder captures the listener in
        // its constructor.
        adapter.onItemClickListener = onItemClickListener;
        setAdapter(adapter);

        // set scroller
        addOnScrollListener(onScrollListener);

        //set layout manager
        CarouselLayoutManager layoutManager = new CarouselLayoutManager(context);
        setLayoutManager(layoutManager);
        setHasFixedSize(true);

        // TOUCH_SLOP_PAGING makes RecyclerView wait for the larger paging slop before a touch
        // counts as a scroll.
        setScrollingTouchSlop(TOUCH_SLOP_PAGING);

    }

    /**
     * Takes a real index (0 based, padding excluded), scrolls to it with animation and colours it
     * at once; the stored value is also reapplied by the first layout.
     */
    public void setCurrentIndex(int index) {

        this.selectedIndex = index;

        scrollToIndex(index);
        selectChildAt(index);
    }

    /**
     * Derives the index from the current scroll offset, so it reflects drags and flings, and
     * caches the result.
     */
    public int getCurrentIndex() {
        this.selectedIndex = getScrollPosition();
        return this.selectedIndex;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (isFirstTime) {
            isFirstTime = false;

            CarouselLayoutManager layoutManager = (CarouselLayoutManager) getLayoutManager();
            CarouselAdapter adapter = (CarouselAdapter) getAdapter();

            // Calculate visible items
            int visibleItems = layoutManager.getVisibleThreshold();

            Log.i("carousel", "visible items " + visibleItems + " changed " + changed);
            // After this, adapter positions 0 to threshold-1 and the last threshold positions hold
            // copies, and real item i sits at position i + threshold.
            adapter.adjustItemsForVisibleThreshold(visibleItems);

            // Reapplies an index that may have been set before the items were padded. It jumps
            // there: a smooth scroll from the start would pass the copies before index 0, and
            // onScrolled would wrap it to the last item.
            scrollBy(offsetForIndex(selectedIndex) - getCurrentScrollOffset(), 0);
        }
        Log.i("carousel", "layout changed " + changed);
    }

    private int getCurrentScrollOffset() {
        return computeHorizontalScrollOffset();
    }

    /**
     * Blackens every attached child, then paints the real item in selectedColor, converting the
     * index to its adapter position so padded copies of the same string stay black; if no view is
     * found for it, only the blackening happens.
     */
    private void selectChildAt(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            CarouselItemView itemView = (CarouselItemView) getChildAt(i);
            if (itemView != null) {
                itemView.setBackgroundColor(Color.BLACK);
            }
        }

        CarouselItemView itemView = getCarouselItemViewAt(index);
        if (itemView != null) {
            itemView.setBackgroundColor(selectedColor);
        }
    }

    /**
     * Bottom-aligns every child, then splits MAX_Y_OFFSET between item index and its neighbour in
     * the scroll direction (index+1 for dx > 0, else index-1) by how far the offset has moved from
     * index's slot. Example with itemSize 100, threshold 5, offset 560, dx > 0: index 2 has slot
     * 500, fraction 0.6, so item 2 rises 4 px and item 3 rises 6 px.
     */
    private void offsetCenterView(int index, int dx) {

        CarouselLayoutManager layoutManager = (CarouselLayoutManager) getLayoutManager();
        int centerOffset = getCurrentScrollOffset();

        for (int i = 0; i < getChildCount(); i++) {

            CarouselItemView itemView = (CarouselItemView) getChildAt(i);
            if (itemView != null) {
                int offset = getHeight() - layoutManager.getItemSize();
                itemView.setY(offset);
            }
        }

        CarouselItemView centerItemView = getCarouselItemViewAt(index);
        if (centerItemView != null) {

            int horizontalOffset = Math.abs(offsetForIndex(index) - centerOffset);
            float percentOffset = (float) horizontalOffset / layoutManager.getItemSize();
            float offset = MAX_Y_OFFSET * (1 - Math.abs(percentOffset));

            float yPos = centerItemView.getY();
            centerItemView.setY(yPos - offset);
        }

        CarouselItemView nextItemView = getCarouselItemViewAt(index + (dx > 0 ? 1 : -1));
        if (nextItemView != null) {
            int horizontalOffset = Math.abs(offsetForIndex(index) - centerOffset);
            float percentOffset = (float) horizontalOffset / layoutManager.getItemSize();
            float offset = MAX_Y_OFFSET * Math.abs(percentOffset);

            float yPos = nextItemView.getY();
            nextItemView.setY(yPos - offset);
        }

        CarouselItemView previousItemView = getCarouselItemViewAt(index + (dx > 0 ? -1 : 1));
        if (previousItemView != null) {
            int offset = getHeight() - layoutManager.getItemSize();
            previousItemView.setY(offset);

        }
    }

    /**
     * Scroll offset of a real index's slot, (index + threshold/2 + 1) * itemSize; with itemSize
     * 100 and threshold 5, index 0 maps to 300.
     */
    private int offsetForIndex(int index) {

        CarouselLayoutManager layoutManager = (CarouselLayoutManager) getLayoutManager();
        int offsetIndex = index + layoutManager.getVisibleThreshold() / 2 + 1;
        return layoutManager.getItemSize() * offsetIndex;

    }

    /**
     * Returns null when the item's padded adapter position has no view.
     */
    private CarouselItemView getCarouselItemViewAt(int index) {

        CarouselLayoutManager layoutManager = (CarouselLayoutManager) getLayoutManager();
        return (CarouselItemView)layoutManager.findViewByPosition(getLayoutPositionForIndex(index));
    }

    /**
     * The jump path lands itemSize/2 - 1 short of index 0's slot, or past any other slot, still
     * inside the range that rounds to that index. With itemSize 100 and threshold 5, wrapping
     * forward to 0 lands at 300 - 49 = 251, which rounds to 0. Since onScrolled wraps once
     * rounding flips about half an item from a slot, landing about half an item away, among the
     * padded copies, shows the same content as before the jump.
     */
    private void scrollDraggingToIndex(int index, boolean smooth) {

        CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager)getLayoutManager();

        int offset = getCurrentScrollOffset();
        int itemSize = carouselLayoutManager.getItemSize();

        // Distance from the current offset to offsetForIndex(index).
        int scrollByWidth = itemSize * index + getIndexOffset() * itemSize - offset;

        if (smooth) {

            smoothScrollBy(scrollByWidth, 0);

        } else {
            int delta = (itemSize / 2) - 1;
            delta = index == 0 ? delta * -1 : delta;
            delta = index == getOriginalItemCount()-1 ? delta * 1 : delta;
            scrollBy(scrollByWidth + delta, 0);
        }

    }

    /**
     * Same distance as scrollDraggingToIndex, always animated; used by setCurrentIndex, taps and
     * the snap after scrolling stops.
     */
    private void scrollToIndex(int index) {

        CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager)getLayoutManager();

        int offset = getCurrentScrollOffset();
        int itemSize = carouselLayoutManager.getItemSize();

        int scrollByWidth = itemSize * index + getIndexOffset() * itemSize - offset;
        smoothScrollBy(scrollByWidth, 0);

    }

    /**
     * The first threshold adapter positions hold copies of the list's tail, so real indexes start
     * after them.
     */
    private int getLayoutPositionForIndex(int index) {
        CarouselLayoutManager layoutManager = (CarouselLayoutManager) getLayoutManager();
        return index + layoutManager.getVisibleThreshold();
    }

    private int getOriginalItemCount() {
        CarouselAdapter adapter = (CarouselAdapter) getAdapter();
        return adapter.getOriginalItemCount();
    }

    /**
     * Rounds the offset to the nearest slot, rounding an exact half down, then subtracts the index
     * offset. With itemSize 100 and threshold 5, offset 560 gives 6 - 3 = 3 and offset 550 gives 5
     * - 3 = 2. Returns 0 while the item size is 0, so nothing divides by zero.
     */
    private int getScrollPosition() {

        int offset = getCurrentScrollOffset();
        CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager)getLayoutManager();
        int itemSize = carouselLayoutManager.getItemSize();

        int scrollPosition = 0;
        if (itemSize != 0) {
            boolean adding = offset % itemSize > itemSize / 2;
            scrollPosition = (adding ? 1 : 0) + offset / itemSize;
            scrollPosition = scrollPosition - getIndexOffset();
        }
        return scrollPosition;
    }

    /**
     * Picks the item the scroll moves away from, by which side of the rounded index's slot the
     * offset lies on. Offset 560 with dx > 0 rounds to 3, slot 600, so 2; offset 640 with dx < 0
     * rounds to 3, slot 600, so 4.
     */
    private int getCenterPosition(int dx) {

        int indexFromCurrentScrollPosition = getScrollPosition();
        int currentOffset = getCurrentScrollOffset();

        // find offset from the actual selected index
        int distFromSelectedIndex = currentOffset - offsetForIndex(indexFromCurrentScrollPosition);

        return indexFromCurrentScrollPosition + (dx > 0 ? distFromSelectedIndex<0 ? -1 : 0 : distFromSelectedIndex>=0 ? 1 : 0);
    }

    /**
     * Slots between scroll offset 0 and the slot of real index 0, threshold/2 + 1; this differs
     * from the threshold used for adapter positions.
     */
    private int getIndexOffset() {
        CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager)getLayoutManager();
        return carouselLayoutManager.getVisibleThreshold()/2 + 1;
    }

    /**
     * Taps report padded adapter positions, so the leading copies are subtracted; tapping a copy
     * gives an index below 0 or past the last item.
     */
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {

            CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager) getLayoutManager();
            int offset = carouselLayoutManager.getVisibleThreshold();

            setCurrentIndex(position - offset);
        }
    };

    /**
     * Runs on every scroll step, including those caused by its own scrollBy jumps.
     */
    private OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            CarouselLayoutManager layoutManager = (CarouselLayoutManager) getLayoutManager();
            CarouselAdapter adapter = (CarouselAdapter)getAdapter();

            int originalItemCount = getOriginalItemCount();
            if (originalItemCount == 0)
                return;

            int selectedIndex = getScrollPosition();
            // Position -indexOffset means the offset is under half an item, as before the first
            // layout's jump, and wrapping is skipped there.
            if (selectedIndex != -getIndexOffset())
            {
                // Scrolled into the leading copies: jump without animation to the real last item
                // so the list appears endless.
                if (selectedIndex < 0)
                {
                    int newIndex = originalItemCount - 1;
                    scrollDraggingToIndex(newIndex, false);
                    selectedIndex = newIndex;
                }

                if (selectedIndex > originalItemCount - 1)
                {
                    int newIndex = 0;
                    scrollDraggingToIndex(newIndex, false);
                    selectedIndex = newIndex;
                }
            }

            centerIndex = getCenterPosition(dx);
            selectChildAt(selectedIndex);
            offsetCenterView(centerIndex, dx);
        }

        // A drag or fling clears mAutoSet, and the next idle state smooth-scrolls to the nearest
        // item. That snap settles and goes idle again, but by then the offset sits on a slot and
        // the computed distance is zero.
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (!mAutoSet && newState == RecyclerView.SCROLL_STATE_IDLE) {
                Log.i("carousel", "selectedIndex " + selectedIndex);
                scrollToIndex(getScrollPosition());
                mAutoSet = true;
            }

            if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                mAutoSet = false;
                Log.i("carousel", "scroll state changed = " + newState);
            }
        }
    };

}

/*
 * Holds the carousel's strings. Once the visible threshold is known, it replaces them with a
 * padded list that repeats the last threshold items before the first and the first threshold items
 * after the last. getItemCount counts the padded list, while getOriginalItemCount keeps the
 * unpadded size. Each ViewHolder forwards taps, with its padded position, to the listener that was
 * set before the holders were created.
 */
package com.quavavia.themorninggloryalarm.controls.carouselview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavavia.themorninggloryalarm.R;

import java.util.ArrayList;
import java.util.List;

public class CarouselAdapter extends RecyclerView.Adapter<CarouselAdapter.ViewHolder>{

    private Context context;
    private ArrayList<String> items;
    /**
     * Zero until adjustItemsForVisibleThreshold runs; Carousel's scroll listener does nothing
     * while it is zero.
     */
    private int originalItemCount;

    public OnItemClickListener onItemClickListener;

    public CarouselAdapter(Context context, ArrayList<String> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Needs 0 <= visibleThreshold <= items.size(), or subList throws IndexOutOfBoundsException. A
     * B C D E with threshold 2 becomes D E A B C D E A B, so real item i sits at position i + 2; a
     * second call would pad the padded list again.
     */
    public void adjustItemsForVisibleThreshold(int visibleThreshold) {

        originalItemCount = items.size();

        // get the last and first visibleThreshold elements to wrap around both ends
        List<String> endElements = items.subList(originalItemCount - visibleThreshold, originalItemCount);
        List<String> startElements = items.subList(0, visibleThreshold);

        ArrayList<String> adjustedItems = new ArrayList<String>();

        adjustedItems.addAll(endElements);
        adjustedItems.addAll(items);
        adjustedItems.addAll(startElements);

        // The padded list is a new ArrayList, so the caller's list stays unchanged.
        items = adjustedItems;

        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.carousel_item, parent, false);
        // The listener is captured here, so one assigned later never reaches existing holders.
        return new ViewHolder(itemView, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String item = items.get(position);
        holder.carouselItemText.setText(item);

        Typeface myTypeface=Typeface.createFromAsset(context.getAssets(), "fonts/futura-condensed-medium.ttf");
        holder.carouselItemText.setTypeface(myTypeface);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getOriginalItemCount() {
        return originalItemCount;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OnItemClickListener mListener;
        public TextView carouselItemText;
        private Context context;

        public ViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);

            this.mListener = listener;

            this.carouselItemText = (TextView) itemView.findViewById(R.id.carousel_item_text);
            itemView.setOnClickListener(this);
        }

        /**
         * getAdapterPosition is a padded position; Carousel subtracts the threshold.
         */
        @Override
        public void onClick(View view) {
            if (mListener != null)
                mListener.onItemClick(view, getAdapterPosition());
        }
    }
}

/*
 * Adapts a list of MapItem objects to a RecyclerView, drawing each as a card with a title, a
 * description and a Glide-loaded image, and optionally adding one footer row with a read-more
 * button. Tapping a card first calls MainActivity.checkAndShowAd and then opens MapDetailActivity
 * with the item's five fields as extras. A footer tap goes to the OnItemClickListener set through
 * setOnItemClickListener. getItemCount, getItemViewType and the footer binding all read the
 * isWithFooter flag, so a change made through setWithFooter only shows once the RecyclerView asks
 * for counts and types again.
 */
package com.obvalix.android;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MapListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes: getItemViewType returns them, and onCreateViewHolder builds a card holder
     * for TYPE_ITEM and a footer holder for any other value.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    private static final String TAG = "MapListAdapter";

    private final Context mContext;
    private ArrayList<MapItem> MapItemArrayList;
    /**
     * When the app is not purchased, one slot in every this many positions is set aside for an ad;
     * see the index shift in onBindViewHolder.
     */
    private int adDisplayFrequency = 5;
    /**
     * Threshold for needFooter: a footer is wanted once curserCount reaches 20.
     */
    public static final int alertsOffset = 20;
    private int curserCount = 0;
    /**
     * False until setWithFooter is called; it decides both the extra row in getItemCount and which
     * position is the footer.
     */
    private boolean isWithFooter;

    /**
     * May be null, in which case footer taps do nothing.
     */
    OnItemClickListener mItemClickListener;


    /**
     * The list is kept by reference, so changes the caller makes to it show up in the next count
     * and bind.
     */
    public MapListAdapter(Context context, ArrayList<MapItem> curserList) {
        mContext = context;
        MapItemArrayList = curserList;
        addItems();
    }

    public void addItems() {
    }

    /**
     * Any viewType other than TYPE_ITEM, including TYPE_FOOTER, gets the read_more layout and a
     * FooterViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Log.d(TAG, "onCreateViewHolder viewType : " + viewType);
        RecyclerView.ViewHolder holder;
        View view;
        if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.map_list_item, parent, false);
            holder = new CustomViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.read_more, parent, false);
            holder = new FooterViewHolder(view);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        Log.d(TAG, "onBindViewHolder position : " + position);

        if (viewHolder.getItemViewType() == TYPE_ITEM) {
            CustomViewHolder holder = (CustomViewHolder) viewHolder;

            // Shift the data index to account for ad slots when not purchased
            int index = position;
            // Every run of adDisplayFrequency positions gives up one data index. For position 9,
            // (9 + 1) / 5 = 2, so item 7 is shown; when purchased, position 9 shows item 9.
            if (!MainActivity.isPurchased) {
                index = position - ((position+1) / adDisplayFrequency);
            }

            // The shifted index must fall inside MapItemArrayList, or get throws
            // IndexOutOfBoundsException.
            MapItem mapItem = MapItemArrayList.get(index);
            // The fields are copied into final locals so the click listener below can capture
            // them.
            final String title = mapItem.getTitle();
            final String desc = mapItem.getDescription();
            final String link = mapItem.getLink();
            final String image = mapItem.getImage();
            final String serial = mapItem.getSerial();

            holder.title.setText(title);
            holder.desc.setText(desc);

            Log.d(TAG, "onBindViewHolder: image1 uri : " + image);
            // Glide loads the image URL into the card's image view in the background, with the
            // request tied to mContext.
            Glide.with(mContext).load(image).into(holder.mapImage);
            holder.layout.setClickable(true);
            // Each bind sets a new listener over the holder's previous one, so a recycled card
            // opens the item it now shows.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // The ad check runs before the detail screen is started.
                    MainActivity.checkAndShowAd(MainActivity.CLICK_TYPE_LIST);
                    Intent i = new Intent(mContext, MapDetailActivity.class);
                    i.putExtra("NAME", title);
                    i.putExtra("DESCRIPTION", desc);
                    i.putExtra("LINK", link);
                    i.putExtra("IMAGE", image);
                    i.putExtra("SERIAL", serial);
                    mContext.startActivity(i);
                }
            });
        } else if (viewHolder.getItemViewType() == TYPE_FOOTER) {
            FooterViewHolder footerHolder = (FooterViewHolder) viewHolder;
            // The button's visibility follows isWithFooter at the time of binding.
            if (isWithFooter)
                footerHolder.readMore.setVisibility(View.VISIBLE);
            else
                footerHolder.readMore.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Data size plus one when the footer is on: 10 items give 11 rows.
        int itemCount = MapItemArrayList.size();
        if (isWithFooter) {
            itemCount++;
        }
        Log.d(TAG, "getItemCount itemCount : " + itemCount + ", isWithFooter : " + isWithFooter);
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        Log.d(TAG, "getItemViewType position : " + position);
        // With the footer on, only the last position is the footer; every other position, and
        // every position when the footer is off, is an item.
        if (isWithFooter && isPositionFooter(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    /**
     * Uses getItemCount, which already counts the footer, so with 10 items the footer sits at
     * position 10.
     */
    private boolean isPositionFooter(int position) {
        return position == getItemCount() - 1;
    }

    /**
     * An inner, non-static class, because it reads mContext to set the title and description
     * typefaces once per inflated view.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView desc;
        final ImageView mapImage;
        final CardView layout;

        public CustomViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.map_title);
            title.setTypeface(MainActivity.getTypeface(mContext, MainActivity.FONT_AVENIR_BLACK));
            desc = itemView.findViewById(R.id.map_desc);
            desc.setTypeface(MainActivity.getTypeface(mContext, MainActivity.FONT_AVENIR_BOOK));
            mapImage = itemView.findViewById(R.id.map_image);
            layout = itemView.findViewById(R.id.map_list_layout);
        }
    }

    /**
     * Looks up the title, body, social context, call-to-action and icon views of a native ad
     * layout once, when constructed.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        TextView tvAdTitle;
        TextView tvAdBody;
        TextView tvAdSocialContext;
        Button btnAdCallToAction;
        ImageView ivAdIcon;

        public AdViewHolder(View view) {
            super(view);

            tvAdTitle = view.findViewById(R.id.native_ad_title);
            tvAdBody = view.findViewById(R.id.native_ad_body);
            tvAdSocialContext = view.findViewById(R.id.native_ad_social_context);
            btnAdCallToAction = view.findViewById(R.id.native_ad_call_to_action);
            ivAdIcon = view.findViewById(R.id.native_ad_icon);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }


    /**
     * The holder itself is the button's click listener, registered once when the view is inflated.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public Button readMore;

        public FooterViewHolder(View v) {
            super(v);
            readMore = v.findViewById(R.id.read_more_button);
            readMore.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // getAdapterPosition gives the row's current position, which is the last one while
                // the footer is shown.
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * True once curserCount reaches alertsOffset (20).
     */
    public boolean needFooter(){
        return (curserCount >= alertsOffset);
    }

    public void setWithFooter(boolean hasFooter){
        isWithFooter = hasFooter;
    }

    /**
     * Receives the clicked view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}

/*
 * Feeds a RecyclerView with rows of Item objects, each showing name, description and first image,
 * and opens MapDetailActivity with all the item's fields when a row is tapped. Two lists are kept:
 * mDataset holds every item loaded, and mFilteredDataset holds what is shown, so all positions and
 * counts refer to the shown list. Name filtering rebuilds the shown list from mDataset. Server
 * search mode empties the shown list and fills it only through addSearchedItems, leaving mDataset
 * untouched so that removeFilter can restore it. Every change ends with a notify call so the view
 * rebinds.
 */
package com.obvalix.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvalix.android.api.Item;

import java.util.ArrayList;

public class AddOnDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    public static final String TAG = AddOnDataAdapter.class.getSimpleName();


    /**
     * The shown list; getItemCount, getItem and onBindViewHolder all index into it.
     */
    private ArrayList<Item> mFilteredDataset;
    /**
     * Every loaded item, the source that setFilter and removeFilter rebuild the shown list from;
     * search results are never added here.
     */
    private ArrayList<Item> mDataset;
    Activity mContext;
    private boolean isSearchMode;
    Handler mHandler;
    ProgressDialog mProgressDialog = null;

    /**
     * Each list gets its own copy of the elements of posts, so later changes to the caller's list
     * do not reach the adapter and the two lists can diverge.
     */
    public AddOnDataAdapter(Activity context, ArrayList<Item> posts) {
        mContext = context;
        mFilteredDataset = new ArrayList<>();
        mDataset = new ArrayList<>();
        mFilteredDataset.addAll(posts);
        mDataset.addAll(posts);
    }

    /**
     * Set through setOnClickListener; PostViewHolder.onClick forwards the view and adapter
     * position to it when it is non-null.
     */
    OnClickListener mOnClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.map_list_item, viewGroup, false);
        return new PostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        Log.d(TAG, "onBindViewHolder position : " + position);
        PostViewHolder cvh = (PostViewHolder)viewHolder;
        // position indexes the shown list, so under a filter or search it is the row's place among
        // visible items, not its place in mDataset.
        Item map = mFilteredDataset.get(position);
        final String title = map.getName();
        final String desc = map.getDescription();
        final String file1 = map.getFile1();
        final String file2 = map.getFile2();
        final String image1 = map.getImage1();
        final String image2 = map.getImage2();
        final String serial = map.getId();
        cvh.title.setText(title);
        cvh.desc.setText(desc);
        Log.d(TAG, "onBindViewHolder: image1 uri : " + image1);
        // Glide loads image1 asynchronously into the holder's image view, bound to the activity's
        // lifecycle.
        Glide.with(mContext).load(image1).into(cvh.mapImage);

        // A new listener on each bind captures this row's values as finals, so a recycled holder
        // opens the item it shows now rather than one it showed before.
        cvh.layout.setClickable(true);
        cvh.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The ad check runs before the detail screen is started.
                MainActivity.checkAndShowAd(MainActivity.CLICK_TYPE_LIST);
                Intent i = new Intent(mContext,MapDetailActivity.class);
                i.putExtra("NAME",title);
                i.putExtra("DESCRIPTION",desc);
                i.putExtra("FILE1",file1);
                i.putExtra("FILE2",file2);
                i.putExtra("IMAGE1",image1);
                i.putExtra("IMAGE2",image2);
                i.putExtra("SERIAL",serial);
                // TYPE "ADDON" tells the detail screen which kind of item it receives.
                i.putExtra("TYPE","ADDON");
                mContext.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFilteredDataset.size();
    }

    public class PostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView desc;
        final ImageView mapImage;
        final CardView layout;

        public PostViewHolder(View v) {
            super(v);
            // Typefaces are set once here when the holder is created, so each bind only sets text
            // and the image.
            title = v.findViewById(R.id.map_title);
            title.setTypeface(MainActivity.getTypeface(mContext, MainActivity.FONT_AVENIR_BLACK));
            desc = v.findViewById(R.id.map_desc);
            desc.setTypeface(MainActivity.getTypeface(mContext, MainActivity.FONT_AVENIR_BOOK));
            mapImage = v.findViewById(R.id.map_image);
            layout = v.findViewById(R.id.map_list_layout);
        }

        @Override
        public void onClick(View v) {
            if(mOnClickListener!=null){
                mOnClickListener.onClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Returns null instead of throwing for a position outside the shown list, for example -1 or
     * the list size.
     */
    public Item getItem(int position) {
        return ((position >= 0) && (position < mFilteredDataset.size())) ? mFilteredDataset.get(position) : null;
    }

    /**
     * Appends the page to both lists without applying any current name filter, then redraws
     * everything.
     */
    public void addItems(ArrayList<Item> posts){
        mFilteredDataset.addAll(posts);
        mDataset.addAll(posts);
        notifyDataSetChanged();
    }

    public void clearAllData(){
        mDataset.clear();
        mFilteredDataset.clear();
        notifyDataSetChanged();
    }




    /**
     * pos must lie within 0 to size of each list, or add throws IndexOutOfBoundsException; with a
     * filter active, the same pos lands among different items in the two lists.
     */
    public void addPost(Item post, int pos) {
        mDataset.add(pos, post);
        mFilteredDataset.add(pos, post);
        int nPosition = mFilteredDataset.indexOf(post);
        notifyItemInserted(nPosition);
    }

    /**
     * Looks only in the shown list, so an item hidden by a filter gives null; ids are compared
     * with equals and the first match wins.
     */
    public Item getPostFromPostId(String postId){
        for (int i = 0; i < mFilteredDataset.size(); i++) {
            final Item itemInfo =  mFilteredDataset.get(i);
            if(itemInfo.getId().equals(postId)){
                return itemInfo;
            }
        }
        return null;
    }

    /**
     * Replaces the first id match in each list separately; only the shown list is bound to rows,
     * so only it gets notifyItemChanged. A list without a match is left as it is.
     */
    public void updatePost(Item post) {
        for (int i = 0; i < mFilteredDataset.size() ; i++) {
            final Item itemInfo =  mFilteredDataset.get(i);
            if(itemInfo.getId().equals(post.getId())){
                // Found the item info with postid, now update it.
                mFilteredDataset.set(i, post);
                notifyItemChanged(i);
                break;
            }
        }

        for (int i = 0; i < mDataset.size() ; i++) {
            final Item itemInfo =  mDataset.get(i);
            if(itemInfo.getId().equals(post.getId())){
                mDataset.set(i, post);
                break;
            }
        }
    }

    /**
     * Case-insensitive substring match on the name: "ab" matches "Cab Map", and an empty text
     * matches every item. A null text throws.
     */
    public void setFilter(String text) {
        mFilteredDataset.clear();
        final String filterPattern = text.toLowerCase();

        for (Item item : mDataset) {
            if (item.getName().toLowerCase().contains(filterPattern)) {
                mFilteredDataset.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public boolean getSearchMode() {
        return isSearchMode;
    }

    /**
     * Clears the visible list and tells the view, so no row is bound to a position that is gone.
     */
    public void setSearchMode(boolean mode) {
        // Server results then arrive through addSearchedItems.
        isSearchMode = mode;
        mFilteredDataset.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the shown list only, so each result page follows the pages before it while
     * mDataset stays the unsearched list.
     */
    public void addSearchedItems(ArrayList<Item> posts){
        mFilteredDataset.addAll(posts);
        notifyDataSetChanged();
    }

    /**
     * Leaves search mode and shows every item of mDataset again, dropping any search results or
     * name filter.
     */
    public void removeFilter() {
        isSearchMode = false;
        mFilteredDataset.clear();
        mFilteredDataset.addAll(mDataset);
        notifyDataSetChanged();
    }

    /**
     * Empty; rows use the listener set in onBindViewHolder instead.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Interface for receiving click events from cell in RecyclerView
     */
    public interface OnClickListener {

        /**
         * Called when the view is clicked.
         *
         * @param view     view that is clicked
         * @param position of the clicked item
         */
        void onClick(View view, int position);

    }

    public OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

}

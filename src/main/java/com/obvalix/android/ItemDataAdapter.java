/*
 * Feeds a RecyclerView with item cards and keeps two lists: mDataset holds every item loaded, and
 * mFilteredDataset holds the items currently shown. Every position the RecyclerView asks about
 * indexes mFilteredDataset. Added items go into both lists. setFilter rebuilds the shown list from
 * the full one by matching names, and removeFilter copies the full list back. Search mode empties
 * the shown list so that addSearchedItems can fill it with results that never enter the full list.
 * Tapping a card starts MapDetailActivity with the item's fields as extras, and TYPE decides
 * whether the "TYPE" extra is NEW or MAP.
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

public class ItemDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

    public static final String TAG = ItemDataAdapter.class.getSimpleName();

    /**
     * Full list that setFilter and removeFilter rebuild the shown list from; search results added
     * through addSearchedItems never go in here.
     */
    private ArrayList<Item> mDataset;
    Activity mContext;
    ProgressDialog mProgressDialog = null;
    OnClickListener mOnClickListener;
    /**
     * Only New sends "NEW" to the detail screen; Map, AddOn and Favorite all send "MAP".
     * MapDetailActivity uses that value to decide whether users without a purchase may download.
     */
    public FragmentType TYPE = FragmentType.New;

    public enum FragmentType
    {
        New,
        Map,
        AddOn,
        Favorite
    }

    private boolean isSearchMode;
    Handler mHandler;
    /**
     * The list actually displayed; getItemCount, onBindViewHolder and getItem all read positions
     * from this list, never from mDataset.
     */
    private ArrayList<Item> mFilteredDataset;


    /**
     * Both lists are new ArrayLists filled from postarr, so filtering or clearing one does not
     * change the other or the caller's list.
     */
    public ItemDataAdapter(Activity activity, ArrayList<Item> postarr, FragmentType _type) {
        this.mContext = activity;
        this.mFilteredDataset = new ArrayList<>();
        this.mDataset = new ArrayList<>();
        this.mFilteredDataset.addAll(postarr);
        this.mDataset.addAll(postarr);
        TYPE = _type;
    }

    /**
     * Card taps are handled by the listener that onBindViewHolder sets on each row's layout, not
     * by this method.
     */
    @Override
    public void onClick(View view) {

    }

    public class PostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView title;
        final TextView desc;
        final ImageView mapImage;
        final CardView layout;

        public PostViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.map_title);
            title.setTypeface(MainActivity.getTypeface(mContext, MainActivity.FONT_AVENIR_BLACK));
            desc = itemView.findViewById(R.id.map_desc);
            desc.setTypeface(MainActivity.getTypeface(mContext, MainActivity.FONT_AVENIR_BOOK));
            mapImage = itemView.findViewById(R.id.map_image);
            layout = itemView.findViewById(R.id.map_list_layout);
        }

        @Override
        public void onClick(View v) {
            // The callback is optional and receives the holder's current adapter position, which
            // can differ from the position it was first bound at once items are inserted.
            if (mOnClickListener != null)
                mOnClickListener.onClick(v, getAdapterPosition());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so the layout params are inflated correctly.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.map_list_item, viewGroup, false);
        return new PostViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Log.d(TAG, "onBindViewHolder position : " + i);
        PostViewHolder holder = (PostViewHolder) viewHolder;
        // Position i indexes the shown list, so under a filter i = 0 is the first matching item,
        // not the first item loaded.
        final Item mapItem = mFilteredDataset.get(i);
        final String title = mapItem.getName();
        final String desc = mapItem.getDescription();
        // The fields are copied into finals so the click listener below sends the values of the
        // item bound at this moment.
        final String file1 = mapItem.getFile1();
        final String file2 = mapItem.getFile2();
        final String image1 = mapItem.getImage1();
        final String image2 = mapItem.getImage2();
        final String serial = mapItem.getId();
        holder.title.setText(title);
        holder.desc.setText(desc);
        Log.d(TAG, "onBindViewHolder: image1 uri : " + image1);
        Glide.with(mContext)
                .load(image1)
                .into(holder.mapImage);

        holder.layout.setClickable(true);
        // A new listener replaces the old one on every bind, so a recycled row opens the item it
        // was last bound to.
        holder.layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The ad check runs before the detail screen starts, on every card tap.
                        MainActivity.checkAndShowAd(MainActivity.CLICK_TYPE_LIST);
                        Intent i = new Intent(mContext, MapDetailActivity.class);

                        i.putExtra("NAME", title);
                        i.putExtra("DESCRIPTION", desc);
                        i.putExtra("FILE1", file1);
                        i.putExtra("FILE2", file2);
                        i.putExtra("IMAGE1", image1);
                        i.putExtra("IMAGE2", image2);
                        i.putExtra("SERIAL",serial);
                        if (TYPE == FragmentType.New){
                            i.putExtra("TYPE", "NEW");
                        }else {
                            i.putExtra("TYPE", "MAP");
                        }

                        mContext.startActivity(i);
                    }
                }
        );
    }


    @Override
    public int getItemCount() {
        // Counts only the shown items; with a filter that matches nothing this is 0 and the list
        // is empty.
        return mFilteredDataset.size();
    }

    /**
     * Returns null for any position outside the shown list, for example -1 or a value equal to its
     * size.
     */
    public Item getItem(int pos) {
        if (pos >= 0 && pos < mFilteredDataset.size())
            return mFilteredDataset.get(pos);
        else
            return null;
    }

    /**
     * New items are appended to the shown list without being matched against any filter that is
     * currently set.
     */
    public void addItems(ArrayList<Item> posts) {
        mFilteredDataset.addAll(posts);
        mDataset.addAll(posts);
        notifyDataSetChanged();
    }

    public void clearAllData() {
        mDataset.clear();
        mFilteredDataset.clear();
        notifyDataSetChanged();
    }

    /**
     * position must lie between 0 and the size of each list, otherwise ArrayList.add throws
     * IndexOutOfBoundsException. The same index is used in both lists, so they line up only when
     * they hold the same items.
     */
    public void addPost(Item post, int position) {
        mDataset.add(position, post);
        mFilteredDataset.add(position, post);

        // The index is looked up again in the shown list, and that index is the one reported to
        // the RecyclerView.
        int nPosition = mFilteredDataset.indexOf(post);
        notifyItemInserted(nPosition);
    }

    /**
     * Looks only in the shown list, so an item hidden by the current filter returns null even
     * though it is in mDataset.
     */
    public Item getPostFromPostId(String postId) {
        Item mapItem;
        for (int i = 0; i < mFilteredDataset.size(); i++) {
            mapItem = mFilteredDataset.get(i);
            if (mapItem.getId().equals(postId)) {
                return mapItem;
            }
        }
        return null;
    }

    /**
     * Replaces the first item with a matching id in each list. Only the shown list triggers a
     * redraw, because it is the only list the RecyclerView displays.
     */
    public void updatePost(Item post) {
        for (int i = 0; i < mFilteredDataset.size(); i++) {
            Item pst = mFilteredDataset.get(i);
            if (pst.getId().equals(post.getId())) {
                mFilteredDataset.set(i, post);
                notifyItemChanged(i);
                break;
            }
        }

        for (int i = 0; i < mDataset.size(); i++) {
            Item pst = mDataset.get(i);
            if (pst.getId().equals(post.getId())) {
                mDataset.set(i, post);
                break;
            }
        }
    }

    /**
     * Keeps only the items whose name contains the given text, ignoring case.
     */
    public void setFilter(String query) {
        // The shown list is rebuilt from mDataset each time, so widening a query brings items
        // back. For example, "Cas" becomes "cas" and matches "Big Castle". An empty query keeps
        // every item, because contains("") is true.
        mFilteredDataset.clear();
        query = query.toLowerCase();
        for (Item post : mDataset) {
            String title = post.getName().toLowerCase();
            if (title.contains(query)) {
                mFilteredDataset.add(post);
            }
        }
        notifyDataSetChanged();
    }

    public boolean getSearchMode() {
        return this.isSearchMode;
    }

    /**
     * The shown list is cleared whatever the flag is, so even setSearchMode(false) leaves the list
     * empty until addSearchedItems or removeFilter fills it.
     */
    public void setSearchMode(boolean flag) {
        this.isSearchMode = flag;
        mFilteredDataset.clear();
        notifyDataSetChanged();
    }

    /**
     * Results go only into the shown list, so the next setFilter or removeFilter drops them.
     */
    public void addSearchedItems(ArrayList<Item> posts) {
        mFilteredDataset.addAll(posts);
        notifyDataSetChanged();
    }

    /**
     * Leaves search mode and shows every item in mDataset again, in its stored order.
     */
    public void removeFilter() {
        isSearchMode = false;
        mFilteredDataset.clear();
        mFilteredDataset.addAll(mDataset);
        notifyDataSetChanged();
    }

    /**
     * Unlike View.OnClickListener, this callback also passes the adapter position of the tapped
     * row.
     */
    public interface OnClickListener {
        void onClick(View view, int position);
    }

    public OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

}

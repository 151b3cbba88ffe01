/*
 * Lists the rows of the local Favorite table in a RecyclerView and narrows them by typed or
 * submitted search text. Views are found in onCreateView and the adapter is built in
 * onActivityCreated. Every load path (onResume, onRefresh, onFragmentUpdate, reloadLivePosts,
 * doSearchOnServer) ends in getpostsFromServer, which starts a LoadMapsTask. That task queries the
 * table off the main thread and hands the rows to the adapter in onPostExecute. The search text in
 * mSearchStr is shared state read by the background query, and the paging pair hasMore/mOffSet is
 * saved when a search starts and restored when it ends.
 */
package com.obvalix.android;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalix.android.api.Category;
import com.obvalix.android.api.Item;

import java.util.ArrayList;

public class FavoriteFragment extends Fragment implements MainActivity.onFragmentUpdateListener {

    private final String TAG = "NewFragment";
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Paging state. mOffSet goes back to 1 on every refresh, reload or new search, and
     * setFilterValues copies the pair into oldHasMore/oldOffset.
     */
    private int hasMore = 0, mOffSet = 1;
    /**
     * Pre-search copies of hasMore and mOffSet, written only by setFilterValues and read back only
     * by getOldFilterValues.
     */
    private int oldHasMore;
    private int oldOffset;
    /**
     * Search text read by LoadMapsTask on its background thread; empty means no name filter, so
     * the query returns every row.
     */
    String mSearchStr = "";
    TextView emptytext;
    Category mCategory;
    ArrayList<Item> postsinfolist;
    ImageView postempty_image;
    private int visibleThreshold = 5;
    private  boolean scrollLoading = false;
    public ItemDataAdapter custAdapter;
    RelativeLayout emptyView;
    private static final int HIDE_THRESHOLD = 20;
    private int scrolledDistance = 0;
    public boolean controlsVisible;
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    private RecyclerView mRecyclerView;




    // Creates a new instance of this fragment
    public static FavoriteFragment newInstance() {
        return new FavoriteFragment();
    }

    public FavoriteFragment(){
        controlsVisible = true;
    }
    public ArrayList<Item> addedPosts = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View rootView = inflater.inflate(R.layout.map_fragment, container, false);
        mRecyclerView = rootView.findViewById(R.id.map_listview);
        emptyView = rootView.findViewById(R.id.empty_view);
        emptytext = rootView.findViewById(R.id.empty_text);
        postempty_image = rootView.findViewById(R.id.postempty_image);

        return rootView;

    }

    /**
     * Drops any search and reloads the whole list. In search mode the saved values are restored
     * after mOffSet is set to 1, so mOffSet ends at the pre-search value, not 1. Assumes
     * onCreateView and onActivityCreated have run, since custAdapter and emptyView are used
     * without null checks.
     */
    public void reloadLivePosts() {
        mOffSet = 1;
        if (custAdapter.getSearchMode()) {
            getOldFilterValues();
        }
        custAdapter.removeFilter();
        mSearchStr = "";
        emptyView.setVisibility(View.GONE);
        custAdapter.clearAllData();
        getpostsFromServer();
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }


    /**
     * Reloads each time the fragment resumes, so the list matches the table as it stands at that
     * moment.
     */
    @Override
    public void onResume() {
        super.onResume();
        getpostsFromServer();
    }

    /**
     * Empties the adapter at once so the old rows vanish before the background query returns, then
     * reloads from offset 1.
     */
    public void onRefresh() {

        custAdapter.clearAllData();
        mOffSet = 1;
        getpostsFromServer();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts with an empty list and is filled only by LoadMapsTask. It is created
        // here, after onCreateView found mRecyclerView, so methods that use custAdapter without a
        // null check must not run before this point.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        custAdapter = new ItemDataAdapter(getActivity(), new ArrayList<Item>(),
                ItemDataAdapter.FragmentType.Favorite);
        mRecyclerView.setAdapter(custAdapter);

    }

    /**
     * Empty text ends the search. Submitted text reruns the database query with a name filter, and
     * unsubmitted text only filters the rows the adapter already holds. Example: typing "ca" calls
     * setFilter("ca"), while submitting "cat" sets mSearchStr to "cat" and queries for names
     * containing it. Calls made before the adapter exists are ignored, and clearing the text
     * starts no reload.
     */
    public void doSearch(String query, boolean isSubmit) {
        Log.e("NewFragment", "doSearch : " + query + ", isSubmit : " + isSubmit);
        if (custAdapter != null) {
            if (TextUtils.isEmpty(query)) {
                if (custAdapter.getSearchMode()) {
                    // Restore the paging values saved before the search
                    getOldFilterValues();
                }
                custAdapter.removeFilter();
                mSearchStr = "";
            } else {
                if (isSubmit) {
                    doSearchOnServer(query);
                } else {
                    custAdapter.setFilter(query);
                }
            }
        }
    }

    /**
     * Saves paging values only when entering search mode, so a second search in a row keeps the
     * values from before the first search instead of overwriting them with search-time values.
     */
    public void doSearchOnServer(String search) {
        if (!custAdapter.getSearchMode()) {
            setFilterValues();
        }
        custAdapter.setSearchMode(true);
        mSearchStr = search;
        mOffSet = 1;
        getpostsFromServer();
    }

    /**
     * Stores the category and then reloads the list from offset 1.
     */
    public void onFragmentUpdate(Category category) {
        // Updates this fragment with the category.
        mCategory = category;
        onRefresh();
    }


    private void setFilterValues() {
        Log.d(TAG, "setFilterValues :: hasMore [" + hasMore + "], " +
                "mOffSet [" + mOffSet + "]");
        oldHasMore = hasMore;
        oldOffset = mOffSet;
    }

    public void getOldFilterValues() {
        Log.d(TAG, "getOldFilterValues :: oldHasMore [" + oldHasMore +
                "], oldOffset [" + oldOffset + "]");
        hasMore = oldHasMore;
        mOffSet = oldOffset;
    }





    /**
     * From Honeycomb on, the task runs on the thread-pool executor, so several loads started close
     * together can run at once. Their results reach the adapter in the order they finish, not the
     * order they started.
     */
    public void getpostsFromServer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new LoadMapsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new LoadMapsTask(false).execute();
        }
    }

    /**
     * Does nothing once the fragment is detached, since its views may be gone. The message and
     * image are shown only when the adapter holds no items; otherwise the empty view is hidden.
     */
    public void setEmptyView(String mMessage, int resId) {
        if (getActivity() == null || !isAdded()) return;
        if (custAdapter != null) {
            if (custAdapter.getItemCount() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptytext.setText(mMessage);
                postempty_image.setImageResource(resId);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Reads the favorites on a background thread and delivers the cursor to onPostExecute on the
     * main thread, which turns each row into an Item and closes the cursor.
     */
    private class LoadMapsTask extends AsyncTask<Void, Void, Cursor> {
        /**
         * getpostsFromServer always passes false here.
         */
        boolean isReadMoreClicked = false;

        LoadMapsTask(Boolean isReadMore) {
            isReadMoreClicked = isReadMore;
        }

        @Override
        protected Cursor doInBackground(Void... params) {

            // These names must match the columns read in getItemFromCursor; a name missing from
            // the projection makes getColumnIndex return -1 there.
            String[] projection = {"name", "description","file1","file2","image1","image2",
                    "item_id", "category_id","type_id","likes"};
            Cursor cursor = null;
            try {
                // Without search text the null selection fetches all rows of the table in its
                // default order; with it, the rows whose name holds the text. Any exception is
                // logged and leaves the cursor null.
                String selection = TextUtils.isEmpty(mSearchStr) ? null : "name LIKE ?";
                // The wildcards go into the bound argument, not the SQL text, so quotes in the
                // search text stay literal. For example, "cat" binds "%cat%". A % or _ typed by
                // the user still acts as a wildcard.
                String[] selectionArgs = TextUtils.isEmpty(mSearchStr) ? null : new String[]{"%" + mSearchStr + "%"};
                cursor = DataBaseHelper.getObject().query("Favorite", projection, selection, selectionArgs, null,
                        null, null, null);

                Log.d(TAG, "cursor : " + cursor);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cursor;
        }

        @Override
        protected void onPostExecute(Cursor result) {
            // A null cursor from a failed query leaves the adapter untouched, so the previous rows
            // stay on screen.
            if (result != null) {
                ArrayList<Item> itemList = new ArrayList<>();
                if (result != null && result.moveToFirst()) {
                    Log.d(TAG, "cursor count : " + result.getCount());
                    do {
                        try {
                            // getItemFromCursor catches its own errors, so a bad row still yields
                            // a partly filled Item that is added to the list.
                            Item item = getItemFromCursor(result);
                            itemList.add(item);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } while (result.moveToNext());
                    Log.d(TAG, "itemList [" + itemList + "]");
                }

                // Clearing before adding replaces the whole list, so repeated loads never
                // duplicate items. An empty table leaves the adapter empty. Search results replace
                // only the shown rows, so ending the search shows every favorite again.
                if (custAdapter.getSearchMode()) {
                    custAdapter.setSearchMode(true);
                    custAdapter.addSearchedItems(itemList);
                } else {
                    custAdapter.clearAllData();
                    custAdapter.addItems(itemList);
                }
                // Closed after the rows are copied into Items; the adapter receives only the list,
                // never the cursor.
                result.close();

            }
        }
    }

    /**
     * Copies one cursor row into a new Item. The setters run in order inside one try, so the first
     * failing column stops the rest and the Item keeps only the fields set before it. The Item is
     * returned either way, never null.
     */
    private Item getItemFromCursor(Cursor c) {
        Item item = new Item();
        try {
            item.setName(c.getString(c.getColumnIndex("name")));
            item.setDescription(c.getString(c.getColumnIndex("description")));
            item.setFile1(c.getString(c.getColumnIndex("file1")));
            item.setFile2(c.getString(c.getColumnIndex("file2")));
            item.setImage1(c.getString(c.getColumnIndex("image1")));
            item.setImage2(c.getString(c.getColumnIndex("image2")));
            item.setId(c.getString(c.getColumnIndex("item_id")));
            item.setCategoryid(c.getString(c.getColumnIndex("category_id")));
            item.setTypeid(c.getString(c.getColumnIndex("type_id")));
            item.setLikes(c.getString(c.getColumnIndex("likes")));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return item;
    }
}

/*
 * Shows a paged list of server items in an ItemDataAdapter, and handles category switches, a local
 * filter and a server-side search. onCreateView finds the views, then onActivityCreated sets the
 * layout manager, the scroll listener and the adapter and asks for page 1. Methods that use
 * custAdapter without a null check need that order. Every fetch goes through getpostsFromServer,
 * which builds the request from the shared fields mOffSet, mSearchStr and mCategory, so callers
 * set those fields first and then call it. Answers are applied only when they belong to mCall, and
 * a failed scroll load gives its page back.
 */
package com.obvalix.android;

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
import android.widget.Toast;

import com.obvalix.android.api.Category;
import com.obvalix.android.api.GetItemsRequest;
import com.obvalix.android.api.GetItemsResponse;
import com.obvalix.android.api.Item;
import com.obvalix.android.util.ApiClient;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapsFragment extends Fragment implements MainActivity.onFragmentUpdateListener{

    private final String TAG = "NewFragment";
    /**
     * Scroll distance, in pixels of dy, that must build up in one direction before controlsVisible
     * flips.
     */
    static final private int HIDE_THRESHOLD = 20;
    /**
     * Page number sent with each request, as a string; it starts at 1 and each scroll load adds
     * one.
     */
    private int mOffSet = 1;
    public ItemDataAdapter custAdapter;
    /**
     * Saved and restored together with mOffSet around a server search.
     */
    private int hasMore = 0;
    String mSearchStr = "";
    TextView emptytext;
    ImageView postempty_image;
    RelativeLayout emptyView;
    /**
     * A new page is requested once the last visible row comes within this many rows of the end.
     */
    private int visibleThreshold = 5;
    int firstVisibleItem, visibleItemCount, totalItemCount;
    private boolean scrollLoading = false;
    private int scrolledDistance = 0;
    public boolean controlsVisible = true;
    Category mCategory;

    /**
     * Paging state from before search mode was entered, written by setFilterValues and read back
     * by getOldFilterValues.
     */
    private int oldHasMore, oldOffset;
    SwipeRefreshLayout swipeRefreshLayout;
    ArrayList<Item> postsinfolist;
    public ArrayList<Item> addedPosts =  new ArrayList<Item>();

    private RecyclerView mRecyclerView;
    /**
     * The newest request; the answer to an earlier one, made stale by a refresh or search, is
     * dropped.
     */
    private Call<GetItemsResponse> mCall;

    public MapsFragment() {
    }

    public static MapsFragment newInstance() {
        return new MapsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.map_fragment, container, false);

        mRecyclerView = rootView.findViewById(R.id.map_listview);
        emptyView = rootView.findViewById(R.id.empty_view);
        emptytext = rootView.findViewById(R.id.empty_text);
        postempty_image = rootView.findViewById(R.id.postempty_image);

        return rootView;
    }

    /**
     * Leaving search mode restores the saved paging state first; the page then goes back to 1,
     * since the rows are cleared and fetched again from the start.
     */
    public void reloadLivePosts() {
        if (custAdapter.getSearchMode()) {
            getOldFilterValues();
        }
        mOffSet = 1;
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
     * Clears the rows and fetches page 1 again, keeping the current search text and category.
     */
    public void onRefresh() {
        custAdapter.clearAllData();
        mOffSet = 1;
        getpostsFromServer();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialize a Layout Manager
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // A vertical list, so dy in onScrolled is the vertical movement that drives both the
        // controls toggle and paging.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Set the Layout Manager to the RecyclerView
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Toggle controlsVisible once the scrolled distance passes the threshold

                if (((scrolledDistance > HIDE_THRESHOLD) && controlsVisible)) {
                    controlsVisible = false;
                    scrolledDistance = 0;
                } else if ((scrolledDistance < -HIDE_THRESHOLD) && !controlsVisible) {
                    controlsVisible = true;
                    scrolledDistance = 0;
                }

                // Only movement against the current state is counted: downward while visible,
                // upward (negative) while hidden.
                if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
                    scrolledDistance += dy;
                }

                // Only a downward scroll can trigger a page load.
                if (dy > 0)
                {
                    // For example, with 25 rows, 6 on screen and row 14 first, 14 + 6 = 20 >= 25 -
                    // 5, so a load starts.
                    visibleItemCount = recyclerView.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    // Load the next page when nearing the end of the list
                    if (firstVisibleItem + visibleItemCount >= (totalItemCount - visibleThreshold)) {
                        // scrollLoading blocks further page requests until the answer comes; a
                        // failed one clears it and takes the page back, so scrolling asks again.
                        if (!scrollLoading){
                            scrollLoading = true;
                            // This increment is the one onPostsFailed undoes if the load fails.
                            mOffSet = mOffSet + 1;
                            getpostsFromServer();
                        }
                    }

                }
            }
        });

        // The adapter starts empty; rows come only from server answers.
        custAdapter = new ItemDataAdapter(getActivity(), new ArrayList<Item>(), ItemDataAdapter.FragmentType.Map);

        mRecyclerView.setAdapter(custAdapter);
        // Initial load of page 1, with no search and, until onFragmentUpdate, no category.
        getpostsFromServer();
    }

    /**
     * Clearing the text leaves search mode, restoring the saved paging state and removing the
     * filter, but fetches nothing. Typing filters the rows locally, and only a submit searches on
     * the server.
     */
    @Override
    public void doSearch(String newText, boolean isSubmit) {
        Log.e("NewFragment", "doSearch : " + newText + ", isSubmit : " + isSubmit);
        if (custAdapter != null) {
            if (TextUtils.isEmpty(newText)) {
                if (custAdapter.getSearchMode()) {
                    getOldFilterValues();
                }
                custAdapter.removeFilter();
                mSearchStr = "";
            } else {
                if (isSubmit) {
                    doSearchOnServer(newText);
                } else {
                    custAdapter.setFilter(newText);
                }
            }
        }
    }


    /**
     * The paging state is saved only on the first entry into search mode, so a second search does
     * not overwrite it with search-page values.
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
     * The category is stored before onRefresh so that the new request carries it.
     */
    @Override
    public void onFragmentUpdate(Category category) {

        mCategory = category;
        onRefresh();
    }


    private void setFilterValues() {
        Log.d(TAG, "setFilterValues :: hasMore [" + hasMore + "], mOffSet [" + mOffSet + "]");
        oldHasMore = hasMore;
        oldOffset = mOffSet;
    }

    public void getOldFilterValues() {
        Log.d(TAG, "getOldFilterValues :: oldHasMore [" + oldHasMore + "], oldOffset [" + oldOffset + "]");
        hasMore = oldHasMore;
        mOffSet = oldOffset;
    }


    /**
     * A category id of "-2" becomes the recently-added tag type and "-1" becomes most-popular; any
     * other id is sent as the category. With no category, neither is set. The search is added only
     * when it is non-empty.
     */
    public void getpostsFromServer() {
        GetItemsRequest gcRequest = new GetItemsRequest();
        gcRequest.setTag("getitems");
        gcRequest.setType("1");
        gcRequest.setPage(""+mOffSet);

        if (!TextUtils.isEmpty(mSearchStr)) {
            gcRequest.setSearch(mSearchStr);
        }

        if (mCategory != null){
            if(mCategory.getId().equals("-2")){
                gcRequest.setTagType("recently-added");
            }else if(mCategory.getId().equals("-1")){
                gcRequest.setTagType("most-popular");
            }else{
                gcRequest.setCategory(mCategory.getId());
            }
        }

        Call<GetItemsResponse> call = ApiClient.getApiService().getItems(gcRequest);
        // mCall is set before enqueue so that the callbacks compare against the newest request.
        mCall = call;
        call.enqueue(new Callback<GetItemsResponse>() {
            @Override
            public void onResponse(Call<GetItemsResponse> call, Response<GetItemsResponse> response) {
                    // A stale answer is dropped entirely and leaves scrollLoading unchanged; the
                    // newer request's answer clears it.
                    if (call != mCall) return;

                    System.out.println("response isSuccessful: " + response.isSuccessful());
                    // The body and its data are checked before use; any other outcome leaves the
                    // list unchanged and counts as a failed load.
                    if (response.isSuccessful() && response.body()!=null && response.body().getData() != null) {
                        System.out.println("AllPostFragmentData: " + response.body().getData());

                        GetItemsResponse getPostResponse = response.body();
                        if (getPostResponse != null) {

                            // Clearing the flag lets the next scroll ask for another page.
                            scrollLoading = false;

                            // getData must return an ArrayList, or this cast throws
                            // ClassCastException.
                            postsinfolist = (ArrayList<Item>) getPostResponse.getData();

                            if (postsinfolist != null) {
                                // In search mode the results go through addSearchedItems;
                                // otherwise addItems receives them.
                                if (custAdapter.getSearchMode()) custAdapter.addSearchedItems(postsinfolist);
                                else custAdapter.addItems(postsinfolist);
                            }


                            Log.d(TAG, "isAdded : " + isAdded() + ", getActivity : " + getActivity());
                        }
                    } else {
                        onPostsFailed();
                    }
            }

            @Override
            public void onFailure(Call<GetItemsResponse> call, Throwable t) {
                // Failures of stale calls are ignored, just like their answers.
                if (call == mCall) onPostsFailed();
            }
        });
    }

    /**
     * Tells the user, and undoes the page step of a scroll load so that the next scroll asks for
     * the same page again.
     */
    private void onPostsFailed() {
        // Only a scroll load steps the page back. A failed refresh or search keeps its page, which
        // is already 1.
        if (scrollLoading) {
            scrollLoading = false;
            mOffSet--;
        }
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "Could not load items.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the empty view only when the adapter has no rows, and does nothing while the fragment
     * is detached or before the adapter exists.
     */
    public void setEmptyView(String message, int image_id) {
        if (getActivity() != null && isAdded() && custAdapter != null) {
            if ((custAdapter.getItemCount()) <= 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptytext.setText(message);

                postempty_image.setImageResource(image_id);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }
}

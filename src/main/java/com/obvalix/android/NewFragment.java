/*
 * Shows the items the server returns for the today-free tag type in an ItemDataAdapter, with the
 * same local filter and server-search switching used by the map list. onCreateView finds the
 * views, and onActivityCreated sets up the list and adapter and makes one fetch; there is no
 * scroll paging. getpostsFromServer builds its request from mSearchStr alone, and each answer that
 * arrives is added to the adapter, through addSearchedItems in search mode. Category updates are
 * ignored, and a refresh only clears the rows.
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

public class NewFragment extends Fragment implements MainActivity.onFragmentUpdateListener {

    private final String TAG = "NewFragment";
    static final private int HIDE_THRESHOLD = 20;
    /**
     * Page counter, reset to 1 by refresh, reload and server search and restored from oldOffset
     * when search mode ends.
     */
    private int mOffSet = 1;
    public ItemDataAdapter custAdapter;
    private int hasMore = 0;
    String mSearchStr = "";
    TextView emptytext;
    ImageView postempty_image;
    RelativeLayout emptyView;
    private int visibleThreshold = 5;
    int firstVisibleItem, visibleItemCount, totalItemCount;
    private boolean scrollLoading = false;
    private int scrolledDistance = 0;
    public boolean controlsVisible = true;

    /**
     * Paging state from before search mode was entered, written by setFilterValues and read back
     * by getOldFilterValues.
     */
    private int oldHasMore, oldOffset;
    SwipeRefreshLayout swipeRefreshLayout;
    ArrayList<Item> postsinfolist;
    public ArrayList<Item> addedPosts =  new ArrayList<Item>();

    private RecyclerView mRecyclerView;

    public NewFragment() {
    }

    public static NewFragment newInstance() {
        return new NewFragment();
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
     * The page is set to 1 before the saved state is restored, so in search mode the restored
     * value wins. For example, with oldOffset 3, mOffSet ends at 3.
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
     * Clears the rows and resets the page but sends no request, so rows return only with a later
     * getpostsFromServer call.
     */
    public void onRefresh() {
        custAdapter.clearAllData();
        mOffSet = 1;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialize a Layout Manager
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Set the Layout Manager to the RecyclerView
        mRecyclerView.setLayoutManager(layoutManager);


        // Created here, after the views exist, and used without null checks by reloadLivePosts,
        // onRefresh and doSearchOnServer.
        custAdapter = new ItemDataAdapter(getActivity(), new ArrayList<Item>(), ItemDataAdapter.FragmentType.New);

        mRecyclerView.setAdapter(custAdapter);
        // The single initial fetch.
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
     * not overwrite it.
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
     * Category changes are ignored; the request never carries a category.
     */
    @Override
    public void onFragmentUpdate(Category category) {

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
     * Sends the getitems tag with the today-free tag type, adding the search text only when it is
     * non-empty.
     */
    public void getpostsFromServer() {
        GetItemsRequest gcRequest = new GetItemsRequest();
        gcRequest.setTag("getitems");
        gcRequest.setTagType("today-free");

        if (!TextUtils.isEmpty(mSearchStr)) {
            gcRequest.setSearch(mSearchStr);
        }

        Call<GetItemsResponse> call = ApiClient.getApiService().getItems(gcRequest);
        // Every answer that arrives is applied, and search mode is read when the answer arrives,
        // not when the request was sent.
        call.enqueue(new Callback<GetItemsResponse>() {
            @Override
            public void onResponse(Call<GetItemsResponse> call, Response<GetItemsResponse> response) {

                    System.out.println("response isSuccessful: " + response.isSuccessful());
                    // An unsuccessful answer, or one with no body or data, changes nothing and
                    // shows no message.
                    if (response.isSuccessful() && response.body()!=null && response.body().getData() != null) {
                        System.out.println("AllPostFragmentData: " + response.body().getData());

                        GetItemsResponse getPostResponse = response.body();
                        if (getPostResponse != null) {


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
                    }
            }

            @Override
            public void onFailure(Call<GetItemsResponse> call, Throwable t) {
                // A network failure only shows a toast, and only while the fragment has an
                // activity.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Could not load items.", Toast.LENGTH_SHORT).show();
                }
            }
        });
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

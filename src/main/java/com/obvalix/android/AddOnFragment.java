/*
 * Shows a pageable list of add-on items fetched from the server through ApiClient in an
 * AddOnDataAdapter, with name filtering, server search and category choice. Pages are requested by
 * mOffSet, starting at 1; scrolling near the end raises it and fetches the next page, whose items
 * are appended. Submitting a search saves hasMore and mOffSet, switches the adapter to search mode
 * and restarts at page 1; clearing the search restores those values and the full list. Only the
 * answer to the newest request is applied. reloadLivePosts, onRefresh and doSearchOnServer use
 * custAdapter without a null check, so onActivityCreated must have run first.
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

public class AddOnFragment extends Fragment implements MainActivity.onFragmentUpdateListener{
	private final String TAG = "NewFragment";
	RelativeLayout emptyView;
	TextView emptytext;
	ImageView postempty_image;
	ArrayList<Item> postsinfolist;
	private RecyclerView mRecyclerView;
	public AddOnDataAdapter custAdapter;
	SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Saved with mOffSet before a server search and restored when the search ends.
	 */
	private int hasMore = 0;
	/**
	 * One-based page number sent with each request; reset to 1 on refresh, reload and a new
	 * search.
	 */
	private int mOffSet = 1;
	/**
	 * Paging values from before a server search, so leaving the search returns paging to where the
	 * full list was.
	 */
	private int oldHasMore, oldOffset;
	String mSearchStr = "";

	/**
	 * How many rows from the end of the list scrolling starts loading the next page.
	 */
	private int visibleThreshold = 5;
	private boolean scrollLoading = false;
	int visibleItemCount, totalItemCount, firstVisibleItem;

	/**
	 * Accumulated scroll in pixels beyond which controlsVisible flips.
	 */
	private static final int HIDE_THRESHOLD = 20;
	private int scrolledDistance = 0;
	public boolean controlsVisible = true;

	Category mCategory;
	public ArrayList<Item> addedPosts = new ArrayList<Item>();
	/**
	 * The newest request; the answer to an earlier one, made stale by a refresh or search, is
	 * dropped.
	 */
	private Call<GetItemsResponse> mCall;

	public static AddOnFragment newInstance() {
		return new AddOnFragment();
	}

	public AddOnFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
						 Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.map_fragment,
				container, false);
		mRecyclerView = rootView.findViewById(R.id.map_listview);
		emptyView = rootView.findViewById(R.id.empty_view);
		emptytext = rootView.findViewById(R.id.empty_text);
		postempty_image = rootView.findViewById(R.id.postempty_image);
		return rootView;
	}

	/**
	 * getOldFilterValues restores hasMore; mOffSet is then set to 1 because the list reloads from
	 * the first page without a search string.
	 */
	public void reloadLivePosts() {
		if(custAdapter.getSearchMode()){
			getOldFilterValues();
		}
		mOffSet = 1;
		custAdapter.removeFilter();
		mSearchStr = "";
		emptyView.setVisibility(View.GONE);
		// Cleared before the fetch so first-page items are not appended after the old ones.
		custAdapter.clearAllData();
		getpostsFromServer();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view,savedInstanceState);


	}

	/**
	 * mSearchStr and mCategory are kept, so the refresh repeats the current search or category
	 * from page 1.
	 */
	public void onRefresh() {
		custAdapter.clearAllData();
		mOffSet = 1;
		getpostsFromServer();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// controlsVisible turns false after more than 20 px downward since the last flip
				// and true after more than 20 px upward; the counter restarts at each flip.
				if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
					controlsVisible = false;
					scrolledDistance = 0;
				} else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
					controlsVisible = true;
					scrolledDistance = 0;
				}

				// Only movement toward the next flip counts: with controls visible, dy of 15 then
				// 10 sums to 25, and the next scroll event hides them.
				if((controlsVisible && dy>0) || (!controlsVisible && dy <0)) {
					scrolledDistance += dy;
				}

				if(dy > 0) //check for scroll down
				{
					visibleItemCount = recyclerView.getChildCount();
					totalItemCount = layoutManager.getItemCount();
					firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

					// For example, 8 rows shown from position 12 of 25 items gives 20 >= 25 - 5,
					// so the next page loads.
					if ((firstVisibleItem+visibleItemCount) >= totalItemCount - visibleThreshold)
					{
						// This blocks repeat requests while a page is loading. The answer clears
						// it; a failed one also takes the page back, so scrolling asks again.
						if (!scrollLoading)
						{
							scrollLoading = true;
							// Raised before the request so getpostsFromServer sends the next page
							// number.
							mOffSet++;
							getpostsFromServer();
						}
					}
				}
			}
		});

		// The adapter starts empty and the first page fills it through addItems.
		custAdapter = new AddOnDataAdapter(getActivity(), new ArrayList<Item>());
		mRecyclerView.setAdapter(custAdapter);
		getpostsFromServer();
	}

	@Override
	public void doSearch(String query, boolean isSubmit){
		Log.e(TAG, "doSearch : " +query + ", isSubmit : "+isSubmit);
		if(custAdapter != null) {
			// An empty query leaves search mode and restores paging and the full list; unsubmitted
			// text filters the loaded items locally; a submit asks the server.
			if (TextUtils.isEmpty(query)) {
				if(custAdapter.getSearchMode()) {
					getOldFilterValues();
				}
				custAdapter.removeFilter();
				mSearchStr = "";
			}  else {
				if (isSubmit) {
					doSearchOnServer(query);
				} else {
					custAdapter.setFilter(query);
				}
			}
		}
	}

	public void doSearchOnServer(String searchStr) {
		// Paging is saved only on entering search mode, so a second search in a row does not
		// overwrite the saved values with search-mode ones.
		if(!custAdapter.getSearchMode()) {
			setFilterValues();
		}
		custAdapter.setSearchMode(true);
		mSearchStr = searchStr;
		mOffSet = 1;
		getpostsFromServer();


	}

	@Override
	public void onFragmentUpdate(Category category) {
		// A new category reloads from page 1 with that category; the search string is kept.
		mCategory = category;
		onRefresh();
	}

	private void setFilterValues() {
		Log.d(TAG, "setFilterValues :: hasMore ["+hasMore+"], mOffSet ["+mOffSet+"]");
		oldHasMore = hasMore;
		oldOffset = mOffSet;
	}

	/**
	 * Copies the saved values back into hasMore and mOffSet.
	 */
	public void getOldFilterValues() {
		Log.d(TAG, "getOldFilterValues :: oldHasMore ["+oldHasMore+"], oldOffset ["+oldOffset+"]");
		hasMore = oldHasMore;
		mOffSet = oldOffset;
	}

	/**
	 * The request is built from mOffSet, mSearchStr and mCategory as they are at call time, so
	 * callers set these first.
	 */
	public void getpostsFromServer() {

		GetItemsRequest gcRequest = new GetItemsRequest();
		gcRequest.setTag("getitems");
		gcRequest.setType("2");
		gcRequest.setPage(""+mOffSet);

		if (!TextUtils.isEmpty(mSearchStr)) {
			gcRequest.setSearch(mSearchStr);
		}

		if(mCategory != null) {
			// Ids "-2" and "-1" are sent as tag types rather than as a category; any other id goes
			// as the category, and with no category neither is set.
			if(mCategory.getId().equals("-2")) {
				// Recently added category
				gcRequest.setTagType("recently-added");
			} else if(mCategory.getId().equals("-1")) {
				// Most popular category
				gcRequest.setTagType("most-popular");
			} else {
				gcRequest.setCategory(mCategory.getId());
			}
		}


		Call<GetItemsResponse> call = ApiClient.getApiService().getItems(gcRequest);
		// Stored before enqueue so the callbacks' identity check sees this call as the newest.
		mCall = call;
		call.enqueue(new Callback<GetItemsResponse>() {
			@Override
			public void onResponse(final Call<GetItemsResponse> call, final Response<GetItemsResponse> response) {
				if (call != mCall) return;


				System.out.println("response isSuccessful: " + response.isSuccessful());
				if (response.isSuccessful() && response.body() != null && response.body().getData() != null){
					System.out.println("AllPostFragmentData: " + response.body().getData());


					GetItemsResponse getPostResponse = response.body();

					if(getPostResponse != null){
						// Cleared only when a body with data arrives; every other outcome of the
						// newest call goes through onPostsFailed.
						scrollLoading = false;

						postsinfolist = (ArrayList<Item>) getPostResponse.getData();

						if(postsinfolist != null) {
							// In search mode a page goes to the shown list only; otherwise it goes
							// into both adapter lists.
							if (custAdapter.getSearchMode()) custAdapter.addSearchedItems(postsinfolist);
							else custAdapter.addItems(postsinfolist);
						}
						Log.d(TAG, "isAdded : "+ isAdded() + ", getActivity : "+getActivity());
					}
				} else {
					onPostsFailed();
				}

			}

			@Override
			public void onFailure(Call<GetItemsResponse> call, Throwable t) {
				// A failure for a superseded call is ignored, so it neither shows a message nor
				// changes mOffSet.
				if (call == mCall) onPostsFailed();


			}
		});


	}

	/**
	 * Tells the user, and undoes the page step of a scroll load so that the next scroll asks for
	 * the same page again.
	 */
	private void onPostsFailed() {
		// Only a scroll load raised mOffSet, so only then is it stepped back: if page 3 fails,
		// mOffSet returns to 2 and the next scroll asks for 3 again.
		if (scrollLoading) {
			scrollLoading = false;
			mOffSet--;
		}
		// A callback can arrive after the fragment is detached, when getActivity returns null.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), "Could not load items.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Does nothing before attachment or before the adapter exists; the empty view, with the given
	 * text and image, shows only when no rows are shown.
	 */
	public void setEmptyView(String text, int image) {
		if (getActivity() == null || !isAdded() || custAdapter == null) {
			return;
		}
		if (custAdapter.getItemCount() > 0){
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			emptytext.setText(text);
			postempty_image.setImageResource(image);
		}
	}

}

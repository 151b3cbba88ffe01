/*
 * Runs the app's main screen: a four-page ViewPager with tabs, an action-bar spinner for choosing
 * a category on the Maps and AddOn pages, a search field, in-app billing for one unlock item, and
 * interstitial ads that stop once that item is owned. onCreate wires up the pager, tabs and
 * spinner. It then fetches categories asynchronously to fill categoryMap, categoryAddon and the
 * two label lists, which the page listener later swaps into the spinner. Billing runs as a chain
 * of callbacks: setup, then an inventory query, then either a stored purchase flag or a stored
 * price. Purchase state and click counters live in shared preferences and are mirrored in static
 * fields, so the static checkAndShowAd needs mContext, which onCreate sets.
 */
package com.obvalix.android;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.obvalix.android.api.Category;
import com.obvalix.android.api.GetCategoriesRequest;
import com.obvalix.android.api.GetCategoriesResponse;
import com.obvalix.android.util.ApiClient;
import com.obvalix.android.util.Connectivity;
import com.obvalix.android.util.Helper;
import com.obvalix.android.util.IabHelper;
import com.obvalix.android.util.IabResult;
import com.obvalix.android.util.Inventory;
import com.obvalix.android.util.Purchase;
import com.obvalix.android.util.SkuDetails;
import com.pushwoosh.Pushwoosh;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The activity is its own listener for billing setup, purchase and inventory results, so each
 * callback below runs on this instance and checks mHelper to see whether onDestroy has already
 * released the helper.
 */
public class MainActivity extends AppCompatActivity implements IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.QueryInventoryFinishedListener {


    private static final String TAG = "MainActivity";
    public static final String FONT_AVENIR_BLACK = "Avenir-Black.ttf";
    public static final String FONT_AVENIR_BOOK = "Avenir-Book.ttf";
    public static final String MY_PREFS_NAME = "MCPE";
    public static final String CLICK_TYPE_DRAWER = "Drawer";
    public static final String CLICK_TYPE_TAB = "Tab";
    public static final String CLICK_TYPE_LIST = "List";
    /**
     * Set in onCreate and read by checkAndShowAd and by the preference getters and setters; it
     * holds the most recently created instance.
     */
    public static Context mContext;
    /**
     * Static so that the static showInterstitialAd can reach it; on each onResume while not
     * purchased it is replaced with a freshly loaded ad.
     */
    private static InterstitialAd mInterstitialAd;
    /**
     * In-memory copy of the stored price string; it stays empty until an inventory query has saved
     * a price.
     */
    public static String mPrice = "";
    /**
     * Index of the selected pager page as a FRAGMENT_POSITION value; onPageSelected updates it,
     * and spinner picks and searches are routed by it.
     */
    public int currentDrawerItem = 0;
    /**
     * Spinner index last chosen on the Maps page, restored when the user returns there;
     * addOnSelection does the same for the AddOn page.
     */
    public int mapSelection = 0;
    public int addOnSelection = 0;
    /**
     * The order must match FRAGMENT_POSITION, because the adapter takes its page count and tab
     * labels from this array.
     */
    private String[] tabTitles = {"Free", "Maps", "AddOn", "More"};
    private ViewPagerAdapter mViewPagerAdapter;
    private NewFragment mNewFragment;
    private MapsFragment mMapFragment;
    private AddOnFragment mAddOnFragment;
    private MoreFragment mMoreFragment;
    private DrawerLayout mDrawerLayout;
    Toolbar toolbar;
    Spinner navigationSpinner;
    ArrayAdapter<String> adapter;
    public IabHelper mHelper;
    /**
     * Static mirror of the stored purchase flag; checkAndShowAd reads it to skip ads.
     */
    public static boolean isPurchased = false;

    /**
     * Becomes true only after billing setup reports success.
     */
    public boolean readyToPurchase = false;
    /**
     * Map categories (typeid "1") keyed by display name, plus the two synthetic entries from
     * addCategory; categoryAddon holds every other type in the same way.
     */
    public HashMap<String, Category> categoryMap = new HashMap<String, Category>();
    public HashMap<String, Category> categoryAddon = new HashMap<String, Category>();
    /**
     * Spinner labels for each page, rebuilt when categories arrive; the spinner adapter only ever
     * receives copies of their elements.
     */
    ArrayList<String> mapList = new ArrayList<String>();
    ArrayList<String> addOnList = new ArrayList<String>();

    public static final int RC_REQUEST = 10001;

    SearchView mSearchView = null;
    ViewPager pager;
    private TabLayout tabs;
    MenuItem mSearchItem;

    /**
     * Contract for pages that can switch category or run a search; the activity calls
     * onFragmentUpdate on the Maps and AddOn fragments and doSearch on the New, Maps and AddOn
     * fragments.
     */
    public interface onFragmentUpdateListener {
        void onFragmentUpdate(Category category);

        void doSearch(String searchText, boolean isSubmit);
    }

    /**
     * Builds a new Typeface from the assets folder on every call; nothing is cached.
     */
    public static Typeface getTypeface(Context context, String font) {
        return Typeface.createFromAsset(context.getAssets(), font);
    }

    /**
     * Page indexes in the pager; they must match the order of tabTitles and of getItem.
     */
    interface FRAGMENT_POSITION {
        int NEW = 0;
        int MAP = 1;
        int ADDON = 2;
        int MORE = 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        Pushwoosh.getInstance().registerForPushNotifications();

        // Loads the stored flag and price before any UI is built, so checkAndShowAd and the
        // billing callbacks start from the saved state.
        isPurchased = isPurchased();
        mPrice = getPrice();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Free Maps & Addons");

        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        pager.setAdapter(mViewPagerAdapter);
        pager.setCurrentItem(0);
        // With only four pages, a limit of 4 keeps every fragment alive, so no page is destroyed
        // and recreated while swiping.
        pager.setOffscreenPageLimit(4);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected: position : " + position);
                currentDrawerItem = position;
                // Maps and AddOn share one spinner: its items are swapped for that page's list and
                // the page's remembered selection is restored.
                if (position == FRAGMENT_POSITION.MAP || position == FRAGMENT_POSITION.ADDON) {
                    if (position == FRAGMENT_POSITION.MAP) {
                        Log.d(TAG, "adapter : " + adapter + ", mapList size : " + mapList.size());
                        // adapter stays null until the category request succeeds, so until then
                        // the items are left unchanged and only the visibility below changes.
                        if (adapter != null) {
                            adapter.clear();
                            adapter.addAll(mapList);
                            adapter.notifyDataSetChanged();
                            // setSelection can fire onItemSelected, which reloads the fragment
                            // only if the chosen name differs from the category it already shows.
                            navigationSpinner.setSelection(mapSelection);
                        }
                    } else {
                        Log.d(TAG, "adapter : " + adapter + ", addOnList size : " + addOnList.size());
                        if (adapter != null) {
                            adapter.clear();
                            adapter.addAll(addOnList);
                            adapter.notifyDataSetChanged();
                            navigationSpinner.setSelection(addOnSelection);
                        }
                    }
                    navigationSpinner.setVisibility(View.VISIBLE);
                    getSupportActionBar().setTitle("");
                } else if (position == FRAGMENT_POSITION.NEW) {
                    getSupportActionBar().setTitle("Free Maps & Addons");
                    navigationSpinner.setVisibility(View.GONE);
                } else {
                    getSupportActionBar().setTitle("More");
                    navigationSpinner.setVisibility(View.GONE);
                }

                // mSearchItem is null until the options menu has been created.
                if (mSearchItem != null) {
                    if (position == FRAGMENT_POSITION.MAP || position == FRAGMENT_POSITION.ADDON) {
                        mSearchItem.setVisible(true);
                    } else {
                        mSearchItem.setVisible(false);
                    }
                }

                // Collapses an open search when the page changes, so a query typed on one page is
                // not left in the field on the next; invalidateOptionsMenu then rebuilds the menu.
                if (mSearchView != null && !mSearchView.isIconified()) {
                    mSearchView.setIconified(true);
                    mSearchView.clearFocus();
                    invalidateOptionsMenu();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(pager);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d(TAG, "onTabSelected: tab : " + tab.getPosition());
                // Each tab selection counts toward the CLICK_TYPE_TAB ad counter.
                checkAndShowAd(CLICK_TYPE_TAB);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Built with the action bar's themed context so it matches the toolbar; it starts hidden
        // and is only added to the toolbar after categories load.
        navigationSpinner = new Spinner(getSupportActionBar().getThemedContext());
        navigationSpinner.setVisibility(View.GONE);
        navigationSpinner.setBackgroundResource(R.color.colorPrimary);
        navigationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemSelected position : " + position);
                try {
                    // currentDrawerItem tells which page's list the spinner currently holds, so
                    // the position indexes the matching list.
                    if (currentDrawerItem == FRAGMENT_POSITION.MAP) {
                        mapSelection = position;
                        // Skips the update when the fragment already shows the chosen category, as
                        // happens when setSelection restores the old index. Example: returning to
                        // Maps with mapSelection 2 reselects mapList.get(2); if the fragment's
                        // category has that name, nothing reloads.
                        if (mMapFragment.mCategory == null || !mMapFragment.mCategory.getName().equals(mapList.get(position))) {
                            // The lookup is by display name; "Newly Added" and "Popular" resolve
                            // to the synthetic entries with ids -2 and -1.
                            Category mCategory = categoryMap.get(mapList.get(position));
                            mMapFragment.onFragmentUpdate(mCategory);
                        }
                    } else if (currentDrawerItem == FRAGMENT_POSITION.ADDON) {
                        addOnSelection = position;
                        if (mAddOnFragment.mCategory == null || !mAddOnFragment.mCategory.getName().equals(addOnList.get(position))) {
                            Category mCategory = categoryAddon.get(addOnList.get(position));
                            mAddOnFragment.onFragmentUpdate(mCategory);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as a fragment not yet created or a position outside the
                    // list, is printed and the selection is ignored.
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The request runs once per onCreate; Retrofit delivers the callback later on the main
        // thread, where it fills the maps and the spinner.
        final GetCategoriesRequest gcRequest = new GetCategoriesRequest();
        gcRequest.setTag("getcategories");
        Call<GetCategoriesResponse> call = ApiClient.getApiService().getCategories(gcRequest);
        call.enqueue(new retrofit2.Callback<GetCategoriesResponse>() {
            @Override
            public void onResponse(Call<GetCategoriesResponse> call, Response<GetCategoriesResponse> response) {
                Log.d(TAG, "onResponse :: " + String.valueOf(response.body()));
                if (response.body() != null && response.body().getData() != null) {
                    List<Category> list = response.body().getData();
                    for (Category category : list) {
                        // typeid "1" marks a map category and any other value goes to the add-on
                        // map; a later category with the same name replaces an earlier one.
                        if (category.getTypeid().equals("1")) {
                            categoryMap.put(category.getName(), category);
                        } else {
                            categoryAddon.put(category.getName(), category);
                        }
                    }
                    // The labels come from the map keys, so their order follows HashMap iteration
                    // rather than server order; the two synthetic labels are then placed in front.
                    // Example: keys {Castle, City} give ["Newly Added", "Popular", Castle, City],
                    // with the last two in whatever order the keys came.
                    mapList = new ArrayList<String>(Arrays.asList(categoryMap.keySet().toArray(new String[categoryMap.size()])));
                    mapList.add(0, "Popular");
                    mapList.add(0, "Newly Added");

                    addOnList = new ArrayList<String>(Arrays.asList(categoryAddon.keySet().toArray(new String[categoryAddon.size()])));
                    addOnList.add(0, "Popular");
                    addOnList.add(0, "Newly Added");

                    // Runs after the label lists are built, so the synthetic names are not copied
                    // from the key sets a second time.
                    addCategory(categoryMap, "1");
                    addCategory(categoryAddon, "2");

                    Log.d(TAG, "mapList :: " + mapList.size());
                    Log.d(TAG, "addOnList :: " + addOnList.size());

                    // The adapter gets a copy of mapList because ArrayAdapter.clear in
                    // onPageSelected empties the list it was built with; without the copy, the
                    // first switch to Maps would wipe mapList before addAll reads it.
                    adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.spinner_item, new ArrayList<>(mapList));
                    adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                    navigationSpinner.setAdapter(adapter);
                    // Index 0 places the spinner before the toolbar's other children; this happens
                    // only on a successful response with data.
                    toolbar.addView(navigationSpinner, 0);
                }
            }

            @Override
            public void onFailure(Call<GetCategoriesResponse> call, Throwable t) {
                // A failure is only logged: the spinner is never added and the label lists stay
                // empty.
                Log.d(TAG, "onFailure :: " + t.toString());
            }
        });

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(this);
    }

    /**
     * Puts the two synthetic categories into the given map with the given type id; the negative
     * ids, -2 for Newly Added and -1 for Popular, set them apart from server categories, and they
     * replace any server category with the same name.
     */
    public void addCategory(HashMap<String, Category> list, String type) {
        Category category1 = new Category();
        category1.setTypeid(type);
        category1.setName("Newly Added");
        category1.setId("-2");
        list.put("Newly Added", category1);

        Category category = new Category();
        category.setTypeid(type);
        category.setName("Popular");
        category.setId("-1");
        list.put("Popular", category);
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        try {
            Log.d(TAG, "Setup finished.");

            // On failure, readyToPurchase stays false and no inventory query runs.
            if (!result.isSuccess()) {
                Log.e(TAG, "onIabSetupFinished: Problem setting up in-app billing: " + result);
                return;
            }

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper != null) {
                readyToPurchase = true;
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                checkForInventory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for ownership and details of the single unlockall SKU, with the answer delivered to
     * onQueryInventoryFinished; if another billing operation is still running, the query is
     * skipped and only logged.
     */
    public void checkForInventory() {
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add("com.mcpeaddons.unlockall");

        try {
            mHelper.queryInventoryAsync(true, skuList, null, this);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(TAG, "Error querying inventory. Another async operation in progress.");
        }
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        try {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper != null) {


                // Is it a failure?
                if (result.isFailure()) {
                    Log.e(TAG, "onQueryInventoryFinished: Failed to query inventory: " + result);
                    return;
                }

                Log.d(TAG, "Query inventory was successful. inv : " + inv.getAllOwnedSkus().toString());

                // Once the flag is set, the inventory result is not applied again. Otherwise,
                // owning the SKU sets the flag, and not owning it stores the price for display.
                if (!isPurchased) {
                    Purchase premiumPurchase = inv.getPurchase("com.mcpeaddons.unlockall");
                    Log.d(TAG, "premiumPurchase : " + premiumPurchase);
                    if (premiumPurchase != null) {
                        setPurchased(true);
                    } else {
                        SkuDetails sku = inv.getSkuDetails("com.mcpeaddons.unlockall");
                        if (sku != null) {
                            // Saving the price lets onCreate show it on the next start even before
                            // billing setup completes.
                            setPrice(sku.getPrice());
                        }
                    }
                }

                Log.d(TAG, "User is " + (isPurchased ? "PREMIUM" : "NOT PREMIUM"));

                Log.d(TAG, "Query inventory was successful.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        try {
            // mHelper is null after onDestroy, so a late callback does nothing.
            if (mHelper != null) {

                if (result.isFailure()) {
                    Log.e(TAG, "Error purchasing: " + result);
                    // A failed purchase triggers a fresh inventory query, which sets the flag if
                    // the item turns out to be owned already.
                    checkForInventory();
                    return;
                }
                Log.e(TAG, "Purchase info: " + info.getSku());
                // Only the unlockall SKU unlocks; a purchase of any other SKU leaves the flag
                // unchanged.
                if ("com.mcpeaddons.unlockall".equals(info.getSku())) {
                    setPurchased(true);
                    showPurchaseDialog("Purchase Successfully", "All maps unlocked successfully.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);

        mSearchItem = menu.findItem(R.id.action_search);
        mSearchItem.setVisible(true);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        if (mSearchItem != null) {
            // The action view comes from the menu resource; the HTML font tag makes the hint text
            // white.
            mSearchView = (SearchView) mSearchItem.getActionView();
            mSearchView.setQueryHint(Html.fromHtml("<font color = #ffffff>Search...</font>"));

            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // isSubmit is true only for a submit made while connected; an offline submit
                    // is passed on like a text change.
                    if (Connectivity.isConnected(MainActivity.this)) {
                        doSearch(query, true);
                    } else {
                        doSearch(query, false);
                    }
                    mSearchView.clearFocus();
                    Helper.hideKeyboardFromWindow(MainActivity.this);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Every change to the text searches again with isSubmit false.
                    doSearch(newText, false);
                    return true;
                }
            });

            mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Returning false leaves the close handling to the SearchView's default
                    // behavior.
                    return false;
                }
            });
        }

        if (mSearchView != null) {
            try {
                mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

                // Set cursor-color of EditText
                final EditText searchTextView = mSearchView.findViewById(R.id.search_src_text);
                Field cursorDrawableRes = null;
                try {
                    // Sets TextView's private cursor-drawable field by reflection; if the field
                    // does not exist on the running platform, the exception is printed and the
                    // default cursor remains.
                    cursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                    cursorDrawableRes.setAccessible(true);
                    cursorDrawableRes.set(searchTextView, R.drawable.cursor_color);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Routes the query to the fragment of the current page; the More page has no search, so
     * queries there are dropped.
     */
    public void doSearch(String name, Boolean isSubmit) {
        if (currentDrawerItem == FRAGMENT_POSITION.NEW) {
            mNewFragment.doSearch(name, isSubmit);
        } else if (currentDrawerItem == FRAGMENT_POSITION.MAP) {
            mMapFragment.doSearch(name, isSubmit);
        } else if (currentDrawerItem == FRAGMENT_POSITION.ADDON) {
            mAddOnFragment.doSearch(name, isSubmit);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_favorite) {
            // Opening favorites counts toward the CLICK_TYPE_DRAWER ad counter before
            // FavoriteActivity starts.
            checkAndShowAd(CLICK_TYPE_DRAWER);
            Intent favoriteIntent = new Intent(this, FavoriteActivity.class);
            startActivity(favoriteIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Results go to the billing helper first, and only results it does not handle reach the
        // superclass.
        if (mHelper != null) {
            // Pass on the activity result to the helper for handling
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }

    @Override
    protected void onResume() {
        // Re-reads the stored flag on each resume and loads a new interstitial only while not
        // purchased, so an ad is ready for checkAndShowAd.
        if (!isPurchased) {
            isPurchased = isPurchased();

            if (!isPurchased) {
                loadInterstitialAd();
            }
        }
        super.onResume();
    }

    // Dispose of the billing helper when the activity is destroyed.
    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            // disposeWhenFinished lets a running billing call finish first; clearing mHelper makes
            // later callbacks skip their work.
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open search, and only a later press leaves the activity.
        if (mSearchView != null && !mSearchView.isIconified()) {
            mSearchView.setIconified(true);
            mSearchView.clearFocus();
        } else {
            super.onBackPressed();
        }
    }

    private void loadInterstitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private static void showInterstitialAd() {
        // If the ad has not finished loading, nothing is shown; by then checkAndShowAd has already
        // reset its counter.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    // Shows an interstitial on every fourth click of the given type, unless purchased.
    public static void checkAndShowAd(String type) {
        Log.d(TAG, "checkAndShowAd: isPurchased : " + isPurchased);
        if (!isPurchased) {
            SharedPreferences prefs = mContext.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
            // Each click type keeps its own counter in preferences, keyed by the type string.
            int count = prefs.getInt(type, 0);
            Log.d(TAG, "checkAndShowAd: count : " + count + ", Type : " + type);
            SharedPreferences.Editor editor = prefs.edit();
            // A click that finds the count at the threshold resets it and shows an ad, while other
            // clicks add one. With a threshold of 3, for example, clicks store 1, 2 and 3; the
            // next click finds 3, stores 0 and shows the ad.
            if (count >= MPCE.AD_SHOW_COUNT) {
                editor.putInt(type, 0);
                showInterstitialAd();
            } else {
                editor.putInt(type, (count + 1));
            }
            // commit writes synchronously, so the value logged below already reflects the change.
            editor.commit();

            Log.d(TAG, "checkAndShowAd: count after : " + prefs.getInt(type, 0) + ", Type : " + type);
        }
    }

    /**
     * Shows a dialog that cannot be cancelled by back or an outside tap; only its Ok button closes
     * it.
     */
    public void showPurchaseDialog(String titile, String message) {
        new AlertDialog.Builder(this).
                setTitle(titile).
                setMessage(message).setCancelable(false).
                setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * The preference key is the SKU string itself; commit writes synchronously before the static
     * flag changes.
     */
    public void setPurchased(boolean isPaid) {
        SharedPreferences prefs = mContext.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("com.mcpeaddons.unlockall", isPaid);
        editor.commit();
        isPurchased = isPaid;
    }

    /**
     * Reads the stored flag, false if it was never set; isPurchased itself is left unchanged.
     */
    public boolean isPurchased() {
        SharedPreferences prefs = mContext.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        boolean isPaid = prefs.getBoolean("com.mcpeaddons.unlockall", false);
        return isPaid;
    }

    public void setPrice(String price) {
        Log.d(TAG, "setPrice : " + price);
        SharedPreferences prefs = mContext.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("price", price);
        editor.commit();
        mPrice = price;
    }

    /**
     * Returns an empty string when no price has been stored yet.
     */
    public String getPrice() {
        SharedPreferences prefs = mContext.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        String price = prefs.getString("price", "");
        return price;
    }

    /**
     * Each getter creates its fragment on first use and returns the cached one afterwards;
     * instantiateItem may replace that cache with a fragment the pager restored.
     */
    private NewFragment getNewFragment() {
        if (mNewFragment == null) {
            mNewFragment = NewFragment.newInstance();
        }
        return mNewFragment;
    }

    public MapsFragment getMapsfragment() {
        if (mMapFragment == null) {
            mMapFragment = MapsFragment.newInstance();
        }
        return mMapFragment;
    }

    public AddOnFragment getAddOnFragment() {
        if (mAddOnFragment == null) {
            mAddOnFragment = AddOnFragment.newInstance();
        }
        return mAddOnFragment;
    }

    public MoreFragment getMoreFragment() {
        if (mMoreFragment == null) {
            mMoreFragment = MoreFragment.newInstance();
        }
        return mMoreFragment;
    }


    /**
     * A state-saving pager adapter that also records which fragment is live at each position, so
     * the activity's fragment fields point at the instances actually shown.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Live fragments by position, added in instantiateItem and removed in destroyItem.
         */
        final SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
        final ArrayList<View> viewArry = new ArrayList<View>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int pos) {
            // Positions 0 to 3 map to the four cached fragments; any other position gets a new
            // MapsFragment.
            return pos == 0 ?
                    getNewFragment() : pos == 1 ?
                    getMapsfragment() : pos == 2 ?
                    getAddOnFragment() : pos == 3 ?
                    getMoreFragment() : MapsFragment.newInstance();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Registers the fragment the superclass returned, whether newly built by getItem or
            // restored from saved state.
            registeredFragments.put(position, fragment);
            // After a recreation the pager hands back its restored fragments without getItem.
            if (position == FRAGMENT_POSITION.NEW) mNewFragment = (NewFragment) fragment;
            else if (position == FRAGMENT_POSITION.MAP) mMapFragment = (MapsFragment) fragment;
            else if (position == FRAGMENT_POSITION.ADDON) mAddOnFragment = (AddOnFragment) fragment;
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The position is dropped before the superclass removes the fragment, so
            // getRegisteredFragment returns null for it afterwards.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        /**
         * Returns the live fragment at a position, or null if that page is not currently
         * instantiated.
         */
        public Fragment getRegisteredFragment(int position) {
            Log.d(TAG, "getRegisteredFragment => position : " + position + " , Registered Fragment : " + String.valueOf(registeredFragments.get(position)));
            return registeredFragments.get(position);
        }
    }

}

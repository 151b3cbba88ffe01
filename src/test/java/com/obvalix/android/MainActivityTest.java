/*
 * Drives MainActivity under Robolectric against the server and billing prepared by AppTest,
 * checking what the user sees and what is saved. Loading, billing answers and server searches
 * arrive asynchronously, so most checks wait with waitFor until a list or a static flag reaches
 * the expected state, while local filtering is asserted at once. Tests reach into the activity's
 * fields (spinner, search view, category map) and swap ApiClient's static service to make page
 * loads fail. The click counters, the price and the purchase flag are read back from the
 * activity's SharedPreferences file.
 */
package com.obvalix.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvalix.android.util.ApiClient;
import com.obvalix.android.util.ApiInterface;
import com.obvalix.standin.StandInHost;
import com.pushwoosh.Pushwoosh;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    /**
     * Reads every entry of the spinner's adapter as a String; the spinner holds the two fixed
     * entries followed by the current tab's categories.
     */
    private static List<String> spinnerEntries(MainActivity activity) {
        Spinner spinner = activity.navigationSpinner;
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            entries.add((String) spinner.getAdapter().getItem(i));
        }
        return entries;
    }

    /**
     * The same preferences file the activity writes the price, the owned flag and the per-type
     * click counters to.
     */
    private static SharedPreferences prefs(MainActivity activity) {
        return activity.getSharedPreferences(MainActivity.MY_PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void startShowsTitleTabsAsksPushAndQueriesBilling() {
        // Read before start, so the check below counts exactly the one registration request this
        // start makes, whatever earlier tests did.
        int pushRequests = Pushwoosh.getInstance().getRegistrationRequests();
        MainActivity activity = startMain();

        assertEquals("Free Maps & Addons", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        android.support.design.widget.TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Free", "Maps", "AddOn", "More"), titles);
        assertEquals(pushRequests + 1, Pushwoosh.getInstance().getRegistrationRequests());
        // The price comes back from billing after start; once the static field has it, it must
        // also have been stored under "price".
        waitFor(() -> StandInHost.PRICE.equals(MainActivity.mPrice));
        assertEquals(StandInHost.PRICE, prefs(activity).getString("price", ""));
        assertFalse(MainActivity.isPurchased);
    }

    @Test
    public void ownedProductMakesPremiumAndStopsAds() {
        // Owned before start, so the first inventory query already reports the product.
        billing.own(MPCE.PRODUCT_ID);
        MainActivity activity = startMain();
        waitFor(() -> MainActivity.isPurchased);
        assertTrue(prefs(activity).getBoolean(MPCE.PRODUCT_ID, false));

        // While purchased, clicks are not counted: five list clicks leave the counter at 0.
        for (int i = 0; i < 5; i++) {
            MainActivity.checkAndShowAd(MainActivity.CLICK_TYPE_LIST);
        }
        assertEquals(0, prefs(activity).getInt(MainActivity.CLICK_TYPE_LIST, 0));
    }

    @Test
    public void everyFourthClickOfATypeShowsTheAdAndStartsAgain() {
        MainActivity activity = startMain();
        // The list counter goes 1, 2, 3; a drawer click in between counts only for its own type,
        // and the fourth list click resets the list counter to 0.
        for (int i = 1; i <= 3; i++) {
            MainActivity.checkAndShowAd(MainActivity.CLICK_TYPE_LIST);
            assertEquals(i, prefs(activity).getInt(MainActivity.CLICK_TYPE_LIST, 0));
        }
        MainActivity.checkAndShowAd(MainActivity.CLICK_TYPE_DRAWER);
        MainActivity.checkAndShowAd(MainActivity.CLICK_TYPE_LIST);
        // Default -1, so a missing key fails here instead of passing as 0.
        assertEquals(0, prefs(activity).getInt(MainActivity.CLICK_TYPE_LIST, -1));
        assertEquals(1, prefs(activity).getInt(MainActivity.CLICK_TYPE_DRAWER, 0));
    }

    @Test
    public void categoriesFillTheSpinnerOnMapsAndAddOnTabs() {
        MainActivity activity = startMain();
        selectTab(activity, 1);
        List<String> maps = spinnerEntries(activity);
        assertEquals(Arrays.asList("Newly Added", "Popular"), maps.subList(0, 2));
        // Categories are compared as a set because their order is not fixed; only the first two
        // entries have a set order.
        assertEquals(new HashSet<>(Arrays.asList("Adventure", "Survival", "Parkour")), new HashSet<>(maps.subList(2, maps.size())));
        assertEquals(android.view.View.VISIBLE, activity.navigationSpinner.getVisibility());

        selectTab(activity, 2);
        List<String> addOns = spinnerEntries(activity);
        assertEquals(Arrays.asList("Newly Added", "Popular"), addOns.subList(0, 2));
        assertEquals(new HashSet<>(Arrays.asList("Mobs", "Weapons")), new HashSet<>(addOns.subList(2, addOns.size())));
    }

    @Test
    public void freeTabShowsTodayFreeItems() {
        MainActivity activity = startMain();
        // The Free tab shows these three rows, in this order.
        assertEquals(Arrays.asList("Castle Quest", "Desert Temple Run", "Laser Swords"), names(list(activity, 0)));
    }

    @Test
    public void mapsTabPagesOnScrollAndReloadsByCategory() {
        MainActivity activity = startMain();
        selectTab(activity, 1);
        RecyclerView maps = list(activity, 1);
        // The first page holds five rows, newest first.
        waitFor(() -> names(maps).size() == 5 && names(maps).get(0).equals("Jungle Survival"));

        // Scrolling asks for the next page, which adds two rows.
        maps.scrollBy(0, 100);
        waitFor(() -> names(maps).size() == 7);
        assertEquals("Pirate Cove", names(maps).get(6));

        // Entry 1 is Popular; choosing it replaces the list with a fresh first page in that order.
        activity.navigationSpinner.setSelection(1);
        waitFor(() -> names(maps).size() == 5 && names(maps).get(0).equals("Sky Runner"));
        assertEquals(Arrays.asList("Sky Runner", "Lava Parkour", "Castle Quest", "Pirate Cove", "Desert Temple Run"), names(maps));

        // The category's position is looked up because categories follow the two fixed entries in
        // no set order.
        activity.navigationSpinner.setSelection(spinnerEntries(activity).indexOf("Parkour"));
        waitFor(() -> names(maps).equals(Arrays.asList("Sky Runner", "Lava Parkour")));
    }

    @Test
    public void addOnTabListsAddOnsByCategory() {
        MainActivity activity = startMain();
        selectTab(activity, 2);
        RecyclerView addOns = list(activity, 2);
        waitFor(() -> names(addOns).size() == 5);

        activity.navigationSpinner.setSelection(spinnerEntries(activity).indexOf("Weapons"));
        waitFor(() -> names(addOns).equals(Arrays.asList("Laser Swords", "Magic Bows", "Iron Hammers")));
    }

    @Test
    public void searchFiltersAsksServerAndRestores() {
        MainActivity activity = startMain();
        selectTab(activity, 1);
        RecyclerView maps = list(activity, 1);
        // the tab opens on its spinner's first entry, Newly Added
        waitFor(() -> names(maps).size() == 5 && names(maps).get(0).equals("Jungle Survival"));
        List<String> before = names(maps);

        // Without submit the loaded rows are filtered at once and ignoring case, so "SUR" leaves
        // only Jungle Survival.
        activity.mSearchView.setQuery("SUR", false);
        assertEquals(Arrays.asList("Jungle Survival"), names(maps));

        // Submitting asks the server: Pirate Cove is not among the five loaded rows, so it can
        // only come from the answer.
        activity.mSearchView.setQuery("cove", true);
        waitFor(() -> names(maps).equals(Arrays.asList("Pirate Cove")));

        // An empty query restores exactly the rows shown before the search.
        activity.mSearchView.setQuery("", false);
        assertEquals(before, names(maps));
    }

    @Test
    public void searchOnFreeAndAddOnTabsRestoresTheirLists() {
        MainActivity activity = startMain();
        RecyclerView free = list(activity, 0);
        List<String> freeBefore = names(free);
        // The same search and restore on the Free tab, then on the AddOn tab with its own rows.
        activity.mSearchView.setQuery("desert", true);
        waitFor(() -> names(free).equals(Arrays.asList("Desert Temple Run")));
        activity.mSearchView.setQuery("", false);
        assertEquals(freeBefore, names(free));

        selectTab(activity, 2);
        RecyclerView addOns = list(activity, 2);
        waitFor(() -> names(addOns).size() == 5);
        List<String> addOnsBefore = names(addOns);
        activity.mSearchView.setQuery("wolves", true);
        waitFor(() -> names(addOns).equals(Arrays.asList("Pet Wolves")));
        activity.mSearchView.setQuery("", false);
        assertEquals(addOnsBefore, names(addOns));
    }

    @Test
    public void searchAfterRecreationReachesTheRestoredList() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // After recreation the activity is a new instance; its search view must reach the list of
        // the restored fragment, not the one from before.
        controller.recreate();
        MainActivity activity = controller.get();
        waitFor(() -> activity.mSearchView != null && names(list(activity, 0)).size() == 3);
        activity.mSearchView.setQuery("castle", false);
        assertEquals(Arrays.asList("Castle Quest"), names(list(activity, 0)));
    }

    @Test
    public void submittingWhatWasTypedThenScrollingBindsNoRowThatIsGone() {
        MainActivity activity = startMain();
        selectTab(activity, 1);
        RecyclerView maps = list(activity, 1);
        waitFor(() -> names(maps).size() == 5);
        // A local filter on "e" keeps all five rows; the wait lets the list finish binding before
        // the same text is submitted and the list scrolled straight away.
        activity.mSearchView.setQuery("e", false);
        waitFor(() -> names(maps).size() == 5 && maps.getChildCount() > 0 && !maps.hasPendingAdapterUpdates());
        activity.mSearchView.setQuery("e", true);
        maps.scrollBy(0, 300);
        // The list ends on the server's answer, five rows led by Jungle Survival, and no row
        // removed by the search is bound during the scroll.
        waitFor(() -> names(maps).size() == 5 && names(maps).get(0).equals("Jungle Survival"));
    }

    @Test
    public void reloadStartsEveryListAgainFromItsFirstPage() {
        MainActivity activity = startMain();
        selectTab(activity, 1);
        RecyclerView maps = list(activity, 1);
        waitFor(() -> names(maps).size() == 5);
        List<String> firstPage = names(maps);
        maps.scrollBy(0, 100);
        waitFor(() -> names(maps).size() == 7);
        activity.mSearchView.setQuery("cove", true);
        waitFor(() -> names(maps).equals(Arrays.asList("Pirate Cove")));
        ((MapsFragment) fragment(activity, 1)).reloadLivePosts();
        // Reload drops both the search result and the second page, showing only the first page
        // again.
        waitFor(() -> names(maps).equals(firstPage));

        ((NewFragment) fragment(activity, 0)).reloadLivePosts();
        // Each tab's reload brings back its own first page: three rows on Free, five on AddOn.
        waitFor(() -> names(list(activity, 0)).size() == 3);
        ((AddOnFragment) fragment(activity, 2)).reloadLivePosts();
        waitFor(() -> names(list(activity, 2)).size() == 5);
    }

    @Test
    public void failedPageLoadIsToldAndTheNextScrollAsksForItAgain() throws IOException {
        MainActivity activity = startMain();
        ApiInterface server = ApiClient.getApiService();
        int closedPort;
        // Port 0 takes a free port; leaving the try closes the socket, so connections to that port
        // are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ApiInterface offline = new Retrofit.Builder().baseUrl("http://127.0.0.1:" + closedPort + "/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiInterface.class);
        // Runs the same failure and retry on the Maps tab and then on the AddOn tab.
        for (int tab = 1; tab <= 2; tab++) {
            selectTab(activity, tab);
            RecyclerView rows = list(activity, tab);
            waitFor(() -> names(rows).size() == 5);
            // Cleared so the latest toast can only come from this tab's failed load.
            ShadowToast.reset();
            // From here every page request fails until the saved service is put back.
            ReflectionHelpers.setStaticField(ApiClient.class, "apiService", offline);
            rows.scrollBy(0, 100);
            waitFor(() -> "Could not load items.".equals(ShadowToast.getTextOfLatestToast()));
            ReflectionHelpers.setStaticField(ApiClient.class, "apiService", server);
            rows.scrollBy(0, 100);
            // page 2, not page 3, which is empty
            waitFor(() -> names(rows).size() > 5);
        }
    }

    @Test
    public void categoryChangeDropsTheAnswerToThePageAskedBefore() {
        MainActivity activity = startMain();
        selectTab(activity, 2);
        RecyclerView addOns = list(activity, 2);
        waitFor(() -> names(addOns).size() == 5);
        addOns.scrollBy(0, 100);
        // as the spinner does, before the answer for page 2 is in
        ((AddOnFragment) fragment(activity, 2)).onFragmentUpdate(activity.categoryAddon.get("Weapons"));
        List<String> weapons = Arrays.asList("Laser Swords", "Magic Bows", "Iron Hammers");
        waitFor(() -> names(addOns).containsAll(weapons));
        // Idles for half a second of wall time so a late answer for page 2 has time to arrive; the
        // exact check then shows it was dropped rather than appended.
        long settled = System.currentTimeMillis() + 500;
        StandInHost.idleUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(weapons, names(addOns));
    }

    @Test
    public void moreTabRowsOpenTheGuideAndBuyUnpaid() {
        MainActivity activity = startMain();
        // The More tab shows the price, so it must be in before that tab is built.
        waitFor(() -> StandInHost.PRICE.equals(MainActivity.mPrice));
        selectTab(activity, 3);
        ListView rows = activity.findViewById(R.id.more_list);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("How to Install", ((TextView) rows.getChildAt(0).findViewById(R.id.menu_title)).getText().toString());
        assertEquals("Unlock All", ((TextView) rows.getChildAt(1).findViewById(R.id.menu_title)).getText().toString());
        assertEquals(StandInHost.PRICE, ((TextView) rows.getChildAt(1).findViewById(R.id.unread_count)).getText().toString());

        // The first row opens the install guide.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(InstallGuide.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The second row starts a purchase; billing answers unpaid, so an error is logged and
        // neither the static flag nor the stored flag turns true.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        waitFor(() -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(log -> log.msg.startsWith("Error purchasing")));
        assertFalse(MainActivity.isPurchased);
        assertFalse(prefs(activity).getBoolean(MPCE.PRODUCT_ID, false));
    }
}

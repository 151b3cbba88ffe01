package com.obvalix.android;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.android.vending.billing.StandInBillingService;
import com.obvalix.android.util.ApiClient;
import com.obvalix.standin.StandInHost;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Each test starts from a fresh host: the stand-in server, the billing stand-in, and none of the
 * static state of an earlier test (the database helper, the purchase flag, FileProvider's roots).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    StandInBillingService billing;

    @Before
    public void prepareHost() throws Exception {
        billing = StandInHost.prepare();
        DataBaseHelper helper = ReflectionHelpers.getStaticField(DataBaseHelper.class, "myDbHelper");
        if (helper != null) {
            helper.close();
            ReflectionHelpers.setStaticField(DataBaseHelper.class, "myDbHelper", null);
        }
        // FileProvider keeps the roots of the first test's folders
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        MainActivity.isPurchased = false;
        // a test may have pointed the app's API client elsewhere
        ReflectionHelpers.setStaticField(ApiClient.class, "apiService", null);
    }

    static void waitFor(BooleanSupplier condition) {
        assertTrue("timed out", StandInHost.idleUntil(condition));
    }

    /** MainActivity as the launcher starts it, once the Free tab has rows and billing answered. */
    static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> names(list(activity, 0)).size() > 0 && activity.readyToPurchase && activity.adapter != null);
        return activity;
    }

    static void selectTab(MainActivity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        StandInHost.idleUntil(() -> ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem() == position);
    }

    static Fragment fragment(MainActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.pager);
        return ((MainActivity.ViewPagerAdapter) pager.getAdapter()).getRegisteredFragment(tab);
    }

    static RecyclerView list(MainActivity activity, int tab) {
        return fragment(activity, tab).getView().findViewById(R.id.map_listview);
    }

    /** The names of the rows a list shows. */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            names.add(adapter instanceof AddOnDataAdapter ? ((AddOnDataAdapter) adapter).getItem(i).getName()
                    : ((ItemDataAdapter) adapter).getItem(i).getName());
        }
        return names;
    }
}

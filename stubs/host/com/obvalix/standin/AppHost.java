/*
 * The start: on a phone Android starts the app; here Robolectric is its host. This starts the
 * stand-in server, launches MainActivity (the manifest's launcher) and prints what the first screen
 * shows. Run it with the README's start command.
 */
package com.obvalix.standin;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.obvalix.android.MainActivity;
import com.obvalix.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        StandInHost.prepare();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rows = activity.findViewById(R.id.pager).findViewById(R.id.map_listview);
        StandInHost.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);

        StringBuilder screen = new StringBuilder("\n=== ").append(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle()).append(" ===\n");
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            screen.append(i == tabs.getSelectedTabPosition() ? "[" : " ").append(tabs.getTabAt(i).getText())
                    .append(i == tabs.getSelectedTabPosition() ? "]" : " ");
        }
        screen.append('\n');
        for (int i = 0; i < rows.getChildCount(); i++) {
            screen.append(" - ").append(((TextView) rows.getChildAt(i).findViewById(R.id.map_title)).getText())
                    .append(": ").append(((TextView) rows.getChildAt(i).findViewById(R.id.map_desc)).getText()).append('\n');
        }
        System.out.println(screen);
    }
}

/*
 * Shows an eight-page swipeable guide to installing a downloaded map, with one image and one text
 * step per page and a dot indicator tied to the pager. onCreate fills two parallel arrays,
 * drawables and step texts, indexed by page. HelpViewPagerAdapter turns position n into an
 * InstalllGuideFragment built from element n of both arrays. The download link from the launching
 * intent's "file1" extra goes only to the second page, the step about downloading the map file.
 * The options menu adds a video button that opens a YouTube player, and the toolbar Up button
 * calls finish().
 */
package com.obvalix.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.obvalix.android.util.CirclePageIndicator;

/**
 * Step-by-step screen explaining how to install a map.
 */
public class InstallGuide extends AppCompatActivity {
    CirclePageIndicator mIndicator;
    HelpViewPagerAdapter mHelpViewPagerAdapter;
    /**
     * Starts at 1 but is set in onCreate to the image array length, 8, before the adapter first
     * asks for its count.
     */
    private int PAGE_COUNT =1;
    ViewPager pager;
    int[] imageResourseArray;
    String[] stringResourseArray;
    /**
     * Stays empty when the intent has no extras, and becomes null when extras exist without a
     * "file1" entry. In both cases the page gets no download button, because the fragment tests
     * the link with TextUtils.isEmpty.
     */
    String link = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_tour_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Show the Up button in the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("How to Install");
        Bundle b = getIntent().getExtras();
        if (b!=null) {
            link = b.getString("file1");
        }

        // Index n of this array and of stringResourseArray together form page n. Both arrays must
        // keep the same length, because PAGE_COUNT comes from this one and getItem reads both at
        // the same position.
        imageResourseArray = new int[8];

        imageResourseArray[0] = R.drawable.install_1;
        imageResourseArray[1] = R.drawable.install_2;
        imageResourseArray[2] = R.drawable.install_3;
        imageResourseArray[3] = R.drawable.install_4;
        imageResourseArray[4] = R.drawable.install_5;
        imageResourseArray[5] = R.drawable.install_6;
        imageResourseArray[6] = R.drawable.install_7;
        imageResourseArray[7] = R.drawable.install_8;

        stringResourseArray = new String[8];

        stringResourseArray[0] = " Download a file manager app. In order to install maps directly from your " +
                "Android phone or tablet, you'll need a file manager app. This will allow you to extract the " +
                "downloaded map file and place it in the correct location so that Minecraft can read it.\n\n" +
                "    Two of the most popular apps for installing maps are AndroZip and ES File Explorer.\n\n";

        stringResourseArray[1] = "\n" +
                "Download a Pocket Edition map file using your device's browser. The ZIP file will be downloaded " +
                "to the \"Downloads\" folder on your device.\n\n" +
                "    Make sure that the map you are downloading has been made for Pocket Edition\n\n";

        stringResourseArray[2] = "Open your file manager app. You will see a list of folder on your Android device.";
        stringResourseArray[3] = "Open the Downloads folder.";
        stringResourseArray[4] = "Tap your downloaded map file.";
        stringResourseArray[5] = "Select \"Extract to\" from the list of options.";
        stringResourseArray[6] = "Select .games \u2192 com.mojang \u2192 minecraftWorlds as the location to extract " +
                "the file. This will copy the Minecraft map data into your game. ";
        stringResourseArray[7] = "Start your game. You will be able to select your new map from the Worlds list. " +
                "You can select it to begin playing it just like any other saved game.";

        getResources().getString(R.string.app_name);

        PAGE_COUNT = imageResourseArray.length;
        mIndicator = findViewById(R.id.indicator);

        pager = findViewById(R.id.pager_help);

        mHelpViewPagerAdapter = new HelpViewPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(mHelpViewPagerAdapter);
        // With eight pages, a limit of 7 keeps every page within reach of any position. Once
        // created, pages are kept while swiping instead of being destroyed and rebuilt.
        pager.setOffscreenPageLimit(7);

        // Bound after the adapter is set, so the indicator links to a pager that already has its
        // adapter.
        mIndicator.setViewPager(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.install, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Any failure to start the player, such as no app to handle the intent, is logged and
        // leaves the guide open.
        if (id == R.id.menu_video) {
            try {
                Intent intent = YouTubeStandalonePlayer.createVideoIntent(
                        this, "YOUR_YOUTUBE_API_KEY", "6aHOwYgi9T4");
                startActivity(intent);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else if (id == android.R.id.home){
            finish();
        }

        // Every branch falls through to the superclass, so the return value is whatever
        // AppCompatActivity reports, even for items handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * FragmentStatePagerAdapter may drop page fragments and later ask for them again. For that
     * reason getItem builds a new fragment from the arrays on each call instead of reusing
     * instances.
     */
    public class HelpViewPagerAdapter extends FragmentStatePagerAdapter {

        public HelpViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Fallback page built first and kept only for a position outside 0–7, which a count of
            // 8 never asks for.
            InstalllGuideFragment mInstalllGuideFragment = InstalllGuideFragment.newInstance(
                    imageResourseArray[0],
                    getResources().getString(R.string.app_name), "");
            switch (position) {
                case 0:
                    mInstalllGuideFragment =
                            InstalllGuideFragment.newInstance(imageResourseArray[0],
                                    stringResourseArray[0], "");
                    break;
                // Only this page receives the link, so only this page shows a download button in
                // place of its screenshot.
                case 1:
                    mInstalllGuideFragment =
                            InstalllGuideFragment.newInstance(imageResourseArray[1],
                                    stringResourseArray[1], link);
                    break;
                case 2:
                    mInstalllGuideFragment =
                            InstalllGuideFragment.newInstance(imageResourseArray[2],
                                    stringResourseArray[2],"");
                    break;
                case 3:
                    mInstalllGuideFragment =
                            InstalllGuideFragment.newInstance(imageResourseArray[3],
                                    stringResourseArray[3],"");
                    break;
                case 4:
                    mInstalllGuideFragment =
                            InstalllGuideFragment.newInstance(imageResourseArray[4],
                                    stringResourseArray[4],"");
                    break;
                case 5:
                    mInstalllGuideFragment =
                            InstalllGuideFragment.newInstance(imageResourseArray[5],
                                    stringResourseArray[5],"");
                    break;
                case 6:
                    mInstalllGuideFragment =
                            InstalllGuideFragment.newInstance(imageResourseArray[6],
                                    stringResourseArray[6],"");
                    break;
                case 7:
                    mInstalllGuideFragment =
                            InstalllGuideFragment.newInstance(imageResourseArray[7],
                                    stringResourseArray[7], "");
                    break;
                default:
                    break;
            }

            return mInstalllGuideFragment;
        }

        @Override
        public int getCount() {

            // Set from the array length in onCreate, so it is 8 once the pager is attached.
            return PAGE_COUNT;
        }
    }

}

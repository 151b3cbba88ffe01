/*
 * Runs InstallGuide under Robolectric, with and without a download link in its intent. The helpers
 * open the screen, get a page's view through the pager adapter, and read which indicator dot is
 * drawn filled by replaying the indicator onto a recording canvas.
 */
package com.obvalix.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeStandalonePlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCanvas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class InstallGuideTest extends AppTest {

    /**
     * A null link leaves the intent without the "file1" extra, which is the no-link case.
     */
    private static InstallGuide open(String link) {
        Intent intent = new Intent();
        if (link != null) {
            intent.putExtra("file1", link);
        }
        InstallGuide guide = Robolectric.buildActivity(InstallGuide.class, intent).setup().get();
        // Runs the work posted to the main looper during setup, so the pager and its pages exist
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return guide;
    }

    private static View page(InstallGuide guide, int position) {
        ViewPager pager = guide.findViewById(R.id.pager_help);
        // instantiateItem gives the page's fragment, creating it if needed, so any of the eight
        // pages can be read without scrolling to it.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /**
     * Draws the indicator onto a canvas backed by a bitmap of the indicator's size and reads the
     * circles the shadow canvas recorded; there must be exactly eight, at most one drawn with
     * FILL, and its index is returned, or -1 if none is filled.
     */
    private static int filledCircle(InstallGuide guide) {
        View indicator = guide.findViewById(R.id.indicator);
        Canvas canvas = new Canvas(Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888));
        indicator.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        assertEquals(8, drawn.getCirclePaintHistoryCount());
        int filled = -1;
        for (int i = 0; i < 8; i++) {
            if (drawn.getDrawnCircle(i).paint.getStyle() == Paint.Style.FILL) {
                // A second filled dot fails here, so the result names the only current page.
                assertEquals(-1, filled);
                filled = i;
            }
        }
        return filled;
    }

    @Test
    public void eightPagesIndicatorDownloadAndVideo() {
        String link = "http://example.invalid/files/castle_quest.mcworld";
        InstallGuide guide = open(link);
        ViewPager pager = guide.findViewById(R.id.pager_help);
        PagerAdapter adapter = pager.getAdapter();
        assertEquals(8, adapter.getCount());
        assertEquals("Open the Downloads folder.", ((TextView) page(guide, 3).findViewById(R.id.page_title)).getText().toString());

        // The indicator follows the pager: page 0 first, then 3 after setCurrentItem(3).
        assertEquals(0, filledCircle(guide));
        pager.setCurrentItem(3);
        assertEquals(3, filledCircle(guide));

        for (int i = 0; i < 8; i++) {
            // Only page 1 shows the download button when a link was given.
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, page(guide, i).findViewById(R.id.download_button).getVisibility());
        }
        // The button opens a view intent whose data is the link passed in as "file1".
        page(guide, 1).findViewById(R.id.download_button).performClick();
        Intent browser = shadowOf(guide).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(link), browser.getData());

        // The video menu item starts the player with a fixed video id extra.
        shadowOf(guide).clickMenuItem(R.id.menu_video);
        Intent video = shadowOf(guide).getNextStartedActivity();
        assertEquals("6aHOwYgi9T4", video.getStringExtra(YouTubeStandalonePlayer.EXTRA_VIDEO_ID));
    }

    @Test
    public void noLinkNoDownloadButton() {
        InstallGuide guide = open(null);
        // Without a link, page 1 hides the button and shows the screenshot in its place.
        assertEquals(View.GONE, page(guide, 1).findViewById(R.id.download_button).getVisibility());
        assertEquals(View.VISIBLE, page(guide, 1).findViewById(R.id.imageview_screenshot).getVisibility());
    }
}

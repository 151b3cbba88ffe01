/*
 * Opens MapDetailActivity from the main lists and from built intents, checking the screen's texts,
 * the favourite toggle against the database, downloads into the app's external Pictures folder,
 * the lock that sends unpaid users to the shop, and the shop screen itself. openRow clicks a row
 * and builds the detail activity from the intent it started, so extras pass as in the app. A
 * finished download is seen through the toast shown when no app opens the file. A local socket
 * server that cuts a response short checks that a failed download leaves no file behind.
 */
package com.obvalix.android;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapDetailActivityTest extends AppTest {

    /**
     * Shown once a file has been downloaded and no app can open it, so tests wait for it as the
     * sign a download ended.
     */
    private static final String NO_HANDLER = "No handler for this type of file.";

    /** Clicks the row of that name on a tab and opens the detail screen it starts. */
    private static MapDetailActivity openRow(MainActivity activity, int tab, String name) {
        // The Free tab is shown at start, so only other tabs are selected.
        if (tab != 0) {
            selectTab(activity, tab);
        }
        RecyclerView list = list(activity, tab);
        waitFor(() -> names(list).contains(name));
        int position = names(list).indexOf(name);
        // The row must be laid out before its view can be clicked, hence the scroll and the wait
        // for its view.
        list.scrollToPosition(position);
        waitFor(() -> list.getLayoutManager().findViewByPosition(position) != null);
        list.getLayoutManager().findViewByPosition(position).findViewById(R.id.map_list_layout).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MapDetailActivity.class, intent).setup().get();
    }

    private static String text(MapDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private static int favoriteRows(String itemId) {
        // Counts rows of the Favorite table for that item id in the app's shared database.
        Cursor c = DataBaseHelper.getObject().query("Favorite", null, "item_id=?", new String[]{itemId}, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    private static File downloaded(MapDetailActivity detail, String name) {
        // Downloads land in the app's external Pictures folder under the file's own name.
        return new File(detail.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
    }

    @Test
    public void rowClickOpensDetailWithPacksForTwoFileAddOn() {
        MainActivity activity = startMain();
        MapDetailActivity map = openRow(activity, 0, "Castle Quest");
        assertEquals("Castle Quest", text(map, R.id.text_title));
        assertEquals("A walled castle with a dungeon below and a quest to find the crown.", text(map, R.id.text_desc));
        assertEquals(View.GONE, map.findViewById(R.id.btn_install2).getVisibility());
        // Opening a row counts one list click.
        assertEquals(1, activity.getSharedPreferences(MainActivity.MY_PREFS_NAME, 0).getInt(MainActivity.CLICK_TYPE_LIST, 0));

        // A two-file add-on shows both buttons, Resource Pack first.
        MapDetailActivity addOn = openRow(activity, 2, "Dragon Mobs");
        assertEquals("Resource Pack", text(addOn, R.id.btn_install));
        assertEquals("Behaviour Pack", text(addOn, R.id.btn_install2));
        assertEquals(View.VISIBLE, addOn.findViewById(R.id.btn_install2).getVisibility());
        assertTrue(addOn.image1.endsWith("images/mobs.png"));

        // A one-file add-on puts Behaviour Pack on the first button and hides the second.
        MapDetailActivity oneFile = openRow(activity, 2, "Laser Swords");
        assertEquals("Behaviour Pack", text(oneFile, R.id.btn_install));
        assertEquals(View.GONE, oneFile.findViewById(R.id.btn_install2).getVisibility());
    }

    @Test
    public void heartAddsAndRemovesFavoriteAndFavoritesScreenReloads() {
        MainActivity activity = startMain();
        MapDetailActivity detail = openRow(activity, 0, "Castle Quest");
        View heart = detail.findViewById(R.id.favourite_image);
        heart.performClick();
        // Each tap toggles the favourite: 1, 0, then 1 row, never two rows for the same item.
        assertEquals(1, favoriteRows("101"));
        heart.performClick();
        assertEquals(0, favoriteRows("101"));
        heart.performClick();
        assertEquals(1, favoriteRows("101"));

        shadowOf(activity).clickMenuItem(R.id.menu_favorite);
        Intent favorites = shadowOf(activity).getNextStartedActivity();
        assertEquals(FavoriteActivity.class.getName(), favorites.getComponent().getClassName());
        ActivityController<FavoriteActivity> screen = Robolectric.buildActivity(FavoriteActivity.class, favorites).setup();
        RecyclerView list = screen.get().findViewById(R.id.map_listview);
        waitFor(() -> names(list).equals(Arrays.asList("Castle Quest")));

        // Paused while another item is favourited; resuming reloads the list with both.
        screen.pause();
        openRow(activity, 0, "Laser Swords").findViewById(R.id.favourite_image).performClick();
        screen.resume();
        waitFor(() -> names(list).equals(Arrays.asList("Castle Quest", "Laser Swords")));

        FavoriteFragment fragment = (FavoriteFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.favorite_container);
        // A submitted search filters the favourites, an empty one restores both rows, and reload
        // keeps the same two.
        fragment.doSearch("laser", true);
        waitFor(() -> names(list).equals(Arrays.asList("Laser Swords")));
        fragment.doSearch("", false);
        assertEquals(Arrays.asList("Castle Quest", "Laser Swords"), names(list));
        fragment.reloadLivePosts();
        waitFor(() -> names(list).equals(Arrays.asList("Castle Quest", "Laser Swords")));
    }

    /**
     * A server on this machine that answers one request with the first bytes of a longer file, then
     * drops the connection once the app has begun to write them to target; returns its URL.
     */
    private static String droppingServer(File target) throws IOException {
        // Port 0 picks a free port; backlog 1 and loopback only, since the server serves a single
        // request.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            // Closing both sockets in the try ends the server after one client.
            try (ServerSocket listening = server; Socket client = listening.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // Reads the request's lines up to the blank line that ends its headers.
                while (!request.readLine().isEmpty()) {
                    // the request's headers
                }
                // Promises 4096 bytes of body but sends only seven, so the download cannot
                // complete.
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\n\r\npartial".getBytes());
                client.getOutputStream().flush();
                // Waits up to 500 × 10 ms, five seconds, for the app to create the target file
                // before cutting the connection.
                for (int i = 0; i < 500 && !target.exists(); i++) {
                    Thread.sleep(10);
                }
                // A linger time of 0 makes close reset the connection, so the client sees an error
                // mid-body, not a clean end.
                client.setSoLinger(true, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Daemon, so a thread still waiting cannot keep the test JVM alive.
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    @Test
    public void droppedDownloadLeavesNoPartToTakeForTheWholeFile() throws IOException {
        File cut = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "cut.mcworld");
        // A free item of type NEW whose first file comes from the dropping server.
        Intent freeItem = new Intent(RuntimeEnvironment.getApplication(), MapDetailActivity.class)
                .putExtra("FILE1", droppingServer(cut) + "cut.mcworld").putExtra("SERIAL", "0").putExtra("TYPE", "NEW");
        MapDetailActivity detail = Robolectric.buildActivity(MapDetailActivity.class, freeItem).setup().get();
        detail.findViewById(R.id.btn_install).performClick();
        // The progress dialog closes whether the download succeeds or fails; the cut file must
        // then be gone.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(cut.exists());

        File cutPack = downloaded(detail, "cut.mcpack");
        // The same cut through downloadFile, whose log line ends with the result, here false.
        detail.downloadFile(droppingServer(cutPack) + "cut.mcpack");
        waitFor(() -> ShadowLog.getLogsForTag("MapDetailActivity").stream().anyMatch(log -> log.msg.endsWith("success? false")));
        assertFalse(cutPack.exists());
    }

    @Test
    public void freeItemDownloadsAndIsOffered() {
        MainActivity activity = startMain();
        MapDetailActivity detail = openRow(activity, 0, "Castle Quest");
        detail.findViewById(R.id.btn_install).performClick();
        waitFor(() -> NO_HANDLER.equals(ShadowToast.getTextOfLatestToast()));
        File file = downloaded(detail, "castle_quest.mcworld");
        assertTrue(file.isFile());
        // The download is whole: its length equals the server's copy of the file.
        assertEquals(file.length(), new File("stubs/server/data/files/castle_quest.mcworld").length());
        // With no app to open the file, nothing is started.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void lockedItemOpensShopUntilPurchased() {
        MainActivity activity = startMain();
        MapDetailActivity locked = openRow(activity, 1, "Frozen Island");
        // A locked map opens the shop and downloads nothing.
        locked.findViewById(R.id.btn_install).performClick();
        assertEquals(ShopActivity.class.getName(), shadowOf(locked).getNextStartedActivity().getComponent().getClassName());
        assertFalse(downloaded(locked, "frozen_island.mcworld").exists());

        // Owning the product and querying the inventory again turns the flag on without
        // restarting.
        billing.own(MPCE.PRODUCT_ID);
        activity.checkForInventory();
        waitFor(() -> MainActivity.isPurchased);
        MapDetailActivity unlocked = openRow(activity, 2, "Dragon Mobs");
        // The second button of a two-file add-on downloads its behaviour pack.
        unlocked.findViewById(R.id.btn_install2).performClick();
        waitFor(() -> NO_HANDLER.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(downloaded(unlocked, "dragon_mobs_bp.mcpack").isFile());
        assertNull(shadowOf(unlocked).getNextStartedActivity());
    }

    @Test
    public void downloadFileThroughApiClientWritesAndOffers() {
        MainActivity activity = startMain();
        MapDetailActivity detail = openRow(activity, 0, "Castle Quest");
        // A file under the API's base URL goes through ApiClient and is written whole.
        detail.downloadFile(detail.getString(R.string.api_base_url) + "files/pirate_cove.mcworld");
        waitFor(() -> NO_HANDLER.equals(ShadowToast.getTextOfLatestToast()));
        File file = downloaded(detail, "pirate_cove.mcworld");
        assertEquals(new File("stubs/server/data/files/pirate_cove.mcworld").length(), file.length());
    }

    @Test
    public void shopBuysThroughStoreWhichAnswersUnpaid() {
        startMain();
        // The shop shows MainActivity's price, so the price must be in first.
        waitFor(() -> !MainActivity.mPrice.isEmpty());
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        assertEquals(MainActivity.mPrice, ((TextView) shop.findViewById(R.id.shop_price)).getText().toString());
        Button buy = shop.findViewById(R.id.shop_buy);
        // Buy is enabled only once billing is ready; billing then answers User Canceled and
        // nothing is saved.
        waitFor(buy::isEnabled);
        buy.performClick();
        assertEquals("Unable to buy item (response: 1:User Canceled)",
                ((TextView) shop.findViewById(R.id.shop_result)).getText().toString());
        assertFalse(MainActivity.isPurchased);
        assertFalse(shop.getSharedPreferences(MainActivity.MY_PREFS_NAME, 0).getBoolean(MPCE.PRODUCT_ID, false));
    }

    @Test
    public void withoutBillingServiceShopCannotBuy() {
        // Binding finds no service, so the shop reports billing unavailable and leaves Buy
        // disabled.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(null, null);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        TextView result = shop.findViewById(R.id.shop_result);
        waitFor(() -> result.length() > 0);
        assertEquals("Billing service unavailable on device. (response: 3:Billing Unavailable)", result.getText().toString());
        assertFalse(shop.findViewById(R.id.shop_buy).isEnabled());
    }
}

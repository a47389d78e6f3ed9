/*
 * Tests the home screen NMasterActivity with preferences seeded as a successful login would leave
 * them. setUp starts the server, writes the expiry, username and video host, and builds a fully
 * set-up home screen, which begins filling the movie and series rows and loading packages and the
 * channel list into LocalStore. Loads finish off the main thread, so tests poll with waitFor.
 * Dialogs are confirmed through ShadowAlertDialog, and the main looper is then idled. The refresh,
 * reset and server-down tests rely on the PACKAGES and CHANNELS entries that the activity,
 * ApiClient and this test all share through LocalStore.
 */
package com.s9h.nasa4kplus.ui.activity;

import static com.s9h.nasa4kplus.ui.activity.TestSupport.texts;
import static com.s9h.nasa4kplus.ui.activity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nasa4kplus.iptv.AppSettings;
import com.nasa4kplus.iptv.R;
import com.s9h.nasa4kplus.data.ApiClient;
import com.s9h.nasa4kplus.data.LocalStore;
import com.s9h.nasa4kplus.data.model.Package;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home screen, started as a login would leave it (the stand-in refuses every login itself). */
@RunWith(RobolectricTestRunner.class)
public class NMasterActivityTest {

    private SharedPreferences prefs;
    private LocalStore store;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        prefs = AppSettings.getPrefs(RuntimeEnvironment.getApplication());
        // These values are shown both by the home screen and by SettingsActivity. They are written
        // before the activity is built so that setup reads them.
        prefs.edit().putString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", "2027-06-30").putString("SP_VAR_ACTIVATION_USERNAME", "1001")
                .putString("SP_VAR_VIDEO_HOST", "http://video.example").apply();
        store = new LocalStore(RuntimeEnvironment.getApplication());
        // setup() runs the whole lifecycle, which starts the loads that later tests wait for.
        home = Robolectric.buildActivity(NMasterActivity.class).setup().get();
    }

    private void click(int id) {
        home.findViewById(id).performClick();
    }

    /**
     * Clicks the positive button of the most recent dialog. It then idles the main looper so work
     * posted by the handler has run before the caller asserts. It throws if no dialog has been
     * shown.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Removes and returns the class name of the next started intent, or null when none was
     * recorded.
     */
    private String nextStarted() {
        Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * CHANNELS becomes non-null once the channel list is saved. Tests that clear or wipe the store
     * wait for this first, so that an initial load still running cannot refill the store after
     * they act.
     */
    private void waitForChannels() throws InterruptedException {
        waitFor(() -> store.load(LocalStore.CHANNELS) != null);
    }

    @Test
    public void startShowsExpiryAndFillsTheRows() throws Exception {
        assertEquals("2027-06-30", ((TextView) home.findViewById(R.id.txt_expire_date)).getText().toString());
        RecyclerView latestMovies = home.findViewById(R.id.rv_latest_movies);
        RecyclerView mostWatchedSeries = home.findViewById(R.id.rv_most_watched_series);
        waitFor(() -> latestMovies.getAdapter().getItemCount() > 0 && mostWatchedSeries.getAdapter().getItemCount() > 0);

        // The latest and most-watched rows hold the same titles in different orders. This checks
        // that each row keeps its own server ordering.
        assertEquals(Arrays.asList("Old Letters", "Title Match", "Night Chase", "Cairo Nights", "Desert Storm", "Silent River", "Home Again"),
                texts(latestMovies, R.id.title));
        assertEquals(Arrays.asList("Bab Al Hara", "Roommates", "Office Days", "The Farm", "Ring Kings"),
                texts(home.findViewById(R.id.rv_latest_series), R.id.title));
        assertEquals(Arrays.asList("Night Chase", "Title Match", "Desert Storm", "Cairo Nights", "Old Letters", "Silent River", "Home Again"),
                texts(home.findViewById(R.id.rv_most_watched_movies), R.id.title));
        assertEquals(Arrays.asList("Bab Al Hara", "The Farm", "Office Days", "Roommates", "Ring Kings"), texts(mostWatchedSeries, R.id.title));
    }

    @Test
    public void rowItemsOpenTheirDetails() throws Exception {
        RecyclerView latestMovies = home.findViewById(R.id.rv_latest_movies);
        RecyclerView latestSeries = home.findViewById(R.id.rv_latest_series);
        waitFor(() -> latestMovies.getAdapter().getItemCount() > 0 && latestSeries.getAdapter().getItemCount() > 0);

        TestSupport.items(latestMovies).get(0).performClick();
        Intent movie = shadowOf(home).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals(204, movie.getIntExtra("MOVIE_ID", 0));

        TestSupport.items(latestSeries).get(0).performClick();
        Intent series = shadowOf(home).getNextStartedActivity();
        assertEquals(SeriesDetailsActivity.class.getName(), series.getComponent().getClassName());
        assertEquals(304, series.getIntExtra("SERIES_ID", 0));
    }

    @Test
    public void liveTileWaitsThenOpensThePlayer() throws Exception {
        // Stopping at create() leaves the channel list unloaded. The live tile must then give the
        // please-wait toast and start nothing.
        ActivityController<NMasterActivity> controller = Robolectric.buildActivity(NMasterActivity.class).create();
        home = controller.get();
        click(R.id.main_menu_item_live);
        assertEquals("Please wait, the app is downloading the channels list.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        controller.start().resume().visible();
        Intent[] player = new Intent[1];
        // The click is repeated inside the poll because any single click either toasts or starts
        // the player, depending on whether the list has arrived yet.
        waitFor(() -> {
            click(R.id.main_menu_item_live);
            return (player[0] = shadowOf(home).getNextStartedActivity()) != null;
        });
        assertEquals(PlayerActivity.class.getName(), player[0].getComponent().getClassName());
        assertEquals(1, player[0].getIntExtra("ACTIVITY_MODE", 0));
    }

    @Test
    public void serverDownFailsTheLoadAndTheRefreshUntilItIsBack() throws Exception {
        // Waits for the first load, then stops the server and clears both caches, so a new home
        // screen has to download again and fail.
        waitForChannels();
        TestSupport.stopServer();
        store.clearPackages();
        store.clearChannels();
        try {
            home = Robolectric.buildActivity(NMasterActivity.class).setup().get();
            // Each live click while the list is missing must report the failure and try again. The
            // poll keeps clicking until that toast appears.
            waitFor(() -> {
                click(R.id.main_menu_item_live);
                return "The app failed to download the channels list, trying again...".equals(ShadowToast.getTextOfLatestToast());
            });
            click(R.id.nav_bar_item_refresh);
            confirm();
            waitFor(() -> home.getString(R.string.txt_packages_updated_failed).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The server is restarted in finally so later tests find it running even if an
            // assertion fails. After the restart the tile is clicked until the player starts,
            // which shows that the retry recovers.
            TestSupport.startServer();
        }
        waitFor(() -> {
            click(R.id.main_menu_item_live);
            return PlayerActivity.class.getName().equals(nextStarted());
        });
    }

    @Test
    public void refreshClearsTheCachesAndFetchesPackages() throws Exception {
        waitForChannels();
        // PACKAGES is set to an empty array, so finding "Action Movies" later proves a fresh fetch
        // replaced it.
        store.save(LocalStore.PACKAGES, "[]");
        click(R.id.nav_bar_item_refresh);
        confirm();
        // The channel cache must already be empty right after confirming, before the package fetch
        // reports back.
        assertNull(store.load(LocalStore.CHANNELS));
        waitFor(() -> home.getString(R.string.txt_packages_updated_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(store.load(LocalStore.PACKAGES).contains("Action Movies"));
    }

    @Test
    public void resetWipesEverythingAndOpensTheLogin() throws Exception {
        waitForChannels();
        click(R.id.nav_bar_item_reset);
        confirm();
        // Reset must empty every preference and both caches, open LoginActivity and finish the
        // home screen.
        assertTrue(prefs.getAll().isEmpty());
        assertNull(store.load(LocalStore.PACKAGES));
        assertNull(store.load(LocalStore.CHANNELS));
        assertEquals(LoginActivity.class.getName(), nextStarted());
        assertTrue(home.isFinishing());
    }

    @Test
    public void navBarRestartsOpensSettingsAndExits() {
        click(R.id.nav_bar_item_settings);
        assertEquals(SettingsActivity.class.getName(), nextStarted());
        // Only the intent is recorded, so SettingsActivity is built separately. Its description
        // must join the three preferences seeded in setUp, one per line.
        String settings = ((TextView) Robolectric.buildActivity(SettingsActivity.class).setup().get()
                .findViewById(R.id.txt_description)).getText().toString();
        assertEquals("Username: 1001\nExpires on: 2027-06-30\nVideo host: http://video.example", settings);

        click(R.id.nav_bar_item_exit);
        confirm();
        assertTrue(home.isFinishing());

        // Restart needs no confirmation and must start SplashActivity with IS_RESTARTED set.
        click(R.id.nav_bar_item_restart);
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("IS_RESTARTED", false));
    }

    @Test
    public void youtubeTileOpensTheAppElseTheSite() {
        // With no YouTube app registered, the tile must fall back to an ACTION_VIEW intent for the
        // site.
        click(R.id.main_menu_item_youtube);
        Intent site = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.youtube.com/", site.getDataString());

        // Registering a launcher activity for that package in the shadow package manager makes the
        // tile start that activity instead.
        ComponentName youtube = new ComponentName("com.google.android.youtube", "com.google.android.youtube.HomeActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(youtube);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(youtube, launcher);
        click(R.id.main_menu_item_youtube);
        assertEquals(youtube.getClassName(), nextStarted());
    }

    @Test
    public void storedPackagesServeUnlessRefreshIsAsked() throws Exception {
        List<String> names = new ArrayList<>();
        ApiClient.PackagesListener listener = new ApiClient.PackagesListener() {
            @Override
            public void onSuccess(List<Package> packages) {
                names.clear();
                for (Package p : packages) names.add(p.name);
            }

            @Override
            public void onError(Exception error) {
                names.add("error: " + error);
            }
        };
        // One stored package. With refresh false, the listener must be called before fetchPackages
        // returns, since the assertion that follows does not wait.
        store.save(LocalStore.PACKAGES, "[{\"id\":5,\"name\":\"Stored\",\"type\":2}]");
        ApiClient.getInstance().fetchPackages(listener, false);
        assertEquals(Arrays.asList("Stored"), names);

        // With refresh true, a network fetch delivers asynchronously. onSuccess clears the list
        // before filling it, so more than one name means the fetch has landed. The later call
        // without refresh then returns the nine fetched packages synchronously, which shows the
        // fetch also saved them to the store.
        ApiClient.getInstance().fetchPackages(listener, true);
        waitFor(() -> names.size() > 1);
        assertEquals("Live TV", names.get(0));
        names.clear();
        ApiClient.getInstance().fetchPackages(listener, false);
        assertEquals(9, names.size());
    }

    @Test
    public void focusedTilesAreRaised() {
        // The focus listener is called directly. Both a nav-bar tile and a main-menu tile must
        // scale to 1.2 and rise to z 100.
        for (int id : new int[]{R.id.nav_bar_item_refresh, R.id.main_menu_item_live}) {
            View tile = home.findViewById(id);
            tile.getOnFocusChangeListener().onFocusChange(tile, true);
            assertEquals(1.2f, tile.getScaleX(), 0.001f);
            assertEquals(100f, tile.getZ(), 0.001f);
        }
    }
}

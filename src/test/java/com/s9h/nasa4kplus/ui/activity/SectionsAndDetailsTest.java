/*
 * Robolectric tests that click a home-screen tile, build LiveActivity from the intent that click
 * started, and then follow the grid through packages, a package's titles and the details screen
 * each title opens. The grid fills from HTTP answers on other threads, so every check first polls
 * with waitFor or waitForTiles. The details test builds each screen straight from an id extra and
 * checks its filled text views, or the error dialog for an id the server does not know.
 */
package com.s9h.nasa4kplus.ui.activity;

import static com.s9h.nasa4kplus.ui.activity.TestSupport.texts;
import static com.s9h.nasa4kplus.ui.activity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nasa4kplus.iptv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The home screen's section tiles (LiveActivity) and the movie and series details. */
@RunWith(RobolectricTestRunner.class)
public class SectionsAndDetailsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, but startServer returns at once when port 18089 already accepts
        // connections, so only the first test in a run launches the process.
        TestSupport.startServer();
    }

    /**
     * setup() takes NMasterActivity through create, start and resume so its tiles exist and can be
     * clicked; the intent the click started is what the section screen is then built from.
     */
    private static Intent clickTile(int tileId) {
        Activity home = Robolectric.buildActivity(NMasterActivity.class).setup().get();
        home.findViewById(tileId).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Waits on the first tile's name, not only on a non-zero count, so a list still showing from
     * before (for example the packages while a package's titles load) does not end the wait early.
     */
    private static List<String> waitForTiles(RecyclerView grid, String first) throws InterruptedException {
        waitFor(() -> grid.getAdapter().getItemCount() > 0 && texts(grid, R.id.txt_item_name).get(0).equals(first));
        return texts(grid, R.id.txt_item_name);
    }

    @Test
    public void moviesTileListsPackagesThenAPackagesTitles() throws Exception {
        Intent section = clickTile(R.id.main_menu_item_movies);
        Activity live = Robolectric.buildActivity(LiveActivity.class, section).setup().get();
        RecyclerView grid = live.findViewById(R.id.rv_channels);
        assertEquals(Arrays.asList("Action Movies", "Drama Movies", "Coming Soon"), waitForTiles(grid, "Action Movies"));

        // The third tile, "Coming Soon", has no titles: the screen shows a toast and the grid must
        // stay on the package list, which the next assert checks.
        TestSupport.items(grid).get(2).performClick();
        waitFor(() -> "This category is empty.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Action Movies", texts(grid, R.id.txt_item_name).get(0));

        // Opening a package swaps the same grid to that package's titles, so the same RecyclerView
        // is read again.
        TestSupport.items(grid).get(0).performClick();
        assertEquals(Arrays.asList("Desert Storm", "Night Chase"), waitForTiles(grid, "Desert Storm"));
        TestSupport.items(grid).get(1).performClick();
        Intent movie = shadowOf(live).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), movie.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing MOVIE_ID fails here as 0 rather than 202.
        assertEquals(202, movie.getIntExtra("MOVIE_ID", 0));

        // Read with no wait: going back to the package list must take effect on the main thread
        // within onBackPressed.
        live.onBackPressed();
        assertEquals(Arrays.asList("Action Movies", "Drama Movies", "Coming Soon"), texts(grid, R.id.txt_item_name));
    }

    @Test
    public void moviesSeriesTileShowsMoviesAndSeriesTogether() throws Exception {
        // This tile's packages mix movies and series; the second title in "Family Night" is a
        // series, so its click opens SeriesDetailsActivity.
        Activity live = Robolectric.buildActivity(LiveActivity.class, clickTile(R.id.main_menu_item_movies_series)).setup().get();
        RecyclerView grid = live.findViewById(R.id.rv_channels);
        assertEquals(Arrays.asList("Family Night"), waitForTiles(grid, "Family Night"));

        TestSupport.items(grid).get(0).performClick();
        assertEquals(Arrays.asList("Home Again", "The Farm"), waitForTiles(grid, "Home Again"));
        TestSupport.items(grid).get(1).performClick();
        Intent series = shadowOf(live).getNextStartedActivity();
        assertEquals(SeriesDetailsActivity.class.getName(), series.getComponent().getClassName());
        assertEquals(303, series.getIntExtra("SERIES_ID", 0));
    }

    /**
     * Builds a details screen from a bare intent holding one int extra, without passing through
     * the home screen.
     */
    private static Activity details(Class<? extends Activity> type, String extra, int id) {
        return Robolectric.buildActivity(type, new Intent().putExtra(extra, id)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowTheTitleAndDescription() throws Exception {
        Activity movie = details(MovieDetailsActivity.class, "MOVIE_ID", 202);
        // The title view starts empty and is filled only once the HTTP answer is handled, so a
        // non-empty title marks the load as done.
        waitFor(() -> text(movie, R.id.title).length() > 0);
        assertEquals("Night Chase", text(movie, R.id.title));
        assertEquals("One night, one city, one chase.", text(movie, R.id.txt_description));

        Activity series = details(SeriesDetailsActivity.class, "SERIES_ID", 303);
        waitFor(() -> text(series, R.id.title).length() > 0);
        assertEquals("The Farm", text(series, R.id.title));
        assertEquals("A year on the farm.", text(series, R.id.txt_description));

        // Id 99 is not known to the server; the screen shows an AlertDialog, and
        // getLatestAlertDialog stays null until one has been shown.
        details(MovieDetailsActivity.class, "MOVIE_ID", 99);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No movie with id 99", shadowOf(error).getMessage().toString());
    }
}

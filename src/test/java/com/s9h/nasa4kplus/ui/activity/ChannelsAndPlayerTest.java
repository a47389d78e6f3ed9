/*
 * Drives ChannelsActivity, NChannelsActivity and PlayerActivity under Robolectric against the HTTP
 * server that TestSupport starts. Results are read back from the on-screen grid, from the intent a
 * screen would start, and from private fields of the VideoView. Grids fill asynchronously, so each
 * test polls with waitFor until rows exist before it asserts anything. The player tests reuse the
 * extras that a grid click produces, so CATEGORY_ID, CHANNEL_ID, CHANNEL_POS and ACTIVITY_MODE
 * form the contract between the list screens and the player. The last test calls the static M3U
 * parser directly, with no activity and no server.
 */
package com.s9h.nasa4kplus.ui.activity;

import static com.s9h.nasa4kplus.ui.activity.TestSupport.HOST;
import static com.s9h.nasa4kplus.ui.activity.TestSupport.texts;
import static com.s9h.nasa4kplus.ui.activity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.nasa4kplus.iptv.AppSettings;
import com.nasa4kplus.iptv.Application;
import com.nasa4kplus.iptv.R;
import com.s9h.nasa4kplus.data.LocalStore;
import com.s9h.nasa4kplus.data.model.Channel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** The channel grids (a category, the most watched, an M3U playlist) and the player. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsAndPlayerTest {

    /**
     * The twelve names the server's playlist must yield, in this order. Both the link test and the
     * host-login test compare the whole grid to this list, so a change in the served data or in
     * the parsing order fails both.
     */
    private static final List<String> PLAYLIST = Arrays.asList("News 24", "Sports One", "Kids Fun", "Movie Max", "Nature HD",
            "Music Hits", "Cooking TV", "Quran Radio", "Jazz FM", "Talk Radio", "Classic FM", "Pop Radio");

    /**
     * Every test builds an activity that fetches during setup, so the server has to be listening
     * first.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Sets the intent's component to the requested class, which changes the caller's intent. It
     * then runs the full lifecycle with setup() so the views exist and any load begun in the
     * lifecycle is under way.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * Polls until the adapter reports at least one row and then returns the grid. The adapter must
     * already be set when this is called, or the lambda throws.
     */
    private static RecyclerView waitForGrid(Activity activity) throws InterruptedException {
        RecyclerView grid = activity.findViewById(R.id.rv_channels);
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        return grid;
    }

    /**
     * Joins the channel-name label and the VideoView's private mUri with a space, giving for
     * example "Talk Radio <HOST>/live/110.ts". Reflection is the only way this test can see which
     * stream the view was given.
     */
    private static String playing(Activity player) {
        return ((TextView) player.findViewById(R.id.txt_channel_name)).getText() + " "
                + ReflectionHelpers.getField((VideoView) player.findViewById(R.id.vid_player), "mUri");
    }

    @Test
    public void radioGridListsItsChannelsAndOpensThePlayer() throws Exception {
        // Category 193 must list exactly these five channels in the server's order.
        Activity radio = start(ChannelsActivity.class, new Intent().putExtra("PARENT_CATEGORY", 193));
        RecyclerView grid = waitForGrid(radio);
        assertEquals(Arrays.asList("Quran Radio", "Jazz FM", "Talk Radio", "Classic FM", "Pop Radio"), texts(grid, R.id.txt_item_name));

        // Clicking index 2 (Talk Radio) must start PlayerActivity with the category, that row's id
        // 110 and its position 2. getNextStartedActivity removes the recorded intent, so each
        // intent is read only once.
        TestSupport.items(grid).get(2).performClick();
        Intent player = shadowOf(radio).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(193, player.getIntExtra("CATEGORY_ID", 0));
        assertEquals(110, player.getIntExtra("CHANNEL_ID", 0));
        assertEquals(2, player.getIntExtra("CHANNEL_POS", 0));
    }

    @Test
    public void mostWatchedGridListsByViews() throws Exception {
        // A PARENT_CATEGORY of -5 must order the grid by views. Only the first four names are
        // checked.
        Activity mostWatched = start(ChannelsActivity.class, new Intent().putExtra("PARENT_CATEGORY", -5));
        List<String> names = texts(waitForGrid(mostWatched), R.id.txt_item_name);
        assertEquals(Arrays.asList("Talk Radio", "Sports One", "Movie Max", "News 24"), names.subList(0, 4));
    }

    @Test
    public void playerPlaysTheChosenChannelAndDpadSwitches() throws Exception {
        // The user agent is stored before the player starts. It must then reach the VideoView as
        // the User-Agent entry of its private mHeaders map.
        AppSettings.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("SP_USER_AGENT", "NasaPlayer/1.0").apply();
        // CHANNEL_POS is 0, which is Quran Radio in this category, yet Talk Radio must play. So
        // CHANNEL_ID, not the position, decides the first channel.
        Activity player = start(PlayerActivity.class, new Intent().putExtra("CATEGORY_ID", 193).putExtra("CHANNEL_ID", 110).putExtra("CHANNEL_POS", 0));
        waitFor(() -> playing(player).startsWith("Talk Radio"));
        assertEquals("Talk Radio " + HOST + "/live/110.ts", playing(player));
        VideoView video = player.findViewById(R.id.vid_player);
        assertEquals("NasaPlayer/1.0", ((java.util.Map<?, ?>) ReflectionHelpers.getField(video, "mHeaders")).get("User-Agent"));

        // DPAD_DOWN steps forward in category order, from Talk Radio (110) to Classic FM (111).
        // Two DPAD_UP presses then step back past Talk Radio to Jazz FM (109). These are asserted
        // without waitFor, so the switch must happen synchronously inside onKeyDown.
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals("Classic FM " + HOST + "/live/111.ts", playing(player));
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals("Jazz FM " + HOST + "/live/109.ts", playing(player));
    }

    @Test
    public void m3uLinkListsThePlaylistAndPlaysTheChosenChannel() throws Exception {
        // The password is percent-encoded in the link ("demo%20123"), so it has to match the "demo
        // 123" account that the host-login test stores in plain form.
        Activity list = start(NChannelsActivity.class, new Intent().putExtra("M3U_LIST", true)
                .putExtra("M3U_LIST_LINK", HOST + "/get.php?username=demo&password=demo%20123&type=m3u"));
        RecyclerView grid = waitForGrid(list);
        assertEquals(PLAYLIST, texts(grid, R.id.txt_item_name));

        // Clicking index 3 (Movie Max) must start the player in ACTIVITY_MODE 1 with CHANNEL_POS
        // 3. The parsed playlist must also be saved under LocalStore.CHANNELS, and finding "Pop
        // Radio", the last entry, shows the whole list was saved.
        TestSupport.items(grid).get(3).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("ACTIVITY_MODE", 0));
        assertEquals(3, intent.getIntExtra("CHANNEL_POS", 0));
        assertTrue(new LocalStore(list).load(LocalStore.CHANNELS).contains("Pop Radio"));

        // The player is built from that same intent and is expected to resolve position 3 to Movie
        // Max (id 104).
        Activity player = start(PlayerActivity.class, intent);
        waitFor(() -> playing(player).startsWith("Movie Max"));
        assertEquals("Movie Max " + HOST + "/live/104.ts", playing(player));
    }

    @Test
    public void hostLoginListsTheHostsPlaylistForItsAccount() throws Exception {
        // Host login takes the host from the static Application.host and the account from
        // preferences, not from intent extras.
        Application.host = HOST;
        AppSettings.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("SP_VAR_ACTIVATION_USERNAME_M3U", "demo")
                .putString("SP_VAR_ACTIVATION_PASSWORD_M3U", "demo 123").apply();
        Activity list = start(NChannelsActivity.class, new Intent().putExtra("IS_HOST_LOGIN", true));
        assertEquals(PLAYLIST, texts(waitForGrid(list), R.id.txt_item_name));

        // The same start with a wrong password must show the activation-failed toast and leave the
        // grid empty.
        AppSettings.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("SP_VAR_ACTIVATION_PASSWORD_M3U", "wrong").apply();
        Activity refused = start(NChannelsActivity.class, new Intent().putExtra("IS_HOST_LOGIN", true));
        waitFor(() -> refused.getString(R.string.txt_activation_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) refused.findViewById(R.id.rv_channels)).getAdapter().getItemCount());
    }

    @Test
    public void m3uParserReadsNameLogoAndUrl() {
        // The input mixes CRLF and LF line endings. It also has an #EXTVLCOPT line between #EXTINF
        // and its URL, a URL with no #EXTINF before it, and a blank line before the last URL.
        List<Channel> channels = NChannelsActivity.parseM3u("#EXTM3U\r\n"
                + "#EXTINF:-1 tvg-logo=\"http://x/a.png\" group-title=\"News, World\",Al Jazeera, English\r\n"
                + "#EXTVLCOPT:http-user-agent=VLC\r\n"
                + "http://x/1.ts\r\n"
                + "http://x/orphan.ts\n"
                + "#EXTINF:-1,Plain\n\n"
                + "http://x/2.m3u8\n");
        // Only two channels may come out: the orphan URL is dropped and the option line is
        // skipped. The name is everything after the comma that follows the attributes, so "Al
        // Jazeera, English" keeps its own comma while the comma inside group-title is ignored. A
        // missing tvg-logo gives "", not null.
        assertEquals(2, channels.size());
        assertEquals("Al Jazeera, English", channels.get(0).name);
        assertEquals("http://x/a.png", channels.get(0).logo);
        assertEquals("http://x/1.ts", channels.get(0).url);
        assertEquals("Plain", channels.get(1).name);
        assertEquals("", channels.get(1).logo);
        assertEquals("http://x/2.m3u8", channels.get(1).url);
    }
}

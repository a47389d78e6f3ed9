/*
 * Downloads an M3U playlist, parses it into channels and shows them in a TileAdapter grid. The
 * link is either the M3U_LIST_LINK extra or, after a host login, a get.php URL built from
 * Application.host and the saved M3U credentials. Tapping a tile writes the whole playlist into
 * LocalStore as the channels list in the same JSON shape the app server uses, then starts
 * PlayerActivity in mode 1 at that position, so the player reads it back through the data
 * ApiClient.
 */
package com.s9h.nasa4kplus.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nasa4kplus.iptv.ApiClient;
import com.nasa4kplus.iptv.AppSettings;
import com.nasa4kplus.iptv.Application;
import com.nasa4kplus.iptv.R;
import com.network.error.ApiError;
import com.s9h.nasa4kplus.data.LocalStore;
import com.s9h.nasa4kplus.data.model.Channel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The channels of an M3U playlist: a link (M3U_LIST_LINK), or the host's own list after a host login (IS_HOST_LOGIN). */
public class NChannelsActivity extends AppCompatActivity implements TileAdapter.OnTileClickListener {

    /**
     * Captures the text between the quotes of a tvg-logo attribute.
     */
    private static final Pattern LOGO = Pattern.compile("tvg-logo=\"([^\"]*)\"");

    /**
     * In playlist order, so a tile position is also a channel index.
     */
    private final List<Channel> channels = new ArrayList<>();
    private TileAdapter adapter;

    /** Each #EXTINF line gives a name (after its attributes' comma) and a tvg-logo; the next URL line is its stream. */
    static List<Channel> parseM3u(String playlist) {
        List<Channel> list = new ArrayList<>();
        String name = null;
        String logo = "";
        for (String line : playlist.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF")) {
                // The comma is looked for after the last quote so commas inside attribute values
                // are skipped; with no quotes, lastIndexOf is -1 and the search starts at 0.
                name = line.substring(line.indexOf(',', Math.max(line.lastIndexOf('"'), 0)) + 1).trim();
                Matcher matcher = LOGO.matcher(line);
                logo = matcher.find() ? matcher.group(1) : "";
            } else if (name != null && line.length() > 0 && !line.startsWith("#")) {
                list.add(new Channel(list.size() + 1, name, logo, 0, line, 0, false));
                // Cleared so each #EXTINF yields at most one channel.
                name = null;
            }
        }
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = TileAdapter.showGrid(this, this);

        String link = "" + getIntent().getStringExtra("M3U_LIST_LINK");
        if (getIntent().getBooleanExtra("IS_HOST_LOGIN", false)) {
            SharedPreferences prefs = AppSettings.getPrefs(this);
            // The credentials are percent-encoded so characters such as & or spaces can't break
            // the query.
            link = Application.host + "/get.php?username=" + Uri.encode(prefs.getString("SP_VAR_ACTIVATION_USERNAME_M3U", ""))
                    + "&password=" + Uri.encode(prefs.getString("SP_VAR_ACTIVATION_PASSWORD_M3U", "")) + "&type=m3u";
        }

        // trim drops stray whitespace around a pasted link.
        ApiClient.getInstance().download(link.trim(), new ApiClient.TextCallback() {
            @Override
            public void onSuccess(String text) {
                channels.addAll(parseM3u(text));
                for (Channel channel : channels) {
                    adapter.add(channel.name, channel.logo);
                }
                adapter.notifyDataSetChanged();
                if (channels.isEmpty()) {
                    Toast.makeText(NChannelsActivity.this, "The list has no channels.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(ApiError error) {
                Toast.makeText(NChannelsActivity.this, R.string.txt_activation_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The playlist becomes the stored channels, which the player plays from this position. */
    @Override
    public void onTileClick(int position) {
        JSONArray array = new JSONArray();
        try {
            for (Channel channel : channels) {
                // Uses the field names that the data ApiClient's channel parse reads back: id,
                // name, logo, category and url.
                array.put(new JSONObject().put("id", channel.id).put("name", channel.name).put("logo", channel.logo)
                        .put("category", channel.categoryId).put("url", channel.url));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Replaces any channel list stored from the app server.
        new LocalStore(this).save(LocalStore.CHANNELS, array.toString());

        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("ACTIVITY_MODE", 1);
        // CHANNEL_POS indexes the stored list, which matches this grid's order.
        intent.putExtra("CHANNEL_POS", position);
        startActivity(intent);
    }
}

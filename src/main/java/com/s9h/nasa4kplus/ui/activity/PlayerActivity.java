/*
 * Plays one channel from a list in a VideoView and steps through that list with the remote.
 * onCreate loads the list through the data ApiClient, the stored channels in ACTIVITY_MODE 1 or a
 * category's channels otherwise, then picks the start position and calls play. play wraps any
 * position into range, shows the channel's name and streams its URL, adding the saved User-Agent
 * when one is set. Key presses before the list arrives do nothing, as play ignores an empty list.
 */
package com.s9h.nasa4kplus.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.nasa4kplus.iptv.AppSettings;
import com.nasa4kplus.iptv.R;
import com.s9h.nasa4kplus.data.ApiClient;
import com.s9h.nasa4kplus.data.model.Channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays a channel of a list: in ACTIVITY_MODE 1 the stored channels from CHANNEL_POS, else the
 * channels of CATEGORY_ID from the one whose id is CHANNEL_ID. DPAD down plays the next channel,
 * DPAD up the previous one, wrapping at the ends.
 */
public class PlayerActivity extends AppCompatActivity {

    private VideoView videoView;
    private TextView channelNameView;

    /**
     * Replaced wholesale by the loaded list; empty until then.
     */
    private List<Channel> channels = new ArrayList<>();
    /**
     * Always within the list once play has run.
     */
    private int position;

    private void play(int newPosition) {
        if (channels.isEmpty()) {
            return;
        }
        // e.g. with 5 channels, -1 becomes (−1+5)%5 = 4 and 5 becomes 10%5 = 0; this holds for any
        // value from -size upwards.
        position = (newPosition + channels.size()) % channels.size();
        Channel channel = channels.get(position);
        channelNameView.setText(channel.name);

        Map<String, String> headers = new HashMap<>();
        String userAgent = AppSettings.getPrefs(this).getString("SP_USER_AGENT", "");
        // An empty setting sends no header, leaving the player's default User-Agent.
        if (userAgent.length() > 0) {
            headers.put("User-Agent", userAgent);
        }
        videoView.setVideoURI(Uri.parse(channel.url), headers);
        videoView.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        videoView = findViewById(R.id.vid_player);
        channelNameView = findViewById(R.id.txt_channel_name);
        position = getIntent().getIntExtra("CHANNEL_POS", 0);

        ApiClient.ChannelsCallback callback = new ApiClient.ChannelsCallback() {
            @Override
            public void onSuccess(List<Channel> result) {
                channels = result;
                // When no channel has this id, e.g. the default -1, CHANNEL_POS stays the start;
                // with several matches the last one wins.
                int channelId = getIntent().getIntExtra("CHANNEL_ID", -1);
                for (int i = 0; i < result.size(); i++) {
                    if (result.get(i).id == channelId) {
                        position = i;
                    }
                }
                play(position);
            }

            @Override
            public void onError(Exception error) {
                Toast.makeText(PlayerActivity.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };

        if (getIntent().getIntExtra("ACTIVITY_MODE", 0) == 1) {
            // false serves the stored list, e.g. the playlist NChannelsActivity just saved.
            ApiClient.getInstance().fetchChannels(callback, false);
        } else {
            // A category list is always fetched fresh.
            ApiClient.getInstance().fetchChannels(getIntent().getIntExtra("CATEGORY_ID", 0), callback);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            play(position + 1);
            // Returning true consumes the key so it doesn't also move focus.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            play(position - 1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

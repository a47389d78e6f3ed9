/*
 * Shows the saved username, expiry date and video host as plain text in the details layout; keys
 * never saved show as empty text.
 */
package com.s9h.nasa4kplus.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nasa4kplus.iptv.AppSettings;
import com.nasa4kplus.iptv.R;

/** Shows, read-only, what the login stored. */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the details layout, which already has the title and description views this needs.
        setContentView(R.layout.activity_details);

        SharedPreferences prefs = AppSettings.getPrefs(this);
        ((TextView) findViewById(R.id.title)).setText("Settings");
        ((TextView) findViewById(R.id.txt_description)).setText(
                "Username: " + prefs.getString("SP_VAR_ACTIVATION_USERNAME", "")
                        + "\nExpires on: " + prefs.getString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", "")
                        + "\nVideo host: " + prefs.getString("SP_VAR_VIDEO_HOST", ""));
    }
}

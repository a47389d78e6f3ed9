/*
 * Sends a television to the TV chooser and any other device to the login, then closes itself.
 */
package com.s9h.nasa4kplus.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The launcher: a television gets the TV chooser, a phone the login. */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Masks uiMode down to its type bits, since the other bits carry night mode.
        boolean isTelevision = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION;
        startActivity(new Intent(this, isTelevision ? M3UListActivityTV.class : LoginActivity.class));
        // finish drops the splash, so back from the next screen leaves the app.
        finish();
    }
}

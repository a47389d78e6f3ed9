/*
 * Checks which screen SplashActivity starts after setup, a login screen on a phone and a playlist
 * chooser on a television, and that it finishes itself after doing so.
 */
package com.s9h.nasa4kplus.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * getNextStartedActivity is null when nothing was started, so a splash screen that opens
     * nothing fails here with an exception rather than an assertion message.
     */
    private void assertLauncherOpens(Class<?> expected) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(expected.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void phoneOpensLogin() {
        assertLauncherOpens(LoginActivity.class);
    }

    @Test
    @Config(qualifiers = "television")
    public void televisionOpensChooser() {
        assertLauncherOpens(M3UListActivityTV.class);
    }
}

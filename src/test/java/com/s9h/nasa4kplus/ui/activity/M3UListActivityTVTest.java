/*
 * Checks the TV chooser screen M3UListActivityTV under the television qualifier. Its tiles must
 * open LoginActivityTV on the matching ACTIVATION_MODE, and a remembered code must skip the
 * chooser. A typed link must open NChannelsActivity on that playlist. Each case builds a fresh
 * chooser and inspects only the next intent it starts.
 */
package com.s9h.nasa4kplus.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.nasa4kplus.iptv.AppSettings;
import com.nasa4kplus.iptv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class M3UListActivityTVTest {

    /**
     * A new chooser per call means the clicked tile's intent is the only one recorded. The callers
     * read modes with a default of -1, so a missing extra cannot pass for mode 0.
     */
    private static Intent clickAndGetStarted(int id) {
        Activity chooser = Robolectric.buildActivity(M3UListActivityTV.class).setup().get();
        chooser.findViewById(id).performClick();
        return shadowOf(chooser).getNextStartedActivity();
    }

    @Test
    public void tilesOpenTheTvLoginOnTheirForm() {
        Intent code = clickAndGetStarted(R.id.btn_activation_code_login);
        assertEquals(LoginActivityTV.class.getName(), code.getComponent().getClassName());
        assertEquals(0, code.getIntExtra("ACTIVATION_MODE", -1));

        Intent userPassword = clickAndGetStarted(R.id.btn_user_password_login);
        assertEquals(LoginActivityTV.class.getName(), userPassword.getComponent().getClassName());
        assertEquals(1, userPassword.getIntExtra("ACTIVATION_MODE", -1));
    }

    @Test
    public void rememberedCodeGoesStraightToTheLogin() {
        // The flag is written before the chooser is built, so the forwarding and the finish must
        // happen during setup, with no click.
        AppSettings.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("SP_VAR_REMEMBER_ME", true).apply();
        Activity chooser = Robolectric.buildActivity(M3UListActivityTV.class).setup().get();
        assertEquals(LoginActivityTV.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void activateOpensTheLinksChannels() {
        Activity chooser = Robolectric.buildActivity(M3UListActivityTV.class).setup().get();
        chooser.findViewById(R.id.btn_activate).performClick();
        // With an empty link, a toast must appear and nothing must start.
        assertEquals("Enter the m3u list link", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(chooser).getNextStartedActivity());

        ((EditText) chooser.findViewById(R.id.txt_m3u_list)).setText("http://example.com/list.m3u");
        chooser.findViewById(R.id.btn_activate).performClick();
        Intent channels = shadowOf(chooser).getNextStartedActivity();
        assertEquals(NChannelsActivity.class.getName(), channels.getComponent().getClassName());
        assertTrue(channels.getBooleanExtra("M3U_LIST", false));
        assertEquals("http://example.com/list.m3u", channels.getStringExtra("M3U_LIST_LINK"));
    }
}

/*
 * Every test runs twice, once for LoginActivity and once for LoginActivityTV, covering the three
 * forms that ACTIVATION_MODE selects: 0 for an activation code, 1 for a username and password, 2
 * for a host and its account. Empty-field prompts appear synchronously on click. Server replies
 * are awaited with waitFor on the latest dialog, the latest toast, the button's visibility or the
 * activity finishing. The static Application.activationMode and Application.host, and the
 * AppSettings preferences, are shared state that the activities read while being set up, so each
 * test resets or seeds them before calling start.
 */
package com.s9h.nasa4kplus.ui.activity;

import static com.s9h.nasa4kplus.ui.activity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;


import com.nasa4kplus.iptv.AppSettings;
import com.nasa4kplus.iptv.Application;
import com.nasa4kplus.iptv.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

/** The phone and the TV login, through the stand-in server, which refuses every activation. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * name "{0}" labels each run with its activity class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> logins() {
        return Arrays.asList(new Object[]{LoginActivity.class}, new Object[]{LoginActivityTV.class});
    }

    private final Class<? extends Activity> login;
    private Activity activity;
    private SharedPreferences prefs;

    public LoginActivityTest(Class<? extends Activity> login) {
        this.login = login;
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // activationMode is static and some tests change it, so it is set back to 0 to keep one
        // test's value from reaching the next.
        Application.activationMode = 0;
        prefs = AppSettings.getPrefs(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds and fully sets up a new activity of the class under test, replacing the field. Mode
     * 0, 1 or 2 selects the form.
     */
    private void start(int activationMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), login).putExtra("ACTIVATION_MODE", activationMode);
        activity = Robolectric.buildActivity(login, intent).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Returns null when no dialog has been shown. The message is turned into a String with "" + so
     * that it compares with equals against String literals.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : "" + shadowOf(dialog).getMessage();
    }

    private void waitForDialog(String message) throws InterruptedException {
        waitFor(() -> message.equals(dialogMessage()));
    }

    @Test
    public void codeFormSkipsIntroThenIsRefused() throws Exception {
        start(0);
        click(R.id.btn_skip);
        assertEquals(View.GONE, activity.findViewById(R.id.intro).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_code).getVisibility());

        // With the code field empty, the prompt must appear immediately, with no request made.
        click(R.id.btn_activate);
        assertEquals(activity.getString(R.string.txt_enter_activation_code_please), dialogMessage());

        type(R.id.txt_code, "123456");
        click(R.id.btn_activate);
        // The button hides while the request is in flight and comes back after the refusal. A
        // refusal stores "" as the code rather than removing the key, which is why null is not
        // expected.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_activate).getVisibility());
        waitForDialog("Invalid activation code");
        assertEquals("", prefs.getString("SP_VAR_ACTIVATION_CODE", null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_activate).getVisibility());
    }

    @Test
    public void userPasswordFormChecksBothThenIsRefused() throws Exception {
        start(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_activation_layout).getVisibility());
        click(R.id.btn_login);
        assertEquals(activity.getString(R.string.txt_enter_activation_username_please), dialogMessage());
        type(R.id.txt_username, "1001");
        click(R.id.btn_login);
        assertEquals(activity.getString(R.string.txt_enter_activation_password_please), dialogMessage());

        type(R.id.txt_password, "secret");
        click(R.id.btn_login);
        waitForDialog("Invalid username or password");
        // A refused username is likewise stored as "", not removed.
        assertEquals("", prefs.getString("SP_VAR_ACTIVATION_USERNAME", null));
    }

    @Test
    public void hostFormSignsInAtTheHost() throws Exception {
        start(2);
        click(R.id.btn_login_m3u);
        assertEquals("Enter the host address", dialogMessage());

        // Nothing is expected to answer on port 9 of loopback, so the connection failure shows the
        // activation-failed toast rather than a dialog.
        type(R.id.txt_host, "http://127.0.0.1:9");
        type(R.id.txt_username_m3u, "demo");
        type(R.id.txt_password_m3u, "demo 123");
        click(R.id.btn_login_m3u);
        waitFor(() -> activity.getString(R.string.txt_activation_failed).equals(ShadowToast.getTextOfLatestToast()));

        type(R.id.txt_host, TestSupport.HOST);
        type(R.id.txt_password_m3u, "wrong");
        ((Switch) activity.findViewById(R.id.switch_remember_me_login_m3u)).setChecked(true);
        click(R.id.btn_login_m3u);
        waitFor(() -> activity.findViewById(R.id.btn_login_m3u).getVisibility() == View.VISIBLE);
        assertFalse(prefs.getBoolean("SP_VAR_REMEMBER_ME_M3U", true));
        assertNull(shadowOf(activity).getNextStartedActivity());

        type(R.id.txt_password_m3u, "demo 123");
        ((Switch) activity.findViewById(R.id.switch_remember_me_login_m3u)).setChecked(true);
        // With the right password the activity must finish and open NChannelsActivity with
        // IS_HOST_LOGIN. The host must be saved both in Application.host and in preferences, and
        // remember-me must be stored as true.
        click(R.id.btn_login_m3u);
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NChannelsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IS_HOST_LOGIN", false));
        assertEquals(TestSupport.HOST, Application.host);
        assertEquals(TestSupport.HOST, prefs.getString("SP_VAR_ACTIVATION_HOST", null));
        assertTrue(prefs.getBoolean("SP_VAR_REMEMBER_ME_M3U", false));
    }

    @Test
    public void hostFormTakesTypedValuesOverRememberedAndSurvivesAReplyWithoutUserInfo() throws Exception {
        // A second server on an ephemeral port (port 0) answers every request with the two-byte
        // body "{}", a reply that carries no user info.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        other.start();
        // The remembered values point at the main server with a valid account. The typed host and
        // account must take precedence, so the request goes to the second server and fails without
        // crashing.
        prefs.edit().putBoolean("SP_VAR_REMEMBER_ME_M3U", true).putString("SP_VAR_ACTIVATION_HOST", TestSupport.HOST)
                .putString("SP_VAR_ACTIVATION_USERNAME_M3U", "demo").putString("SP_VAR_ACTIVATION_PASSWORD_M3U", "demo 123").apply();
        start(2);
        String host = "http://127.0.0.1:" + other.getAddress().getPort();
        type(R.id.txt_host, host);
        type(R.id.txt_username_m3u, "someone");
        type(R.id.txt_password_m3u, "secret");
        click(R.id.btn_login_m3u);
        waitFor(() -> activity.findViewById(R.id.btn_login_m3u).getVisibility() == View.VISIBLE);
        other.stop(0);
        // Application.host must hold the typed host even though the login failed.
        assertEquals(host, Application.host);
        assertEquals(activity.getString(R.string.txt_activation_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rememberedUserPasswordShowsAndLogsInOnStart() throws Exception {
        start(1);
        ((Switch) activity.findViewById(R.id.switch_remember_me_login)).setChecked(true);
        assertTrue(prefs.getBoolean("SP_VAR_REMEMBER_ME_USER_PASS", false));

        // With the switch remembered and an account stored, a fresh start must show the
        // user/password switch on and the code-form switch off. It must also log in by itself,
        // which ends in the refusal dialog.
        prefs.edit().putString("SP_VAR_ACTIVATION_USERNAME", "1001").putString("SP_VAR_ACTIVATION_PASSWORD", "secret").apply();
        start(1);
        assertTrue(((Switch) activity.findViewById(R.id.switch_remember_me_login)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.switch_remember_me)).isChecked());
        waitForDialog("Invalid username or password");
    }

    @Test
    public void skipActivatesARememberedCode() throws Exception {
        // A remembered code plus activationMode 1 makes start(0) activate on its own, without any
        // click.
        prefs.edit().putBoolean("SP_VAR_REMEMBER_ME", true).putString("SP_VAR_ACTIVATION_CODE", "123456").apply();
        Application.activationMode = 1;
        start(0);
        waitForDialog("Invalid activation code");

        // Clears the latest dialog so the second wait cannot match the first refusal. The code is
        // stored again because the refusal blanked it. A click on the intro must then hide it and
        // activate again.
        ShadowAlertDialog.reset();
        prefs.edit().putString("SP_VAR_ACTIVATION_CODE", "123456").apply();
        click(R.id.intro);
        assertEquals(View.GONE, activity.findViewById(R.id.intro).getVisibility());
        waitForDialog("Invalid activation code");
    }

    @Test
    public void userPasswordButtonOpensThatForm() {
        start(0);
        // The mode is set after start, so only the click sees 2. The click must open the same
        // login class in mode 1 and reset the static to 0.
        Application.activationMode = 2;
        click(R.id.btn_login_user_password);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(login.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("ACTIVATION_MODE", 0));
        assertEquals(0, Application.activationMode);
    }
}

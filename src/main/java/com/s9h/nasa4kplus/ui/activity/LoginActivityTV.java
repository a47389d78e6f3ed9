/*
 * Runs the TV sign-in screen, which offers three ways in: an activation code, a username and
 * password sent as JSON to the app's API, or a host plus username and password checked against
 * that host's player_api.php. onCreate shows one of three layouts based on the ACTIVATION_MODE
 * extra and wires the buttons to onClick. When a remember-me flag is stored, it also starts a
 * sign-in at once. The code and user/password paths pass the reply to handleResponse, which stores
 * the account settings and opens NMasterActivity; the host path opens NChannelsActivity itself.
 * State is shared through AppSettings preferences and the static Application.host and
 * Application.activationMode fields.
 */
package com.s9h.nasa4kplus.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.network.error.ApiError;
import com.nasa4kplus.iptv.AppSettings;
import com.nasa4kplus.iptv.Application;
import com.nasa4kplus.iptv.ApiClient;
import com.nasa4kplus.iptv.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivityTV extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout codeActivationLayout, loginActivationLayout, loginM3uLayout;
    private EditText codeInput, usernameInput, passwordInput, hostInput, usernameM3uInput, passwordM3uInput;
    private Switch rememberMeSwitch, rememberMeLoginSwitch, rememberMeLoginM3uSwitch;
    private ProgressBar codeProgressBar, loginProgressBar, loginM3uProgressBar;

    private RelativeLayout introLayout;
    private ImageView introImage;
    private VideoView introVideo;
    private Button skipButton, activateButton, loginButton, userPasswordLoginButton, m3uLoginButton;
    /**
     * In-memory copies of the three stored remember-me preferences, loaded once in onCreate. The
     * switch listeners update only the preferences, so toggling a switch does not change these
     * until the activity is created again. rememberM3u is also cleared here when a host login
     * fails.
     */
    private Boolean rememberMe = false, rememberUserPass = false, rememberM3u = false;
    private Boolean startupFlag = true;

    private void showError(String msg) {
        String title = getResources().getString(R.string.txt_error);
        AppSettings.showDialog(LoginActivityTV.this, title, msg);
    }

    /**
     * Copies nine string fields from the reply into preferences before looking at status, so they
     * are stored even when the status is a failure. If any key is missing, getString throws and
     * the catch ends the method, so neither a dialog nor navigation happens.
     */
    private void handleResponse(JSONObject response) {
        try {
            int status = response.getInt("status");
            String msg = "" + response.getString("message");

            AppSettings.getPrefs(LoginActivityTV.this).edit().putString("SP_VAR_ACTIVATION_USERNAME", response.getString("username")).apply();
            AppSettings.getPrefs(LoginActivityTV.this).edit().putString("SP_VAR_ACTIVATION_PASSWORD", response.getString("password")).apply();
            AppSettings.getPrefs(LoginActivityTV.this).edit().putString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", response.getString("expire")).apply();
            AppSettings.getPrefs(LoginActivityTV.this).edit().putString("SP_VAR_ACTIVATION_CODE_ID", response.getString("code_id")).apply();
            AppSettings.getPrefs(LoginActivityTV.this).edit().putString("SP_VAR_APP_UPDATE_URL", response.getString("update_url")).apply();
            AppSettings.getPrefs(LoginActivityTV.this).edit().putString("SP_VAR_APP_APK_URL", response.getString("apk_page")).apply();
            AppSettings.getPrefs(LoginActivityTV.this).edit().putString("SP_VAR_FORCE_UPDATE_CONTENT", response.getString("force_update")).apply();
            AppSettings.getPrefs(LoginActivityTV.this).edit().putString("SP_VAR_VIDEO_HOST", response.getString("host")).apply();
            AppSettings.getPrefs(LoginActivityTV.this).edit().putString("SP_USER_AGENT", response.getString("user_agent")).apply();

            // Status 100 shows a congratulations dialog and then falls through to
            // openMainActivity. Status 101 skips the dialog and goes straight there.
            if (status == 100) {
                String congratulation = getResources().getString(R.string.txt_congratulations);
                String yourAccountExpiresOn = getResources().getString(R.string.txt_your_account_expires_on);
                // The expiry date is read back from the preference written a few lines above, so
                // it is the server's "expire" value.
                AppSettings.showDialog(LoginActivityTV.this, congratulation, msg + ".\n"+yourAccountExpiresOn+"" + AppSettings.getPrefs(LoginActivityTV.this).getString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", ""));
            } else if (status != 101) {
                // Any status other than 100 or 101 is a failure: forget the stored credentials
                AppSettings.getPrefs(LoginActivityTV.this).edit().putString("SP_VAR_ACTIVATION_CODE", "").apply();
                AppSettings.getPrefs(LoginActivityTV.this).edit().putString("SP_VAR_ACTIVATION_USERNAME", "").apply();
                AppSettings.getPrefs(LoginActivityTV.this).edit().putString("SP_VAR_ACTIVATION_PASSWORD", "").apply();
                // The return keeps the user on this screen; only success statuses reach
                // openMainActivity.
                showError(msg);
                return;
            }

            openMainActivity();
        } catch (Exception e) {
        }


    }

    /**
     * Needs a code from either the field or preferences. The request params carry only mode and
     * remember_me. The code is written to SP_VAR_ACTIVATION_CODE before the call, and
     * handleResponse blanks it again on a failure status.
     */
    private void activateCode() {
        String code = codeInput.getText().toString().trim();
        // Lets the auto-start from onCreate work with an empty field: for example, a field holding
        // "  " trims to "", so the stored code is used when rememberMe is true.
        if (code.length() == 0 && rememberMe) {
            code = AppSettings.getPrefs(LoginActivityTV.this).getString("SP_VAR_ACTIVATION_CODE", "");
        }
        if (code.length() == 0) {
            showError(getResources().getString(R.string.txt_enter_activation_code_please));
            return;
        }

        // The activate button is hidden while the spinner shows, which blocks a second tap until a
        // callback restores it.
        activateButton.setVisibility(View.GONE);
        codeProgressBar.setVisibility(View.VISIBLE);

        AppSettings.getPrefs(LoginActivityTV.this).edit().putString("SP_VAR_ACTIVATION_CODE", code).apply();

        JSONObject params = new JSONObject();
        try {
            params.put("mode", "active");
            // Sends the stored flag as the string "true" or "false", taken from preferences rather
            // than from the in-memory rememberMe field.
            params.put("remember_me", "" + AppSettings.getPrefs(LoginActivityTV.this).getBoolean("SP_VAR_REMEMBER_ME", false));
        } catch (JSONException e) {
            e.printStackTrace();
            codeProgressBar.setVisibility(View.GONE);
            activateButton.setVisibility(View.VISIBLE);
        }

        // Both callbacks restore the button before anything else, because handleResponse may
        // finish the activity.
        ApiClient.getInstance().request(params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.e("RES", response.toString());

                codeProgressBar.setVisibility(View.GONE);
                activateButton.setVisibility(View.VISIBLE);

                handleResponse(response);
            }

            @Override
            public void onError(ApiError error) {
                codeProgressBar.setVisibility(View.GONE);
                activateButton.setVisibility(View.VISIBLE);

                Log.e("ERROR", error.getCode() + " - " + error.getMessage() + " - " + error.getDescription());

                // A transport error only shows a toast; the stored code and preferences are left
                // unchanged.
                Toast.makeText(LoginActivityTV.this, getResources().getString(R.string.txt_activation_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Falls back to the stored username and password only when the username field is blank. A
     * typed username with a blank password is rejected, even if a stored password exists.
     */
    private void loginWithUserPassword() {
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (username.length() == 0 && rememberUserPass) {
            username = AppSettings.getPrefs(LoginActivityTV.this).getString("SP_VAR_ACTIVATION_USERNAME", "");
            password = AppSettings.getPrefs(LoginActivityTV.this).getString("SP_VAR_ACTIVATION_PASSWORD", "");
        }
        if (username.length() == 0) {
            showError(getResources().getString(R.string.txt_enter_activation_username_please));
            return;
        }
        if (password.length() == 0) {
            showError(getResources().getString(R.string.txt_enter_activation_password_please));
            return;
        }

        loginButton.setVisibility(View.GONE);
        loginProgressBar.setVisibility(View.VISIBLE);

        // Saved before the request. handleResponse later overwrites them with the server's
        // username and password, or blanks them on a failure status.
        AppSettings.getPrefs(LoginActivityTV.this).edit().putString("SP_VAR_ACTIVATION_USERNAME", username).apply();
        AppSettings.getPrefs(LoginActivityTV.this).edit().putString("SP_VAR_ACTIVATION_PASSWORD", password).apply();

        JSONObject params = new JSONObject();
        try {
            params.put("mode", "login");
            params.put("user", username);
            params.put("pass", password);
            params.put("remember_me", "" + AppSettings.getPrefs(LoginActivityTV.this).getBoolean("SP_VAR_REMEMBER_ME_USER_PASS", false));
        } catch (JSONException e) {
            e.printStackTrace();
            loginProgressBar.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        }

        ApiClient.getInstance().request(params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.e("RES", response.toString());

                loginProgressBar.setVisibility(View.GONE);
                loginButton.setVisibility(View.VISIBLE);

                handleResponse(response);
            }

            @Override
            public void onError(ApiError error) {
                loginProgressBar.setVisibility(View.GONE);
                loginButton.setVisibility(View.VISIBLE);

                Log.e("ERROR", error.getCode() + " - " + error.getMessage() + " - " + error.getDescription());

                Toast.makeText(LoginActivityTV.this, getResources().getString(R.string.txt_activation_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Falls back to the stored host, username and password only when rememberM3u is set and all
     * three fields are blank. For example, a typed host with empty credentials skips the fallback
     * and fails the username check below.
     */
    private void loginM3u() {
        String host = hostInput.getText().toString().trim();
        String username = usernameM3uInput.getText().toString().trim();
        String password = passwordM3uInput.getText().toString().trim();

        if (rememberM3u && host.length() == 0 && username.length() == 0 && password.length() == 0) {
            username = AppSettings.getPrefs(LoginActivityTV.this).getString("SP_VAR_ACTIVATION_USERNAME_M3U", "");
            password = AppSettings.getPrefs(LoginActivityTV.this).getString("SP_VAR_ACTIVATION_PASSWORD_M3U", "");
            host = AppSettings.getPrefs(LoginActivityTV.this).getString("SP_VAR_ACTIVATION_HOST", "");
            // When any stored value is blank, the remembered flag is cleared both in memory and in
            // preferences. The method then returns without a message, so an auto-start from
            // onCreate ends quietly.
            if (username.trim().length() == 0 || password.trim().length() == 0 || host.trim().length() == 0) {
                rememberM3u = false;
                AppSettings.getPrefs(LoginActivityTV.this).edit().putBoolean("SP_VAR_REMEMBER_ME_M3U", false).apply();
                return;
            }
        }

        Log.e("Data", host + " - " + username);
        if (host.length() == 0) {
            showError("Enter the host address");
            return;
        }
        // Application.host is assigned before the username and password checks, so it changes even
        // when one of those checks then fails.
        Application.host = host;
        if (username.length() == 0) {
            showError(getResources().getString(R.string.txt_enter_activation_username_please));
            return;
        }
        if (password.length() == 0) {
            showError(getResources().getString(R.string.txt_enter_activation_password_please));
            return;
        }

        m3uLoginButton.setVisibility(View.GONE);
        loginM3uProgressBar.setVisibility(View.VISIBLE);

        // Stored before the request, so these values are kept even when authentication is refused.
        AppSettings.getPrefs(LoginActivityTV.this).edit().putString("SP_VAR_ACTIVATION_USERNAME_M3U", username).apply();
        AppSettings.getPrefs(LoginActivityTV.this).edit().putString("SP_VAR_ACTIVATION_PASSWORD_M3U", password).apply();
        AppSettings.getPrefs(LoginActivityTV.this).edit().putString("SP_VAR_ACTIVATION_HOST", host).apply();

        // The anonymous callback can capture only effectively final locals, and username may have
        // been reassigned above, so a final copy is taken.
        final String savedUsername = username;

        // Username and password are URI-encoded, so a value such as "a b&c" becomes "a%20b%26c"
        // and cannot break the query string.
        ApiClient.getInstance().request("/player_api.php?username=" + Uri.encode(username) + "&password=" + Uri.encode(password), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // An auth value of 1 in user_info means success. A missing user_info or auth
                    // key throws JSONException and leads to the toast in the catch.
                    int status = response.getJSONObject("user_info").getInt("auth");
                    if (status == 1) {
                        // The persistent flag is set to true only when the switch is on; a failed
                        // auth below clears it again.
                        if(rememberMeLoginM3uSwitch.isChecked()) {
                            AppSettings.getPrefs(LoginActivityTV.this).edit().putBoolean("SP_VAR_REMEMBER_ME_M3U", true).apply();
                        }

                        Intent intent = new Intent(LoginActivityTV.this, NChannelsActivity.class);
                        // Marks the launch as a host login. The finish() below removes this screen
                        // from the back stack.
                        intent.putExtra("IS_HOST_LOGIN", true);
                        startActivity(intent);
                        finish();
                    } else {
                        // A refused login resets the spinner and clears the remembered flag but
                        // shows no message.
                        loginM3uProgressBar.setVisibility(View.GONE);
                        m3uLoginButton.setVisibility(View.VISIBLE);
                        AppSettings.getPrefs(LoginActivityTV.this).edit().putBoolean("SP_VAR_REMEMBER_ME_M3U", false).apply();
                        rememberM3u = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loginM3uProgressBar.setVisibility(View.GONE);
                    m3uLoginButton.setVisibility(View.VISIBLE);
                    Toast.makeText(LoginActivityTV.this, getResources().getString(R.string.txt_activation_failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(ApiError error) {
                loginM3uProgressBar.setVisibility(View.GONE);
                m3uLoginButton.setVisibility(View.VISIBLE);

                Log.e("ERROR", error.getDescription() + " - Data: " + Application.host + " - " + savedUsername);

                Toast.makeText(LoginActivityTV.this, getResources().getString(R.string.txt_activation_failed), Toast.LENGTH_SHORT).show();

                // Only the in-memory flag is cleared here; the stored SP_VAR_REMEMBER_ME_M3U
                // preference keeps its value.
                rememberM3u = false;
            }
        });



    }

    /**
     * Finishing after the start means Back from the main screen does not return to this sign-in
     * screen.
     */
    private void openMainActivity() {
        Intent intent = new Intent(LoginActivityTV.this, NMasterActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        codeActivationLayout = findViewById(R.id.code_activation_layout);
        loginActivationLayout = findViewById(R.id.login_activation_layout);
        loginM3uLayout = findViewById(R.id.login_m3u_layout);

        // The mode defaults to 0, the code layout, when the extra is absent. Any value other than
        // 0, 1 or 2 leaves all three layouts as the XML defines them.
        int mode = getIntent().getIntExtra("ACTIVATION_MODE", 0);
        if (mode == 1) {
            loginActivationLayout.setVisibility(View.VISIBLE);
            codeActivationLayout.setVisibility(View.GONE);
            loginM3uLayout.setVisibility(View.GONE);
        } else if (mode == 2) {
            loginM3uLayout.setVisibility(View.VISIBLE);
            codeActivationLayout.setVisibility(View.GONE);
            loginActivationLayout.setVisibility(View.GONE);
        } else if (mode == 0) {
            codeActivationLayout.setVisibility(View.VISIBLE);
            loginActivationLayout.setVisibility(View.GONE);
            loginM3uLayout.setVisibility(View.GONE);
        }

        codeInput = findViewById(R.id.txt_code);
        usernameInput = findViewById(R.id.txt_username);
        passwordInput = findViewById(R.id.txt_password);

        hostInput = findViewById(R.id.txt_host);
        usernameM3uInput = findViewById(R.id.txt_username_m3u);
        passwordM3uInput = findViewById(R.id.txt_password_m3u);

        rememberMeSwitch = findViewById(R.id.switch_remember_me);
        rememberMeLoginSwitch = findViewById(R.id.switch_remember_me_login);
        rememberMeLoginM3uSwitch = findViewById(R.id.switch_remember_me_login_m3u);

        codeProgressBar = findViewById(R.id.pbar_login);
        loginProgressBar = findViewById(R.id.pbar_login_login);
        loginM3uProgressBar = findViewById(R.id.pbar_login_login_m3u);

        skipButton = findViewById(R.id.btn_skip);
        activateButton = findViewById(R.id.btn_activate);
        loginButton = findViewById(R.id.btn_login);
        userPasswordLoginButton = findViewById(R.id.btn_login_user_password);
        m3uLoginButton = findViewById(R.id.btn_login_m3u);

        introLayout = findViewById(R.id.intro);
        introVideo = findViewById(R.id.vid_intro);
        introImage = findViewById(R.id.img_intro);

        codeProgressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        // The flags are read and the switches set before the change listeners are attached below,
        // so setChecked here does not write back to preferences.
        rememberMe = AppSettings.getPrefs(LoginActivityTV.this).getBoolean("SP_VAR_REMEMBER_ME", false);
        rememberUserPass = AppSettings.getPrefs(LoginActivityTV.this).getBoolean("SP_VAR_REMEMBER_ME_USER_PASS", false);
        rememberM3u = AppSettings.getPrefs(LoginActivityTV.this).getBoolean("SP_VAR_REMEMBER_ME_M3U", false);

        rememberMeSwitch.setChecked(rememberMe);
        rememberMeLoginSwitch.setChecked(rememberUserPass);
        rememberMeLoginM3uSwitch.setChecked(rememberM3u);

        activateButton.setOnClickListener(LoginActivityTV.this);
        loginButton.setOnClickListener(LoginActivityTV.this);
        userPasswordLoginButton.setOnClickListener(LoginActivityTV.this);
        m3uLoginButton.setOnClickListener(LoginActivityTV.this);

        // Each switch listener persists its flag immediately on every toggle, independently of
        // whether a sign-in follows.
        rememberMeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isRemember) {
                AppSettings.getPrefs(LoginActivityTV.this).edit().putBoolean("SP_VAR_REMEMBER_ME", isRemember).apply();
            }
        });

        rememberMeLoginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isRemember) {
                AppSettings.getPrefs(LoginActivityTV.this).edit().putBoolean("SP_VAR_REMEMBER_ME_USER_PASS", isRemember).apply();
            }
        });

        rememberMeLoginM3uSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isRemember) {
                AppSettings.getPrefs(LoginActivityTV.this).edit().putBoolean("SP_VAR_REMEMBER_ME_M3U", isRemember).apply();
            }
        });

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);

        // At most one auto sign-in runs. Stored user/password wins when Application.activationMode
        // is 0, the host login when it is 2, and otherwise a stored code. The choice uses the
        // static Application.activationMode, not the intent's mode.
        if (rememberUserPass && Application.activationMode == 0) {
            loginWithUserPassword();
        } else if (rememberM3u && Application.activationMode == 2) {
            loginM3u();
        } else if (rememberMe) {
            activateCode();
        }

        // Re-enables the code field after 1000 ms. The Handler is created on the main thread here,
        // so the runnable runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                codeInput.setEnabled(true);
            }
        }, 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        // Dispatches clicks by view id. btn_skip and intro share one branch, which hides the
        // intro, stops its video and, when rememberMe is true, starts code activation.
        switch (view.getId()) {
            case R.id.btn_activate:
                activateCode();
                break;
            case R.id.btn_login:
                loginWithUserPassword();
                break;
            case R.id.btn_login_m3u:
                loginM3u();
                break;
            case R.id.btn_skip:
            case R.id.intro:
                codeInput.setVisibility(View.VISIBLE);
                introVideo.stopPlayback();
                introLayout.setVisibility(View.GONE);
                if (rememberMe) {
                    activateCode();
                }
                break;
            // Resets Application.activationMode to 0 and opens a new instance of this activity
            // showing the user/password layout (extra 1). This instance is not finished, so Back
            // returns to it.
            case R.id.btn_login_user_password:
                Application.activationMode = 0;
                Intent intent = new Intent(LoginActivityTV.this, LoginActivityTV.class);
                getSharedPreferences("SP", MODE_PRIVATE).edit().putInt("ACTIVATION_MODE", 1).apply();
                intent.putExtra("ACTIVATION_MODE", 1);
                startActivity(intent);
                break;
        }
    }

}

/*
 * Signs the user in by one of three methods: activation code, username and password, or host plus
 * username and password. onCreate picks the visible form from the ACTIVATION_MODE extra, restores
 * the three remember flags from preferences and, when one applies, submits the matching form at
 * once. Code and credential logins send a JSON request and share handleResponse, which stores the
 * returned account fields in preferences and branches on status. The host login queries
 * player_api.php and opens NChannelsActivity when user_info reports auth 1. While a request is
 * pending, each form swaps its button for a progress bar, and restores the button when the request
 * ends.
 */
package com.s9h.nasa4kplus.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.nasa4kplus.iptv.R;
import com.nasa4kplus.iptv.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout codeActivationLayout;
    private LinearLayout loginActivationLayout;
    private LinearLayout m3uLayout;

    private EditText codeInput;
    private EditText usernameInput;
    private EditText passwordInput;

    private EditText hostInput;
    private EditText m3uUsernameInput;
    private EditText m3uPasswordInput;

    private Switch rememberCodeSwitch, rememberLoginSwitch, rememberM3uSwitch;

    private ProgressBar codeProgress, loginProgress, m3uProgress;

    private Button skipButton;
    private Button activateButton;
    private Button loginButton;
    private Button userPasswordLoginButton;
    private Button m3uLoginButton;

    private RelativeLayout introLayout;
    private VideoView introVideo;
    private ImageView introImage;

    /**
     * Copies of the remember switches, read in onCreate. When set, an empty input falls back to
     * the value saved by the last submission. The switch listeners update only preferences, not
     * these fields.
     */
    private Boolean rememberCode = false;
    private Boolean rememberUserPass = false;
    private Boolean rememberM3u = false;

    private Boolean introEnabled = true;

    /**
     * Shows errorMessage in a dialog titled with the localized error string.
     */
    private void showError(String errorMessage){
        AppSettings.showDialog(LoginActivity.this,
                getResources().getString(R.string.txt_error),
                errorMessage);
    }

    /**
     * Every key is read with getInt/getString, which throw when a key is absent. A response
     * missing any of them therefore stops before the status check and ends in the catch below,
     * with no dialog and no navigation.
     */
    private void handleResponse(JSONObject responseJson){
        try {
            int status = responseJson.getInt("status");
            String message = "" + responseJson.getString("message");

            // These values are written before the status is checked, so they are stored even when
            // the server rejects the login. The failure branch then blanks only the code, username
            // and password.
            AppSettings.getPrefs(LoginActivity.this).edit().putString("SP_VAR_ACTIVATION_USERNAME", responseJson.getString("username")).apply();
            AppSettings.getPrefs(LoginActivity.this).edit().putString("SP_VAR_ACTIVATION_PASSWORD", responseJson.getString("password")).apply();
            AppSettings.getPrefs(LoginActivity.this).edit().putString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", responseJson.getString("expire")).apply();
            AppSettings.getPrefs(LoginActivity.this).edit().putString("SP_VAR_ACTIVATION_CODE_ID", responseJson.getString("code_id")).apply();
            AppSettings.getPrefs(LoginActivity.this).edit().putString("SP_VAR_APP_UPDATE_URL", responseJson.getString("update_url")).apply();
            AppSettings.getPrefs(LoginActivity.this).edit().putString("SP_VAR_APP_APK_URL", responseJson.getString("apk_page")).apply();
            AppSettings.getPrefs(LoginActivity.this).edit().putString("SP_VAR_FORCE_UPDATE_CONTENT", responseJson.getString("force_update")).apply();
            AppSettings.getPrefs(LoginActivity.this).edit().putString("SP_VAR_VIDEO_HOST", responseJson.getString("host")).apply();
            AppSettings.getPrefs(LoginActivity.this).edit().putString("SP_USER_AGENT", responseJson.getString("user_agent")).apply();

            // Status 100 shows the server message with the expiry date just stored, then opens the
            // master screen. Status 101 opens it without a dialog. Any other status clears the
            // saved code and credentials, so the remember fallback in activateCode and
            // loginWithCredentials finds empty values next time, and then shows the server
            // message.
            if(status == 100){
                String expireTxt = getResources().getString(R.string.txt_your_account_expires_on);
                AppSettings.showDialog(LoginActivity.this,
                        getResources().getString(R.string.txt_congratulations),
                        message + ".\n"
                                + expireTxt + AppSettings.getPrefs(LoginActivity.this).getString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", ""));

                openMasterActivity();
            }else if(status == 101){
                openMasterActivity();
            }else{
                AppSettings.getPrefs(LoginActivity.this).edit().putString("SP_VAR_ACTIVATION_CODE", "").apply();
                AppSettings.getPrefs(LoginActivity.this).edit().putString("SP_VAR_ACTIVATION_USERNAME", "").apply();
                AppSettings.getPrefs(LoginActivity.this).edit().putString("SP_VAR_ACTIVATION_PASSWORD", "").apply();

                showError(message);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The input is trimmed, and an empty field falls back to the saved code only when rememberCode
     * is set, as on the automatic call from onCreate. If no code results from either source, an
     * error dialog is shown and nothing is sent.
     */
    private void activateCode(){
        String code = codeInput.getText().toString().trim();

        if(code.length() == 0 && rememberCode){
            code = AppSettings.getPrefs(LoginActivity.this).getString("SP_VAR_ACTIVATION_CODE", "");
        }

        if(code.length() == 0){
            showError(getResources().getString(R.string.txt_enter_activation_code_please));
            return;
        }

        // The button stays hidden until a callback restores it, so the same form cannot be
        // submitted twice while a request is pending.
        activateButton.setVisibility(View.GONE);
        codeProgress.setVisibility(View.VISIBLE);

        // Saved before the request, so the code persists whether or not activation succeeds;
        // handleResponse clears it on a rejected status.
        AppSettings.getPrefs(LoginActivity.this).edit().putString("SP_VAR_ACTIVATION_CODE", code).apply();

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("mode", "active");
            // remember_me is sent as the string "true" or "false", built by concatenation, rather
            // than as a JSON boolean.
            jsonRequest.put("remember_me", "" + AppSettings.getPrefs(LoginActivity.this).getBoolean("SP_VAR_REMEMBER_ME", false));
        } catch (JSONException e) {
            e.printStackTrace();

            codeProgress.setVisibility(View.GONE);
            activateButton.setVisibility(View.VISIBLE);
        }

        ApiClient.getInstance().request(jsonRequest, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject responseJson) {
                Log.e("RES", "status: " + responseJson.optInt("status"));

                // Both callbacks restore the button first, so the form is usable again whether
                // handleResponse navigates away or fails.
                codeProgress.setVisibility(View.GONE);
                activateButton.setVisibility(View.VISIBLE);

                handleResponse(responseJson);
            }

            @Override
            public void onError(ApiError apiError) {
                codeProgress.setVisibility(View.GONE);
                activateButton.setVisibility(View.VISIBLE);

                Log.e("ERROR", "" + apiError.getCode() + " - " + apiError.getMessage() + " - " + apiError.getDescription());
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.txt_activation_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Saved credentials are used only when the username field is empty and rememberUserPass is
     * set, and then both values come from preferences. For example, an empty username with the
     * flag set sends the saved pair, while a typed username with an empty password fails
     * validation below.
     */
    private void loginWithCredentials(){
        String username = usernameInput.getText().toString().trim();
        String pass = passwordInput.getText().toString().trim();

        if(username.length() == 0 && rememberUserPass){
            username = AppSettings.getPrefs(LoginActivity.this).getString("SP_VAR_ACTIVATION_USERNAME", "");
            pass = AppSettings.getPrefs(LoginActivity.this).getString("SP_VAR_ACTIVATION_PASSWORD", "");
        }

        if(username.length() == 0){
            showError(getResources().getString(R.string.txt_enter_activation_username_please));
            return;
        }else if(pass.length() == 0){
            showError(getResources().getString(R.string.txt_enter_activation_password_please));
            return;
        }

        loginButton.setVisibility(View.GONE);
        loginProgress.setVisibility(View.VISIBLE);

        // Saved before the request; handleResponse later overwrites them with the server's
        // username and password, or blanks them on a rejected status.
        AppSettings.getPrefs(LoginActivity.this).edit().putString("SP_VAR_ACTIVATION_USERNAME", username).apply();
        AppSettings.getPrefs(LoginActivity.this).edit().putString("SP_VAR_ACTIVATION_PASSWORD", pass).apply();

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("mode", "login");
            jsonRequest.put("user", username);
            jsonRequest.put("pass", pass);
            // Sends the credential remember flag, as a string, from its own preference key rather
            // than the code flow's key.
            jsonRequest.put("remember_me", "" + AppSettings.getPrefs(LoginActivity.this).getBoolean("SP_VAR_REMEMBER_ME_USER_PASS", false));
        } catch (JSONException e) {
            e.printStackTrace();

            loginProgress.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        }

        ApiClient.getInstance().request(jsonRequest, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject responseJson) {
                Log.e("RES", "status: " + responseJson.optInt("status"));

                loginProgress.setVisibility(View.GONE);
                loginButton.setVisibility(View.VISIBLE);

                handleResponse(responseJson);
            }

            @Override
            public void onError(ApiError apiError) {
                loginProgress.setVisibility(View.GONE);
                loginButton.setVisibility(View.VISIBLE);

                Log.e("ERROR", "" + apiError.getCode() + " - " + apiError.getMessage() + " - " + apiError.getDescription());
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.txt_activation_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Saved values replace the inputs only when rememberM3u is set and all three fields are empty.
     * If any saved value is blank, the remember flag is cleared in memory and in preferences and
     * the method returns with no message, so later automatic attempts are skipped.
     */
    private void loginM3u(){
        String hostAddress = hostInput.getText().toString().trim();
        String username = m3uUsernameInput.getText().toString().trim();
        String pass = m3uPasswordInput.getText().toString().trim();

        if(rememberM3u && hostAddress.length() == 0 && username.length() == 0 && pass.length() == 0){
            username = AppSettings.getPrefs(LoginActivity.this).getString("SP_VAR_ACTIVATION_USERNAME_M3U", "");
            pass = AppSettings.getPrefs(LoginActivity.this).getString("SP_VAR_ACTIVATION_PASSWORD_M3U", "");
            hostAddress = AppSettings.getPrefs(LoginActivity.this).getString("SP_VAR_ACTIVATION_HOST", "");

            if(username.trim().length() == 0 || pass.trim().length() == 0 || hostAddress.trim().length() == 0) {
                rememberM3u = false;
                AppSettings.getPrefs(LoginActivity.this).edit().putBoolean("SP_VAR_REMEMBER_ME_M3U", rememberM3u).apply();
                return;
            }
        }

        Log.e("Data", hostAddress + " - " + username);

        if(hostAddress.length() == 0){
            showError("Enter the host address");
            return;
        }else{
            // Application.host is set as soon as the host passes validation, before the username
            // and password checks, so it stays set even if those checks fail.
            Application.host = hostAddress;
        }

        if(username.length() == 0){
            showError(getResources().getString(R.string.txt_enter_activation_username_please));
            return;
        }else if(pass.length() == 0){
            showError(getResources().getString(R.string.txt_enter_activation_password_please));
            return;
        }

        m3uLoginButton.setVisibility(View.GONE);
        m3uProgress.setVisibility(View.VISIBLE);

        // All three values are saved before the request whatever the outcome; only the remember
        // flag depends on the result.
        AppSettings.getPrefs(LoginActivity.this).edit().putString("SP_VAR_ACTIVATION_USERNAME_M3U", username).apply();
        AppSettings.getPrefs(LoginActivity.this).edit().putString("SP_VAR_ACTIVATION_PASSWORD_M3U", pass).apply();
        AppSettings.getPrefs(LoginActivity.this).edit().putString("SP_VAR_ACTIVATION_HOST", hostAddress).apply();

        // Needed because username is reassigned above, and the anonymous callback can capture only
        // effectively final locals.
        final String capturedUsername = username;

        // Username and password are URL-encoded as query values. For example, "a b&c" becomes
        // "a+b%26c", so characters such as & or = cannot split the query.
        ApiClient.getInstance().request("/player_api.php?username="+encodeQueryValue(username)+"&password="+encodeQueryValue(pass), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject responseJson) {
                try {
                    JSONObject userInfo = responseJson.getJSONObject("user_info");
                    // With auth 1, the remember flag is persisted only if its switch is checked,
                    // then NChannelsActivity opens with IS_HOST_LOGIN true and this screen
                    // finishes. Any other auth value restores the form and clears the remember
                    // flag without showing a message.
                    if(userInfo.getInt("auth") == 1){
                        if(rememberM3uSwitch.isChecked()){
                            AppSettings.getPrefs(LoginActivity.this).edit().putBoolean("SP_VAR_REMEMBER_ME_M3U", true).apply();
                        }

                        Intent intent = new Intent(LoginActivity.this, NChannelsActivity.class);
                        intent.putExtra("IS_HOST_LOGIN", true);

                        startActivity(intent);
                        finish();
                    }else{
                        m3uProgress.setVisibility(View.GONE);
                        m3uLoginButton.setVisibility(View.VISIBLE);

                        AppSettings.getPrefs(LoginActivity.this).edit().putBoolean("SP_VAR_REMEMBER_ME_M3U", false).apply();
                        rememberM3u = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    m3uProgress.setVisibility(View.GONE);
                    m3uLoginButton.setVisibility(View.VISIBLE);
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.txt_activation_failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(ApiError apiError) {
                m3uProgress.setVisibility(View.GONE);
                m3uLoginButton.setVisibility(View.VISIBLE);

                Log.e("ERROR", "" + apiError.getDescription() + " - Data: " + Application.host + " - " + capturedUsername);
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.txt_activation_failed), Toast.LENGTH_SHORT).show();

                // Clears only the in-memory flag; SP_VAR_REMEMBER_ME_M3U in preferences is left
                // unchanged.
                rememberM3u = false;
            }
        });
    }

    /**
     * Every Java runtime must support UTF-8, so the checked exception is rethrown as an unchecked
     * one rather than declared.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Finishing after startActivity removes the login screen from the back stack, so pressing back
     * on the master screen does not return here.
     */
    private void openMasterActivity(){
        Intent masterIntent = new Intent(this, NMasterActivity.class);
        startActivity(masterIntent);

        this.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * btn_skip and intro share a case that hides the intro and shows the code field. When
     * rememberCode is set, that case falls through into btn_activate, so dismissing the intro also
     * submits the remembered code.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_skip:
            case R.id.intro:{
                codeInput.setVisibility(View.VISIBLE);
                introVideo.stopPlayback();
                introLayout.setVisibility(View.GONE);

                // Breaks only when no code is remembered; otherwise execution continues into the
                // activate case.
                if(!rememberCode){
                    break;
                }
            }

            case R.id.btn_activate:{
                activateCode();
                break;
            }

            case R.id.btn_login:{
                loginWithCredentials();
                break;
            }

            // Opens another LoginActivity on top of this one with ACTIVATION_MODE 1, which shows
            // the credential form. Setting Application.activationMode to 0 lets that instance's
            // onCreate auto-submit the credentials when rememberUserPass is set.
            case R.id.btn_login_user_password:{
                Application.activationMode = 0;

                Intent intent = new Intent(this, LoginActivity.class);
                getSharedPreferences("SP", Context.MODE_PRIVATE).edit().putInt("ACTIVATION_MODE",
                        1).apply();

                intent.putExtra("ACTIVATION_MODE", 1);
                startActivity(intent);
                break;
            }

            case R.id.btn_login_m3u: {
                loginM3u();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        codeActivationLayout = findViewById(R.id.code_activation_layout);
        loginActivationLayout = findViewById(R.id.login_activation_layout);
        m3uLayout = findViewById(R.id.login_m3u_layout);

        // Mode 0, the default when the extra is absent, shows the code form; 1 shows the
        // credential form and 2 the host form. Any other value leaves visibility as the layout
        // defines it.
        int activationMode = getIntent().getIntExtra("ACTIVATION_MODE", 0);

        if(activationMode == 1){
            loginActivationLayout.setVisibility(View.VISIBLE);
            codeActivationLayout.setVisibility(View.GONE);
            m3uLayout.setVisibility(View.GONE);
        }else if(activationMode == 0){
            codeActivationLayout.setVisibility(View.VISIBLE);
            loginActivationLayout.setVisibility(View.GONE);
            m3uLayout.setVisibility(View.GONE);
        }else if(activationMode == 2){
            m3uLayout.setVisibility(View.VISIBLE);
            codeActivationLayout.setVisibility(View.GONE);
            loginActivationLayout.setVisibility(View.GONE);
        }

        codeInput = findViewById(R.id.txt_code);

        usernameInput = findViewById(R.id.txt_username);
        passwordInput = findViewById(R.id.txt_password);

        hostInput = findViewById(R.id.txt_host);
        m3uUsernameInput = findViewById(R.id.txt_username_m3u);
        m3uPasswordInput = findViewById(R.id.txt_password_m3u);

        rememberCodeSwitch = findViewById(R.id.switch_remember_me);
        rememberLoginSwitch = findViewById(R.id.switch_remember_me_login);
        rememberM3uSwitch = findViewById(R.id.switch_remember_me_login_m3u);

        codeProgress = findViewById(R.id.pbar_login);
        loginProgress = findViewById(R.id.pbar_login_login);
        m3uProgress = findViewById(R.id.pbar_login_login_m3u);
        skipButton = findViewById(R.id.btn_skip);
        activateButton = findViewById(R.id.btn_activate);
        loginButton = findViewById(R.id.btn_login);
        userPasswordLoginButton = findViewById(R.id.btn_login_user_password);
        m3uLoginButton = findViewById(R.id.btn_login_m3u);

        introLayout = findViewById(R.id.intro);
        introVideo = findViewById(R.id.vid_intro);
        introImage = findViewById(R.id.img_intro);

        codeProgress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        // These flags set the initial switch states and decide the auto-submit below. The switches
        // are checked before their listeners are attached, so these setChecked calls do not write
        // back to preferences.
        rememberCode =  AppSettings.getPrefs(LoginActivity.this).getBoolean("SP_VAR_REMEMBER_ME", false);
        rememberUserPass = AppSettings.getPrefs(LoginActivity.this).getBoolean("SP_VAR_REMEMBER_ME_USER_PASS", false);
        rememberM3u = AppSettings.getPrefs(LoginActivity.this).getBoolean("SP_VAR_REMEMBER_ME_M3U", false);
        rememberCodeSwitch.setChecked(rememberCode);
        rememberLoginSwitch.setChecked(rememberUserPass);
        rememberM3uSwitch.setChecked(rememberM3u);

        activateButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        userPasswordLoginButton.setOnClickListener(this);
        m3uLoginButton.setOnClickListener(this);

        // Each switch listener writes only to its preference key; the in-memory remember fields
        // keep their onCreate values until the screen is recreated.
        rememberCodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isRemember) {
                AppSettings.getPrefs(LoginActivity.this).edit().putBoolean("SP_VAR_REMEMBER_ME", isRemember).apply();
            }
        });

        rememberLoginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isRemember) {
                AppSettings.getPrefs(LoginActivity.this).edit().putBoolean("SP_VAR_REMEMBER_ME_USER_PASS", isRemember).apply();
            }
        });

        rememberM3uSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isRemember) {
                AppSettings.getPrefs(LoginActivity.this).edit().putBoolean("SP_VAR_REMEMBER_ME_M3U", isRemember).apply();
            }
        });

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);

        // At most one form is submitted automatically, chosen by the remember flags and the static
        // Application.activationMode rather than the intent's mode. For example, rememberM3u set
        // with Application.activationMode 2 calls loginM3u. The code branch runs whenever
        // rememberCode is set and neither earlier branch matched, whichever form is visible.
        if(rememberUserPass && Application.activationMode == 0) {
            loginWithCredentials();
        }else if(rememberM3u && Application.activationMode == 2) {
            loginM3u();
        }else if(rememberCode) {
            activateCode();
        }

        // Enables the code field one second after creation. Handler() binds to the current
        // thread's looper, which is the main thread in onCreate.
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
}

/*
 * Shows an entry screen for typing an M3U list link, with shortcuts to LoginActivityTV's
 * user/password and activation-code sign-in. When SP_VAR_REMEMBER_ME is stored true, onCreate
 * forwards straight to LoginActivityTV. A non-blank link is passed to NChannelsActivity as intent
 * extras, and each shortcut passes an ACTIVATION_MODE extra that LoginActivityTV uses to pick its
 * layout.
 */
package com.s9h.nasa4kplus.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nasa4kplus.iptv.AppSettings;
import com.nasa4kplus.iptv.R;

public class M3UListActivityTV extends AppCompatActivity implements View.OnClickListener {

    private EditText m3uLinkInput;
    private Button activateButton;
    LinearLayout activationCodeLoginLayout, userPasswordLoginLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() does not return from onCreate, so the layout below is still inflated and wired
        // before this activity closes.
        if(AppSettings.getPrefs(this).getBoolean("SP_VAR_REMEMBER_ME", false)) {
            Intent intent = new Intent(M3UListActivityTV.this, LoginActivityTV.class);
            startActivity(intent);
            finish();
        }

        setContentView(R.layout.activity_m3_ulist);

        m3uLinkInput = findViewById(R.id.txt_m3u_list);

        activateButton = findViewById(R.id.btn_activate);

        activationCodeLoginLayout = findViewById(R.id.btn_activation_code_login);
        userPasswordLoginLayout = findViewById(R.id.btn_user_password_login);

        activateButton.setOnClickListener(M3UListActivityTV.this);
        activationCodeLoginLayout.setOnClickListener(M3UListActivityTV.this);
        userPasswordLoginLayout.setOnClickListener(M3UListActivityTV.this);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Extra 1 makes LoginActivityTV show its user/password layout; the activation-code
            // branch below passes 0 for the code layout. Both branches finish this screen.
            case R.id.btn_user_password_login:
                intent = new Intent(M3UListActivityTV.this, LoginActivityTV.class);
                getSharedPreferences("SP", MODE_APPEND).edit().putInt("ACTIVATION_MODE", 0).apply();
                intent.putExtra("ACTIVATION_MODE", 1);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_activation_code_login:
                intent = new Intent(M3UListActivityTV.this, LoginActivityTV.class);
                getSharedPreferences("SP", MODE_APPEND).edit().putInt("ACTIVATION_MODE", 1).apply();
                intent.putExtra("ACTIVATION_MODE", 0);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_activate:
                // Only a blank check is made; the untrimmed text is what gets passed in
                // M3U_LIST_LINK.
                if(m3uLinkInput.getText().toString().trim().length() > 0) {
                    intent = new Intent(M3UListActivityTV.this, NChannelsActivity.class);
                    intent.putExtra("M3U_LIST", true);
                    intent.putExtra("M3U_LIST_LINK", m3uLinkInput.getText().toString());
                    startActivity(intent);
                } else {
                    Toast.makeText(M3UListActivityTV.this, "Enter the m3u list link", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}

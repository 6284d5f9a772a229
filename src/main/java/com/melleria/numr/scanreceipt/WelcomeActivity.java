package com.melleria.numr.scanreceipt;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The intro shown once, on the first start after install. MainActivity opens it (and finishes)
 * while the preference "isfirsttimeinstall" is true; "Get started" clears the flag, which nothing
 * else does, and goes back to MainActivity, which then shows the login screen.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_welcome);

        findViewById(R.id.welcome_get_started).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStarted();
            }
        });
    }

    /**
     * Marks the intro as seen and opens the login screen. Back instead of "Get started" leaves the
     * app, and the intro shows again on the next start.
     */
    void getStarted() {
        SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isfirsttimeinstall", false);
        editor.commit();

        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}

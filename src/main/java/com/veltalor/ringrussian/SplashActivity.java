/*
 * Shows the splash layout for one second, then opens MainActivity and finishes, so a back press in
 * the main screen does not return here.
 */
package com.veltalor.ringrussian;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.veltalor.ringinstrumental.R;

public class SplashActivity extends AppCompatActivity {

    Handler handler = new Handler();
    Runnable openMainRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            openMain();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The delay is 1000 ms; openMainRunnable then starts MainActivity and closes this screen.
        handler.postDelayed(openMainRunnable, 1000);
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash destroyed before its 1 s, as on rotation, opens nothing; its new one does.
        handler.removeCallbacks(openMainRunnable);
    }

    @Override
    public void onBackPressed() {
    }
}

/*
 * Splash screen that shows the app's version name, then opens HomeActivity and finishes itself.
 * onResume queues message 100 with a 2000 ms delay and onPause removes it, so the switch needs
 * 2000 ms of uninterrupted visibility. The handler treats any message as the signal.
 */
package com.zalvaro.racersmartroom;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        PackageManager manager = getApplicationContext().getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
            String version = packageInfo.versionName;
            // If the version cannot be read, the error is swallowed and the view keeps its layout
            // text.
            if (version != null) {
                tvVersion.setText("Version: " + version);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.sendEmptyMessageDelayed(100, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The next resume queues the message again, so a pause drops the one still waiting.
        handler.removeMessages(100);
    }

    /**
     * Created during construction on the main thread, so the screen switch runs there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent(MainActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    };
}

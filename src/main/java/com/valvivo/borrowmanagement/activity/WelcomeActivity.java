/*
 * Full-screen splash that shows the loading drawable and, after splashDelay, opens LoginActivity
 * and finishes. Each onStart starts a new waiting thread and onStop interrupts it. Leaving the
 * screen before the delay ends cancels the navigation, and coming back restarts the full wait.
 */
package com.valvivo.borrowmanagement.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.borrowmanagement.R;
import com.valvivo.borrowmanagement.utils.AppLog;

public class WelcomeActivity extends BaseActivity {

    @ViewInject(R.id.iv_welcome)
    ImageView welcomeImage;

    /**
     * Delay in milliseconds: 2 * 1000 = 2000, that is two seconds.
     */
    private long splashDelay = 2 * 1000;
    private Thread splashThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.log("WelcomeActivity", "onCreate()");

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);
        ViewUtils.inject(this);

        // setBackground only exists from API 16 (JELLY_BEAN), so older devices fall back to
        // setBackgroundDrawable.
        Drawable draw = this.getResources().getDrawable(R.drawable.loading);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            welcomeImage.setBackground(draw);
        else
            welcomeImage.setBackgroundDrawable(draw);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The wait runs off the main thread so the splash image can draw while the delay passes.
        // onStop interrupts it, and then the login screen is not opened.
        splashThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(splashDelay);

                } catch (InterruptedException e) {
                    e.printStackTrace();

                    // Returning here skips the login screen; this is how onStop cancels the
                    // splash.
                    AppLog.log("WelcomeActivity", "InterruptedException");
                    return;
                }

                AppLog.log("WelcomeActivity", "start to loginacitivity");
                Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        splashThread.start();
    }

    @Override
    protected void onStop() {
        // The thread is interrupted before super.onStop. A thread that has already finished is not
        // affected.
        splashThread.interrupt();
        super.onStop();
    }

}

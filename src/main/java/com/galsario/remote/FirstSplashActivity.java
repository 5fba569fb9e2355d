/*
 * Splash screen started by FirstActivity for a result: each time it becomes visible it waits 1600
 * ms, then runs the scale animation on the logo, and when the animation ends it hides the logo and
 * finishes, which hands control back to FirstActivity. onStop cancels a pending start, so leaving
 * within the delay postpones the animation until the next onStart.
 */
package com.galsario.remote;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.galsario.remote.enterprise.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirstSplashActivity extends AppCompatActivity {
    private static final Logger logger = LoggerFactory.getLogger("ST-Remote");

    /**
     * Created during field initialization on the main thread, so the tasks posted to it run on the
     * UI thread.
     */
    private final Handler handler = new Handler();
    private Animation animation;

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            finishSplash();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    private Runnable startTask = new Runnable() {
        @Override
        public void run() {
            try {
                // If the logo view is missing or the animation cannot start, the splash finishes
                // at once instead of waiting forever.
                findViewById(R.id.splash_logo).startAnimation(animation);
            } catch (Exception e) {
                logger.warn("Can not start animation, jump directly\n", e);
                finishSplash();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.trace("");

        setContentView(R.layout.activity_splash);
        // Loaded once in onCreate; the listener ties the end of the animation to finishSplash.
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.splash_scale);
        animation.setAnimationListener(animationListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.trace("");
    }

    @Override
    protected void onStart() {
        super.onStart();
        logger.trace("");

        handler.postDelayed(startTask, 1600);
    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.trace("");

        handler.removeCallbacks(startTask);
    }

    private void finishSplash() {
        logger.trace("");

        try {
            findViewById(R.id.splash_logo).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();
    }
}

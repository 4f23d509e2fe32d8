/*
 * Shows the splash layout and, when App.animationEnabled is set, plays a set made of the rotate
 * and left animations on the image. After delayMillis it starts MainActivity and finishes itself,
 * so Back does not return to the splash.
 */
package com.lordevo.newsheadlines;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

public class Splash extends Activity {

    /**
     * Delay in milliseconds before MainActivity starts.
     */
    final private int delayMillis = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        View splashLayout = findViewById(R.id.splash_linear);
        View splashImageView = findViewById(R.id.splashscreen);
        // A light gray at alpha 60 out of 255, so the background is mostly transparent.
        splashLayout.setBackgroundColor(Color.argb(60, 208, 208, 208));
        if (App.animationEnabled) {
            // The true argument makes both animations use the set's interpolator.
            AnimationSet set = new AnimationSet(true);

            Animation animation = AnimationUtils.loadAnimation(Splash.this,
                    R.anim.rotate);
            set.addAnimation(animation);
            animation = AnimationUtils.loadAnimation(Splash.this, R.anim.left);
            set.addAnimation(animation);
            splashImageView.setAnimation(set);
        }
        splashImageView.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                Intent mainIntent = new Intent(Splash.this, MainActivity.class);


                Splash.this.startActivity(mainIntent);

                // Finishing removes the splash from the back stack.
                Splash.this.finish();
            }
        }, delayMillis);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

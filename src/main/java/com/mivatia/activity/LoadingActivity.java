/*
 * Shows a loading screen for two seconds, then calls show() on WebUtils.session when it is set and
 * closes itself.
 */
package com.mivatia.activity;

import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.appcompat.app.AppCompatActivity;

import com.mivatia.facebook.WebUtils;
import com.mivatia.facebooklite.R;

public class LoadingActivity extends AppCompatActivity {


    private void finishLoading() {
        if (WebUtils.session!=null) WebUtils.session.show();
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        CountDownTimer countDownTimer;
        // The timer runs 2000 ms in total with 1000 ms ticks; the ticks do nothing, so only
        // onFinish matters.
        countDownTimer = new CountDownTimer(2000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {

                finishLoading();

            }
        };
        countDownTimer.start();

    }
}

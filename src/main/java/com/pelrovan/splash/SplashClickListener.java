package com.pelrovan.splash;

import android.view.View;

/**
 * In click-anywhere mode a tap anywhere on the ad starts its action.
 */
class SplashClickListener implements View.OnClickListener {
    final MainActivity activity;

    SplashClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.start_intent();
    }
}

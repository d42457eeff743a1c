package com.pelrovan.splash;

import android.view.View;

/**
 * The action button starts the ad's action.
 */
class ActionButtonListener implements View.OnClickListener {
    final MainActivity activity;

    ActionButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.start_intent();
    }
}

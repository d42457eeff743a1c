package com.pelrovan.splash;

import android.view.View;

/**
 * The close button of click-anywhere mode closes the splash.
 */
class CloseClickListener implements View.OnClickListener {
    final MainActivity activity;

    CloseClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.terminate();
    }
}

package com.pelrovan.splash;

import android.view.View;

/**
 * The detail button closes the splash; in button mode it is the screen's only way out.
 */
class DetailButtonListener implements View.OnClickListener {
    final MainActivity activity;

    DetailButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.terminate();
    }
}

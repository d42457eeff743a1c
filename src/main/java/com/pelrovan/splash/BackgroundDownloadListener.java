package com.pelrovan.splash;

import android.view.View;

/**
 * Closes the screen and leaves the download running in the background.
 */
class BackgroundDownloadListener implements View.OnClickListener {
    final MainActivity activity;

    BackgroundDownloadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}

package com.pelrovan.splash;

import android.view.View;

/**
 * The download overlay's X asks whether to exit.
 */
class CancelDownloadListener implements View.OnClickListener {
    final MainActivity activity;

    CancelDownloadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.cancelDialog();
    }
}

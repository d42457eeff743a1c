package com.pelrovan.splash;

import android.content.DialogInterface;

/**
 * The exit dialog's other answer: close the screen, the download goes on.
 */
class ContinueDownloadListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ContinueDownloadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}

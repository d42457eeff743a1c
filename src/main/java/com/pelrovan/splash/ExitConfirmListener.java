package com.pelrovan.splash;

import android.content.DialogInterface;

/**
 * The exit dialog's yes: cancel the download and close.
 */
class ExitConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ExitConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.terminate();
    }
}

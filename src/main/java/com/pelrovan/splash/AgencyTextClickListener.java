package com.pelrovan.splash;

import android.view.View;

/**
 * The agency text opens the site link when the settings enable it.
 */
class AgencyTextClickListener implements View.OnClickListener {
    final MainActivity activity;

    AgencyTextClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.goToVisitsaz();
    }
}

package com.pelrovan.splash;

import android.view.View;

/**
 * The agency logo opens the site link when the settings enable it.
 */
class AgencyLogoClickListener implements View.OnClickListener {
    final MainActivity activity;

    AgencyLogoClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.goToVisitsaz();
    }
}

/*
 * Forwards each click to the owning Archive's goToVisitsaz, which opens the site only while links
 * are enabled.
 */
package com.pelrovan.video_list.archive_video;

import android.view.View;

final class AdClickListener implements View.OnClickListener {
    Archive main;

    AdClickListener(Archive main) {
        this.main = main;
    }

    @Override
    public void onClick(View view) {
        main.goToVisitsaz();
    }
}

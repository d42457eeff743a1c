/*
 * Plays a tapped row's downloaded video in an external viewer and reports that playback to the
 * server.
 */
package com.pelrovan.video_list.archive_video;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.pelrovan.com.pelrovan.gen.AppVersionInfo;

import java.io.File;

final class VideoItemClickListener implements AdapterView.OnItemClickListener {

    Archive main;

    VideoItemClickListener(final Archive main) {
        this.main = main;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // If the file has left storageDir since the list was built, nothing happens and no report
        // is sent.
        if (main.exist(AdRepository.adFiles.get(position))) {
            String videoPath = AppVersionInfo.storageDir + AdRepository.adFiles.get(position);
            Intent videointent = new Intent(Intent.ACTION_VIEW);
            videointent.setDataAndType(Uri.fromFile(new File(videoPath)), "video/*");
            main.startActivity(videointent);
            // The status report is sent after startActivity, so it is skipped if starting the
            // viewer throws.
            main.sendstatus(position, "12");
        }
    }
}

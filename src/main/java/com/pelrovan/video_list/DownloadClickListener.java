/*
 * Handles the download-or-play button of one list row, with position indexing AdStore's lists.
 * When the activity's exist check says the row's video is not stored yet, it reports the click and
 * starts a VideoDownloadTask with the video URL and the ad's XML text as the log entry. Otherwise
 * it opens the stored file in a video viewer, relabels the button and reports status "12". The
 * "..." label is shown first in both cases.
 */
package com.pelrovan.video_list;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.Button;

import com.pelrovan.com.pelrovan.gen.AppVersionInfo;

import java.io.File;

class DownloadClickListener implements Button.OnClickListener {

    final private VideoListAdapter adapter;
    final private Button button;
    final private int position;
    final private Button onlineButton;

    DownloadClickListener(VideoListAdapter adapter, Button downloadButton, int position, Button playOnlineButton) {
        this.adapter = adapter;
        this.button = downloadButton;
        this.position = position;
        this.onlineButton = playOnlineButton;

    }

    @Override
    public void onClick(View view) {
        button.setText("...");


        if (!adapter.activity.exist(AdStore.intents.get(position))) {


                adapter.activity.sendclickmessage(position);

                VideoDownloadTask vdt = new VideoDownloadTask(adapter);
                vdt.setParams(adapter.context, button, onlineButton, position);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // The second argument becomes the log entry that DownloadSuccessRunnable
                    // writes through writeLog once the file is saved.
                    vdt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AdStore.intents.get(position), AdStore.ads.get(position));
                } else {
                    vdt.execute(AdStore.intents.get(position), AdStore.ads.get(position));
                }


        } else {


            // The path is built by plain concatenation, while VideoDownloadTask joins the same
            // parts with new File(dir, name); both give the same file only if storageDir ends with
            // a separator.
            String dir = AppVersionInfo.storageDir + adapter.activity.fileName(AdStore.intents.get(position));
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setDataAndType(Uri.fromFile(new File(dir)), "video/*");

            adapter.activity.startActivity(intent);
            button.setBackgroundResource(android.R.drawable.btn_default);
            button.setText("بازپخش");
            adapter.activity.sendstatus(position, "12");

        }
    }
}

/*
 * Opens the row's video URL directly in any app that handles video, then reports status "11". If
 * startActivity throws, for example when no app can handle the intent, a toast is shown instead
 * and no status is sent.
 */
package com.pelrovan.video_list;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

class OnlinePlayClickListener implements View.OnClickListener {
    final private VideoListAdapter adapter;
    final private int position;

    OnlinePlayClickListener(VideoListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        try {

            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setDataAndType(Uri.parse(AdStore.intents.get(position)), "video/*");
            adapter.activity.startActivity(intent);
            adapter.activity.sendstatus(position, "11");
        } catch (Exception e) {

            Toast.makeText(adapter.context, "نرم افزار لازم برای تماشای آنلاین روی دستگاه شما تصب نیست", Toast.LENGTH_LONG).show();
        }
    }
}

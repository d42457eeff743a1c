/*
 * Starts a background load of row i's arrow image into the given ImageView; the constructor does
 * all the work, and the object is kept only as the task's back reference.
 */
package com.pelrovan.video_list.archive_video;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

public class ArrowLoader {
    public ArrowLoader(Context context, ImageView arrow, int i) {
        ArrowBitmapTask task = new ArrowBitmapTask(this);
        task.index = i;
        task.image = arrow;
        task.context = context;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();
    }
}

/*
 * Loads a list row's ad image on the thread pool. The constructor starts the task, doInBackground
 * decodes the saved file for the image URL at position, and onPostExecute sets the bitmap on the
 * main thread.
 */
package com.pelrovan.video_list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;

/**
 * Sets a row's image from list_ad/ in the background; a missing file leaves the placeholder.
 */
public class AdImageLoader extends AsyncTask<Void, Void, Bitmap> {
    final Context context;
    final ImageView image;
    final int position;

    public AdImageLoader(Context context, ImageView image, int position) {
        this.context = context;
        this.image = image;
        this.position = position;
        // Because the task starts here, callers must not execute it again, since AsyncTask allows
        // one run per instance.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        String name = AdStore.fileNameFromUrl(AdStore.images.get(position));
        return BitmapFactory.decodeFile(new File(context.getFilesDir(), "list_ad/" + name).getPath());
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) image.setImageBitmap(bitmap);
    }
}

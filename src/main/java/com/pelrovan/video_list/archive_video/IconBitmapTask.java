package com.pelrovan.video_list.archive_video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;

/**
 * Decodes the ad's image from the app files directory and sets it on image; a missing file leaves
 * the placeholder.
 */
final class IconBitmapTask extends AsyncTask<Void, Void, Bitmap> {
    public ImageView image;
    public int index;
    public Context context;
    public IconBitmapTask(final AdIconLoader main) { this.main = main; }
    final AdIconLoader main;

    @Override
    protected Bitmap doInBackground(Void... params) {
        String name = main.fileName(AdRepository.adImages.get(index));
        return BitmapFactory.decodeFile(new File(context.getFilesDir(), "list_ad/" + name).getPath());
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (result != null) image.setImageBitmap(result);
    }
}

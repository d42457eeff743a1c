/*
 * Loads the arrow image for one list row from the app's files directory into an ImageView, waiting
 * in the background until the file exists. The loader sets image, index and context before
 * execution, and onPostExecute applies the decoded bitmap on the main thread.
 */
package com.pelrovan.video_list.archive_video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

final class ArrowBitmapTask extends AsyncTask<Void, Void, Bitmap> {
    public ImageView image;
    public int index;
    public Context context;
    public ArrowBitmapTask(final ArrowLoader main) { this.main = main; }
    final ArrowLoader main;

    protected Bitmap loadBitmap(Void... params) {
        FileInputStream fileInput = null;
        Bitmap bmp = null;
        int sleepMilliSeconds = 1000;
        File filesDir = context.getFilesDir();
        // The path is list_ad/arrow<index>.png under the files directory; for example, index 3
        // reads list_ad/arrow3.png.
        File file = new File(filesDir, "list_ad/arrow" + index + ".png");
        boolean loaded = false;
        // wait for the arrow image to appear, backing off one more second each try, until the
        // screen that shows it finishes or the task is interrupted
        while (!loaded && !(context instanceof Activity && ((Activity) context).isFinishing())) {

            try {

                fileInput = new FileInputStream(file);
                BitmapFactory.Options bfOptions = new BitmapFactory.Options();
                // inSampleSize 2 decodes at half the width and half the height, which is a quarter
                // of the pixels.
                bfOptions.inSampleSize = 2;
                bfOptions.inJustDecodeBounds = false;
                bmp = BitmapFactory.decodeStream(fileInput, null, bfOptions);
                // loaded is set even when decodeStream returns null for an unreadable file, so a
                // bad file ends the loop with a null bitmap.
                loaded = true;
                fileInput.close();
            } catch (FileNotFoundException e) {
                try {
                    Thread.sleep(sleepMilliSeconds);
                    sleepMilliSeconds += 1000;
                } catch (InterruptedException interrupted) {
                    return null;
                }
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bmp;

    }

    /**
     * A null result, coming from an interrupt, a finishing screen or an undecodable file, clears
     * whatever the view showed.
     */
    protected void showBitmap(Bitmap result) {
        image.setImageBitmap(result);
        super.onPostExecute(result);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return loadBitmap(params);
    }
    @Override
    protected void onPostExecute(Bitmap result) {
        showBitmap(result);
    }
}

/*
 * Starts a background load of one ad's icon into a given ImageView, keyed by the file's position
 * in AdRepository.adFiles; all the work happens in the constructor.
 */
package com.pelrovan.video_list.archive_video;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

public class AdIconLoader
{
    public AdIconLoader(Context context, ImageView adIcon, String fname)
    {
        IconBitmapTask iconBitmapTask = new IconBitmapTask(this);
        // A name that is not in adFiles starts no task, so the view keeps whatever image it
        // already shows.
        int n = indexOfAd(fname);
        if (n != -1) {
            iconBitmapTask.index = n;
            iconBitmapTask.image = adIcon;
            iconBitmapTask.context = context;
            // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool lets
            // icons for several rows load together.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                iconBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            else
                iconBitmapTask.execute(new Void[0]);
        }
    }

    /**
     * Returns the first matching index; since loadAds lists each file name once, this equals the
     * row position of that ad.
     */
    private int indexOfAd(String fname) {
        for (int i = 0; i < AdRepository.adFiles.size(); i++) {
            if (AdRepository.adFiles.get(i).equals(fname))  return i;
        }
        return -1;
    }

    String fileName(String l) {
        int i = l.lastIndexOf('/');
        return l.substring(i + 1, l.length());
    }

}

/*
 * Runs the APK download for the splash. prepare resets the overlay, and doInBackground streams the
 * URL to a file and publishes the bytes so far with the total. onProgressUpdate turns those into
 * the bar and labels, and onPostExecute either hands the file to the installer or reports failure.
 * Setting cancelled stops the loop, deletes the partial file and suppresses any result.
 */
package com.pelrovan.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.pelrovan.com.pelrovan.gen.AppVersionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the advertised APK, keeping the overlay's bar, size and percent current, then opens
 * the package installer. A failed download hands "3" to install_result, which schedules retries.
 */
class ApkDownloadTask extends AsyncTask<String, Integer, File> {
    final MainActivity activity;
    /**
     * This is written from the main thread and read by the worker loop, which is why it is
     * volatile.
     */
    volatile boolean cancelled = false;

    ApkDownloadTask(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * This touches the overlay's views, so it must run on the main thread.
     */
    void prepare(MainActivity activity) {
        activity.bar.setMax(100);
        activity.bar.setProgress(0);
        activity.size_txt.setText(String.format("%d KB/ %d KB", 0, 0));
        activity.percent_txt.setText(String.format("%d", 0) + "%");
    }

    @Override
    protected File doInBackground(String... urls) {
        // Without external write permission the APK goes to the app's own files dir. The name is
        // the URL's last segment, so ".../app.apk" is saved as app.apk.
        File dir = activity.checkWriteExternalPermission()
                ? new File(AppVersionInfo.storageDir) : activity.getFilesDir();
        File file = new File(dir, urls[0].substring(urls[0].lastIndexOf('/') + 1));
        try {
            dir.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            int length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int total = 0, read;
            while (!cancelled && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                total += read;
                publishProgress(total, length);
            }
            out.close();
            in.close();
            if (cancelled) {
                file.delete();
                return null;
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Long math keeps total*100 from overflowing int past about 21 MB; for example, 512000 of
        // 2048000 bytes gives 25. An unknown length of -1 shows 0% and a 0 KB total.
        int percent = progress[1] > 0 ? (int) (progress[0] * 100L / progress[1]) : 0;
        activity.bar.setProgress(percent);
        activity.size_txt.setText(String.format("%d KB/ %d KB", progress[0] / 1024, Math.max(progress[1], 0) / 1024));
        activity.percent_txt.setText(String.format("%d", percent) + "%");
    }

    @Override
    protected void onPostExecute(File file) {
        // A cancelled task reports nothing, so install_result is not called.
        if (cancelled) return;
        if (file == null) {
            activity.install_result("3");
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // This flag is needed because the installer is started from the application context, not
        // from an activity.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.getApplicationContext().startActivity(install);
        activity.install_result("1");
    }
}

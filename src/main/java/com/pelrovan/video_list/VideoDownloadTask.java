/*
 * Downloads one video URL into AppVersionInfo.storageDir, under the file name the activity derives
 * from that URL, working off the UI thread. setParams must be called before execute, because the
 * success and failure callbacks read context and button. On success it posts
 * DownloadSuccessRunnable with the log entry. On any exception it posts DownloadFailureRunnable
 * and hands the file name to the activity's Corrupt.
 */
package com.pelrovan.video_list;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.pelrovan.com.pelrovan.gen.AppVersionInfo;

public class VideoDownloadTask extends AsyncTask {

    Context context;
    Button button;
    Button onlineButton;
    int position;
    final VideoListAdapter adapter;

    public VideoDownloadTask(VideoListAdapter videoListAdapter) {
        adapter = videoListAdapter;
    }

    /**
     * aurl[0] is the video URL and aurl[1] is the text to append to the log after a successful
     * save.
     */
    protected Void downloadVideo(String... aurl) {
        int count;
        try {
            String url = aurl[0];
            URL urlToDownload = new URL(url);
            String logEntry = aurl[1];

            HttpURLConnection conection = (HttpURLConnection)
                    urlToDownload.openConnection();

            conection.setRequestMethod("GET");

            conection.setDoOutput(true);

            // Errors from connecting, such as an unreachable host, are thrown here and handled by
            // the catch below; the file bytes themselves are read through openStream on the URL
            // further down.
            conection.connect();

            int lenghtOfFile = conection.getContentLength();
            String pathStorageDir = AppVersionInfo.storageDir;
            File dir = new File(pathStorageDir);

            // Creates the storage directory and any missing parents; an existing directory is left
            // as is.
            dir.mkdirs();
            File file = new File(dir, adapter.activity.fileName(aurl[0]));

            // Any earlier copy is removed so the new download starts from an empty file.
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fileOutput = new FileOutputStream(file);
            InputStream inputStream = new BufferedInputStream(urlToDownload.openStream());

            byte bufferBytes[] = new byte[1024];

            try {
                while ((count = inputStream.read(bufferBytes)) != -1) {

                    fileOutput.write(bufferBytes, 0, count);
                }
            } finally {
                fileOutput.close();
                inputStream.close();
            }

            // Success is posted only after both streams have closed without error.
            adapter.activity.runOnUiThread(new DownloadSuccessRunnable(this, logEntry));
        } catch (Exception e) {
            Log.e("DownloadVideo", "Download Video Error! " + e);
            adapter.activity.runOnUiThread(new DownloadFailureRunnable(this));
            // Corrupt is called on this background thread, not on the UI thread.
            adapter.activity.Corrupt(adapter.activity.fileName(aurl[0]));
        }

        return null;
    }




    /**
     * Supplies the UI objects the callbacks use; the onlineButton and position fields are stored
     * here for the row.
     */
    public void setParams(Context context, Button button, Button onlineButton, int position) {
        this.context = context;
        this.button = button;
        this.onlineButton = onlineButton;
        this.position = position;
    }

    /**
     * Appends message exactly as given, with no separator added, to AppVersionInfo.logFileName in
     * the app's private files directory. On failure it shows a Toast, so it must run on a thread
     * with a Looper, as it does when DownloadSuccessRunnable calls it.
     */
    public void writeLog(String message) {
        String filename = AppVersionInfo.logFileName;

        String file = context.getFilesDir().getAbsolutePath() + "/" + filename;
        FileWriter fw;

        try {

            fw = new FileWriter(file, true);
            fw.write(message);
            fw.flush();

            fw.close();
        } catch (Exception e) {
            Toast.makeText(context, "error ; " + e, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Expects exactly two String arguments, the URL and the log entry, as
        // DownloadClickListener passes them.
        return downloadVideo((String) params[0], (String) params[1]);
    }
}

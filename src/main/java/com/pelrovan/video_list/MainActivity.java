/*
 * Builds the video list screen from the saved ad lists. onCreate parses list_ad/xml0.xml, xml1.xml
 * and so on into AdStore's static lists. It then shows a ListView backed by VideoListAdapter and
 * sends a View report per ad, or shows a label when there are no ads. Helpers let rows check and
 * delete files in the video folder and send click and status reports, each setting View_Click
 * first.
 */
package com.pelrovan.video_list;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrovan.com.pelrovan.gen.AppVersionInfo;

import java.io.File;

/**
 * The video list screen: a row per ad of the lists that AdListLoader saved, each to download or
 * play. Reports go out through ListReportTask, which takes View_Click when it is made.
 */
public class MainActivity extends Activity {
    String identity = "";
    String View_Click = "View";

    /** Deletes a file of that name from the video folder. */
    void Corrupt(String name) {
        // storageDir ends in "/", so plain concatenation builds the path.
        new File(AppVersionInfo.storageDir + name).delete();
    }

    /** Whether the file named by the URL's last path segment is in the video folder. */
    Boolean exist(String url) {
        File root = new File(AppVersionInfo.storageDir);
        // Creates the folder if it is absent, so the check has that side effect.
        root.mkdirs();
        return new File(root, fileName(url)).exists();
    }

    String fileName(String url) {
        // ".../v/clip.mp4" gives "clip.mp4". With no slash, lastIndexOf returns -1 and the whole
        // string is returned.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public void sendclickmessage(int position) {
        // The field stays "Click" after this call, so later list tasks keep that kind until
        // sendstatus changes it.
        View_Click = "Click";
        new ListReportTask(this, position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    public void sendstatus(int position, String status) {
        View_Click = "Status";
        new ListReportTask(this, position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, status);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getStringExtra gives null when the extra is absent.
        identity = getIntent().getStringExtra("identity");

        new AdStore(getApplicationContext());
        AdStore.clearLists();
        // The loop stops at the first missing index, so with xml0 and xml2 but no xml1, only xml0
        // is read.
        for (int i = 0; new File(getFilesDir(), "list_ad/xml" + i + ".xml").exists(); i++) {
            AdStore.parseAdXml("xml" + i + ".xml");
        }

        RelativeLayout par = new RelativeLayout(this);
        par.setBackgroundColor(Color.parseColor("#000000"));
        if (AdStore.adIds.size() != 0) {
            ListView videoListView = new ListView(this);
            videoListView.setBackgroundColor(Color.parseColor("#000000"));
            videoListView.setDivider(new ColorDrawable(Color.parseColor("#ede7e7")));
            videoListView.setDividerHeight(1);
            videoListView.setAdapter(new VideoListAdapter(this, this));
            par.addView(videoListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // View_Click is still "View" here on a new activity, so these are view reports, and
            // the "" argument is unused.
            for (int i = 0; i < AdStore.adIds.size(); i++) {
                new ListReportTask(this, i).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        } else {
            TextView alertLabel = new TextView(getApplicationContext());
            alertLabel.setGravity(Gravity.CENTER);
            alertLabel.setTextSize(20);
            alertLabel.setText(" ");
            if (AdStore.noAds)
                alertLabel.setText("\u062f\u0631 \u062d\u0627\u0644 \u062d\u0627\u0636\u0631 \u0627\u06cc\u0646 \u0644\u06cc\u0633\u062a \u062e\u0627\u0644\u06cc \u0627\u0633\u062a");
            par.addView(alertLabel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setContentView(par);
    }
}

/*
 * Builds in code a black screen that lists the downloaded ad videos from AdRepository, or a
 * centered notice when there are none. onCreate reloads the static ad lists, reads the caller's
 * "identity" extra, and then builds the list with ArchiveAdapter, VideoItemClickListener and a
 * clickable banner. Each report goes through an ArchiveReportTask, which copies View_Click when it
 * is constructed, so every sender sets that field just before creating its task. From Honeycomb
 * on, all tasks run on the thread pool rather than one at a time.
 */
package com.pelrovan.video_list.archive_video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrovan.com.pelrovan.gen.AppVersionInfo;

import java.io.File;

/**
 * Lists ad videos already downloaded to AppVersionInfo.storageDir and reports views, clicks and playback
 * status for them through ArchiveReportTask.
 */
@SuppressWarnings("deprecation")
public class Archive extends Activity
{

    /**
     * The name is concatenated onto AppVersionInfo.storageDir with no separator added, so the directory
     * string has to end with one.
     */
    private void Corrupt(String st)
    {
        File file = new File(AppVersionInfo.storageDir + st);
        file.delete();
    }

    /**
     * Opens AppVersionInfo.siteUrl in a viewer only when AdRepository.linkEnabled is true; its static
     * initializer sets it to false.
     */
    final void goToVisitsaz()
    {
        Intent actionView = new Intent(Intent.ACTION_VIEW);
        actionView.setData(Uri.parse(AppVersionInfo.siteUrl));
        if (AdRepository.linkEnabled) {
            startActivity(actionView);
        }
    }

    /**
     * Sends one "View" report per loaded ad, task i reporting adIds entry i. View_Click is set
     * first because each task takes it when it is made.
     */
    private void senddisplayallmessage()
    {
        View_Click = "View";
        // The single empty argument fills the String[] the task expects; only Status reports read
        // it.
        String[] args = {""};
        for (int i = 0; i < AdRepository.adIds.size(); i++) {
            ArchiveReportTask V = new ArchiveReportTask(Archive.this, i);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                V.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
            else
                V.execute(args);
        }
    }

    /**
     * Accepts a URL or a bare name: fileName keeps the part after the last '/', which leaves a
     * bare name such as "ad7.mp4" unchanged. mkdirs creates the storage directory as a side
     * effect.
     */
    Boolean exist(String n)
    {
        String rootPath = AppVersionInfo.storageDir;

        File root = new File(rootPath);
        root.mkdirs();

        File playFile = new File(root, fileName(n));
        if (playFile.exists())
            return true;
        else
            return false;
    }

    String fileName(String url)
    {
        int i = url.lastIndexOf('/');
        return url.substring(i + 1, url.length());
    }

    /**
     * Maps the phone's current network type to the label sent as networkType. A type that is not
     * in the switch, such as one added in later platform versions, leaves "".
     */
    public String get_network(Context con)
    {
        String s = "";
        TelephonyManager telephonyManager;
        telephonyManager = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
        int i = telephonyManager.getNetworkType();

        switch (i) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
                s = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                s = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                s = "EVDO rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                s = "EVDO rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                s = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                s = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                s = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                s = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                s = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                s = "Unknown";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                s = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                s = "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                s = "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                s = "EVDO rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                s = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                s = "LTE";
                break;
        }
        return s;
    }

    /**
     * Set in onCreate from the starting intent's "identity" extra and posted as token_identity; it
     * is null when the extra is absent.
     */
    String identity = "";
    /**
     * Selects the endpoint for the next ArchiveReportTask: "View", "Click" or "Status". Each task
     * takes it when it is created.
     */
    String View_Click = "View";

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    RelativeLayout par;

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Reattaches the view tree built in onCreate instead of rebuilding it, so par must already
        // be set when a configuration change arrives.
        setContentView(par);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before any setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        new AdRepository(getApplicationContext());
        // appContext must be in place before loadAds, which reads the files directory and logs
        // errors through it.
        AdRepository.appContext = this.getApplicationContext();
        // The lists are static and outlive this activity, so they are cleared before reloading;
        // otherwise each visit would append the same ads again.
        AdRepository.clearLists();
        AdRepository.loadAds();

        // Read before any report task is created, because every task posts this value.
        identity = getIntent().getStringExtra("identity");

        RelativeLayout.LayoutParams view_params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams bannerParam = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 30);
        bannerParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bannerParam.setMargins(20, 0, 0, 0);

        TextView bannerLabel = new TextView(getApplicationContext());
        bannerLabel.setLayoutParams(bannerParam);
        bannerLabel.setText(AppVersionInfo.agencyName);
        bannerLabel.setTextColor(Color.parseColor("#f1eeee"));

        par = new RelativeLayout(this);
        LinearLayout vert_lay = new LinearLayout(this);
        ListView videoListView = new ListView(this);
        videoListView.setLayoutParams(view_params);
        vert_lay.setBackgroundColor(Color.parseColor("#000000"));
        par.setBackgroundColor(Color.parseColor("#000000"));
        videoListView.setBackgroundColor(Color.parseColor("#000000"));
        videoListView.setDivider(new ColorDrawable(Color.parseColor("#ede7e7")));
        videoListView.setDividerHeight(1);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        vert_lay.setGravity(Gravity.CENTER);
        vert_lay.setPadding(0, 5, 0, 30);
        vert_lay.setOrientation(LinearLayout.VERTICAL);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        vert_lay.setLayoutParams(layoutParams);
        // Takes the default listSelector drawable from the theme's listViewStyle and applies it to
        // the list. The TypedArray is recycled once the drawable is taken.
        int[] attrs = {android.R.attr.listSelector};
        TypedArray ta = obtainStyledAttributes(null, attrs, android.R.attr.listViewStyle, 0);
        Drawable listSelector = ta.getDrawable(0);
        ta.recycle();
        videoListView.setSelector(listSelector);
        // ArchiveAdapter reads the AdRepository lists directly, so they must be loaded before this
        // line.
        videoListView.setAdapter(new ArchiveAdapter(this, this));

        videoListView.setOnItemClickListener(new VideoItemClickListener(this));

        TextView AlertLabel = new TextView(getApplicationContext());
        RelativeLayout.LayoutParams alertParam = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        AlertLabel.setGravity(Gravity.CENTER);
        alertParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        AlertLabel.setTextSize(20);
        AlertLabel.setText(" ");
        // The notice appears only when the XML had no <ad>. When ads exist but none has a
        // downloaded video, adTitles is still empty and the label that is shown keeps its blank
        // text.
        if (AdRepository.listEmpty)
            AlertLabel.setText("\u062f\u0631 \u062d\u0627\u0644 \u062d\u0627\u0636\u0631 \u0627\u06cc\u0646 \u0644\u06cc\u0633\u062a \u062e\u0627\u0644\u06cc \u0627\u0633\u062a");
        AlertLabel.setLayoutParams(alertParam);

        bannerLabel.setOnClickListener(new AdClickListener(this));
        // One View report goes out per loaded ad each time onCreate runs, including when the
        // activity is recreated. The list and banner are added only when at least one ad was kept.
        if (AdRepository.adTitles.size() != 0) {
            senddisplayallmessage();
            vert_lay.addView(videoListView, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            par.addView(vert_lay);
            par.addView(bannerLabel);
        } else {
            par.addView(AlertLabel, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // par stays in the field so that onConfigurationChanged can set it again.
        setContentView(par);
    }

    /**
     * Posts a Click report for row p. Because p indexes adIds, it must still be within range when
     * the task runs.
     */
    public void sendclickmessage(int p)
    {
        View_Click = "Click";
        String[] args = {""};
        ArchiveReportTask   V = new ArchiveReportTask(Archive.this, p);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            V.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
        else
            V.execute(args);
    }

    /**
     * Posts a Status report for row p; s is sent as the status field.
     */
    public void sendstatus(int p, String s)
    {
        View_Click = "Status";
        String[] args = {s};
        ArchiveReportTask   V = new ArchiveReportTask(Archive.this, p);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            V.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
        else
            V.execute(args);
    }
}

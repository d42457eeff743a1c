/*
 * Builds a full-screen splash entirely in code from settings that SplashConfig.load reads for the
 * name passed in the launching Intent. The splash is either an image decoded from app-private
 * storage (state "Image") or a title and description text screen, with an agency label and either
 * a button row or a tap-anywhere surface. Display and click events go out through MessageTask,
 * each created right after View_Click is set to "View" or "Click". start_intent dispatches the
 * configured action, including an APK download that shows a progress overlay built ahead of time
 * in onCreate. install_result either reports a status or schedules retries, and any exception in
 * onCreate is reported through ErrorLogTask unless disabled, then the activity finishes.
 */
package com.pelrovan.splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrovan.com.pelrovan.gen.AppVersionInfo;
import com.pelrovan.com.pelrovan.gen.ErrorLogTask;

import java.io.File;
import java.io.FileInputStream;

/**
 * Has no layout resource: onCreate builds the view tree by hand, and later methods reach the views
 * through the fields below.
 */
public class MainActivity extends Activity {

    /**
     * Bottom row holding the action button, a spacer and the detail button, added only when
     * tap-anywhere mode is off; start_intent hides it when a download begins.
     */
    LinearLayout linear;
    /**
     * Horizontal progress bar inside the download overlay; its id 1 anchors the status, size and
     * percent labels placed around it.
     */
    ProgressBar bar;
    /**
     * rootLayout is the content view; relative holds the splash itself; progressLayout is the
     * download overlay, attached to rootLayout only in the download_install branch of
     * start_intent.
     */
    RelativeLayout rootLayout, relative, progressLayout;
    /**
     * Overlay labels that start as "0 KB/ 0 KB" and "0%".
     */
    TextView size_txt, percent_txt;
    /**
     * Stays null until the download_install action creates it.
     */
    ApkDownloadTask downloadTask;
    /**
     * These three hold the launching Intent extras once onCreate runs, and tryAgain forwards them
     * unchanged.
     */
    String xml_name = "";
    String img_name = "";
    String identity = "";
    /**
     * Either "View" or "Click"; set just before each MessageTask is created.
     */
    String View_Click = "View";
    /**
     * Becomes true only when Dark finds the sampled pixel dark, and selects a light or black
     * colour for the agency text.
     */
    Boolean Back_Dark = false;

    /**
     * Judges the image by a single pixel 10 px in from the bottom-right corner, weighted
     * 0.299/0.587/0.114 for red/green/blue, so the sum stays in 0–255. For grey (100,100,100):
     * 29.9 + 58.7 + 11.4 = 100 < 150, so dark. For (200,200,200) the sum is 200, so light. A
     * bitmap narrower or shorter than 10 px gives a negative coordinate, getPixel throws, and
     * onCreate's catch handles it.
     */
    private Boolean Dark(Bitmap bitmap) {
        Boolean Is_Dark;
        double R = 0, G = 0, B = 0;

        int pixel = bitmap.getPixel(
                bitmap.getWidth() - 10, bitmap.getHeight() - 10);

        R += Color.red(pixel) * 0.299;
        G += Color.green(pixel) * 0.587;
        B += Color.blue(pixel) * 0.114;

        if ((R + G + B) < 150) {
            Is_Dark = true;
        } else {
            Is_Dark = false;
        }
        return Is_Dark;
    }

    /**
     * checkCallingOrSelfPermission returns PERMISSION_GRANTED if either the calling process or
     * this one holds the permission; any other result gives false.
     */
    final boolean checkWriteExternalPermission() {
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        int res = getApplicationContext().checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The Intent is built every time, but the browser opens only when
     * SplashConfig.visitsazLinkEnabled is set.
     */
    final void goToVisitsaz() {
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(AppVersionInfo.siteUrl));
        if (SplashConfig.visitsazLinkEnabled) {
            startActivity(browser);
        }
    }

    /**
     * Any status except "3" is sent once through StatusReportTask. For "3", one TryAgainScheduler
     * is scheduled per count from SplashConfig.retryCount down to 1, each with double the delay of
     * the one before. With retryCount 3 the schedulers get (3, 15000 ms), (2, 30000 ms) and (1,
     * 60000 ms), and the activity finishes. A retryCount of 0 schedules nothing and only finishes.
     */
    final void install_result(String status) {
        if (!status.equals("3")) {
            StatusReportTask task = new StatusReportTask(this, getApplicationContext());

            String[] param = {status};

            // From Honeycomb on, executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run
            // alongside other AsyncTasks instead of queuing on the default serial executor; older
            // releases fall back to plain execute.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
            } else {
                task.execute(param);
            }
        } else {
            int period;
            // Overwrites the field's starting value, so every call restarts the countdown from the
            // configured count.
            insist_counter = SplashConfig.retryCount;
            period = 15 * 1000;
            while (insist_counter != 0) {
                TryAgainScheduler obj = new TryAgainScheduler(MainActivity.this, insist_counter, period);
                obj.schedule();
                insist_counter = insist_counter - 1;
                period = period + period;//doubled
            }
        /*End of loop*/

            finish();
        }
    }

    /**
     * Runs from start_intent before any action is dispatched, so a click is reported even when the
     * action type matches no case.
     */
    private void sendclickmessage() {

        // View_Click is assigned before the task is created, which takes it.
        View_Click = "Click";
        MessageTask task = new MessageTask(this, getApplicationContext());

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Called only once, at the end of onCreate, after the content view is set, so early exits and
     * exceptions send no display report.
     */
    private void senddisplaymessage() {
        View_Click = "View";
        MessageTask task = new MessageTask(this, getApplicationContext());

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * The click is reported first, then SplashConfig.actionType picks the case.
     * SplashConfig.actionData is the URL, number, address or download source, depending on the
     * type.
     */
    final void start_intent() {

        sendclickmessage();

        switch (SplashConfig.actionType) {
            case "view":
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(SplashConfig.actionData));
                // The view and edit cases skip startActivity when actionData is empty; the other
                // cases have no such check.
                if (!"".equals(SplashConfig.actionData))
                startActivity(browserIntent);
                break;

            case "video":
                Intent video = new Intent(Intent.ACTION_VIEW);
                video.setDataAndType(Uri.parse(SplashConfig.actionData), "video/*");
                startActivity(video);
                break;

            // ACTION_VIEW with a tel: URI opens the dialer with the number filled in and does not
            // place the call.
            case "call":
                Intent callIntent = new Intent(Intent.ACTION_VIEW);
                callIntent.setData(Uri.parse("tel:" + SplashConfig.actionData));
                startActivity(callIntent);
                break;

            // Opens an SMS composer with the recipient in the "address" extra and a fixed body
            // ending with the ad title.
            case "sms":
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);

                smsIntent.setType("vnd.android-dir/mms-sms");
                smsIntent.putExtra("address", SplashConfig.actionData);
                smsIntent.putExtra("sms_body", "درخواست اطلاعات بیشتر برای تبلیغ  " + SplashConfig.adTitle);

                startActivity(smsIntent);
                break;

            // Wrapped in a chooser so the user picks the mail app; actionData becomes the single
            // recipient.
            case "email":
                final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/html");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{SplashConfig.actionData});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "درخواست اطلاعات بیشتر برای تبلیغ  " + SplashConfig.adTitle);
                emailIntent.putExtra(Intent.EXTRA_TEXT, "درخواست اطلاعات بیشتر");

                startActivity(Intent.createChooser(emailIntent, "Send Email"));
                break;

            case "edit":
                Intent editIntent = new Intent(Intent.ACTION_EDIT);
                editIntent.setData(Uri.parse(SplashConfig.actionData));
                if (!"".equals(SplashConfig.actionData))
                startActivity(editIntent);
                break;

            // Shows the overlay, hides the button row and starts ApkDownloadTask with actionData
            // as its only parameter.
            case "download_install":


                // progressLayout has MATCH_PARENT params, so it covers the whole splash.
                rootLayout.addView(progressLayout);

                // INVISIBLE keeps the row's space in the layout, unlike GONE, so the rest of the
                // splash does not shift under the overlay.
                linear.setVisibility(View.INVISIBLE);


                downloadTask = new ApkDownloadTask(MainActivity.this);
                // prepare runs before the task is executed.
                downloadTask.prepare(this);
                String[] filepath = new String[1];
                filepath[0] = SplashConfig.actionData;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filepath);
                } else {
                    downloadTask.execute(filepath);
                }
                break;

            // Any other action type does nothing beyond the click report already sent.
            default:
                break;
        }

    }

    final void terminate() {

        // downloadTask is null unless a download was started. The catch absorbs that
        // NullPointerException so finish() is always reached.
        try {
            downloadTask.cancelled = true;
        } catch (Exception ex) {
        }
        finish();
    }

    /**
     * The Toast shows the counter received. SplashAgain gets the same image, config and identity
     * extras plus counter - 1 under the key "conter" exactly as written, so a call with 3 passes
     * 2.
     */
    final void tryAgain(int counter) {
        Toast.makeText(MainActivity.this, "counter is " + counter, Toast.LENGTH_SHORT).show();

        Intent i = new Intent(MainActivity.this, SplashAgain.class);
        i.putExtra("img_name", img_name);
        i.putExtra("xml_name", xml_name);
        i.putExtra("identity", identity);
        i.putExtra("conter", counter - 1);
        i.putExtra("state", State);
        startActivity(i);

    }

    /**
     * Asks for confirmation while a download runs. The positive button goes to ExitConfirmListener
     * and the negative one to ContinueDownloadListener. The empty LinearLayout becomes the dialog
     * body.
     */
    public void cancelDialog() {

        GradientDrawable body = new GradientDrawable();
        body.setColor(0xFFeaebd9);
        body.setCornerRadius(5);
        body.setStroke(1, 0xff000000);

        AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.this);
        LinearLayout l = new LinearLayout(MainActivity.this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        l.setOrientation(LinearLayout.VERTICAL);
        l.setBackgroundColor(Color.parseColor("#074755"));

        l.setLayoutParams(lp);
        l.setGravity(Gravity.CLIP_VERTICAL);
        l.setPadding(2,2,2,2);
        TextView title = new TextView(MainActivity.this);
        title.setText("آیا تمایل به خروج دارید؟");
        title.setPadding(40, 40, 40, 40);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(20);

        ad.setView(l);

        ad.setTitle("آیا تمایل به خروج دارید؟");
        // A custom title view replaces the plain title set on the line above.
        ad.setCustomTitle(title);
        ad.setPositiveButton("بله", new ExitConfirmListener(this))
                .setNegativeButton("ادامه دانلود در پس زمینه ", new ContinueDownloadListener(this));
        ad.show();
    }

    /**
     * Maps the TelephonyManager network type code to a short label. NETWORK_TYPE_UNKNOWN gives
     * "Unknown", and any code not listed falls to default and returns the empty string.
     */
    public String get_network(Context context) {
        String strNetworkType = "";
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = mTelephonyManager.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                strNetworkType = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                strNetworkType = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                strNetworkType = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                strNetworkType = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                strNetworkType = "EVDO rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                strNetworkType = "EVDO rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                strNetworkType = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                strNetworkType = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                strNetworkType = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                strNetworkType = "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                strNetworkType = "EVDO rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                strNetworkType = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                strNetworkType = "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                strNetworkType = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                strNetworkType = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                strNetworkType = "Unknown";
                break;
            default:
                break;
        }
        return strNetworkType;
    }

    /**
     * "1" once an image splash is built, "0" for a text splash.
     */
    String View_Mode = "0";
    String State = "";

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, so the
     * catch is what produces false.
     */
    public boolean isAppInstalled(String packageName) {
        boolean installed = false;
        try {
            getPackageManager().getApplicationInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Only install_result uses this counter, and it resets it before use.
     */
    int insist_counter = 1;


    /**
     * Leaving out the super call makes the back key do nothing, so the splash closes only through
     * its own buttons, listeners or finish calls.
     */
    @Override
    public void onBackPressed() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, which happens much later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A missing "state" extra leaves State null, so State.equals below throws and onCreate
        // takes its error path.
        img_name = getIntent().getStringExtra("img_name");
        xml_name = getIntent().getStringExtra("xml_name");
        identity = getIntent().getStringExtra("identity");
        State = getIntent().getStringExtra("state");

        try {
            // Loads the settings first, because every later branch reads SplashConfig fields.
            SplashConfig.load(this, xml_name);

            int l = 0;
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;

            // l is the shorter screen side. On 1080×1920 it is 1080, so the agency logo becomes
            // 1080/4 = 270 by 1080/7 = 154 px.
            if (height > width) {
                l = width;
            } else {
                l = height;
            }

            rootLayout = new RelativeLayout(getApplicationContext());
            rootLayout.setBackgroundColor(Color.parseColor("#000000"));

            RelativeLayout.LayoutParams scrollParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);//get all screen

            RelativeLayout.LayoutParams infoParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);//centerInParent
            infoParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            relative = new RelativeLayout(getApplicationContext());

            relative.setLayoutParams(infoParam);

            TextView agency_name_txt = new TextView(getApplicationContext());

            RelativeLayout.LayoutParams agency_name_txt_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            agency_name_txt_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            agency_name_txt_param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            agency_name_txt_param.setMargins(20, 0, 0, 20);

            agency_name_txt.setLayoutParams(agency_name_txt_param);
            agency_name_txt.setText(AppVersionInfo.agencyName);

            View agency_name_logo = new View(getApplicationContext());
            RelativeLayout.LayoutParams agency_name_logo_param = new RelativeLayout.LayoutParams(l / 4, l / 7);

            agency_name_logo_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            agency_name_logo_param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            agency_name_logo.setLayoutParams(agency_name_logo_param);

            // "Image" shows the stored picture; any other state builds the text screen.
            if (State.equals("Image")) {

                File dir = getFilesDir();
                File file = new File(dir, img_name);
                FileInputStream fis = new FileInputStream(file);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 halves both dimensions (a quarter of the pixels), so a 2000×1000
                // file decodes to 1000×500.
                options.inSampleSize = 2;
                options.inJustDecodeBounds = false;

                // decodeStream returns null for data it cannot decode; the getHeight call below
                // then throws into the catch.
                Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);
                fis.close();

                // Orientation follows the picture's shape; a square image counts as portrait.
                if (bitmap.getHeight() >= bitmap.getWidth()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                // Sized to the display metrics read above, and centred.
                RelativeLayout.LayoutParams imageparam = new RelativeLayout.LayoutParams(width, height);//get all screen

                imageparam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                ImageView image = new ImageView(getApplicationContext());
                image.setLayoutParams(imageparam);
                image.setImageBitmap(bitmap);

                if (Dark(bitmap)) {
                    Back_Dark = true;
                }

                if (Back_Dark) {
                    agency_name_txt.setTextColor(Color.parseColor("#eaebd9"));
                } else {
                    agency_name_txt.setTextColor(Color.parseColor("#000000"));
                }
                View_Mode = "1";
                relative.addView(image);


            } else {


                // Nothing to show: close without building the layout or sending the display report.
                if (SplashConfig.titleText.equals("") && SplashConfig.descriptionText.equals("")) {
                    finish();
                    return;
                }

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                RelativeLayout main_layout = new RelativeLayout(getApplicationContext());
                main_layout.setGravity(Gravity.CENTER);

                RelativeLayout.LayoutParams main_layout_param = new RelativeLayout.LayoutParams(width, height);
                main_layout_param.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                // An empty colour keeps the default background; a malformed one makes
                // Color.parseColor throw into the catch.
                if (!SplashConfig.backgroundColor.equals("")) {
                    main_layout.setBackgroundColor(Color.parseColor(SplashConfig.backgroundColor));
                }

                main_layout.setLayoutParams(main_layout_param);

                View line = new View(getApplicationContext());
                // The MATCH_PARENT × height/10 size is replaced by 40×40 px on the next lines, and
                // the minimum height is set to 10% of the screen height. This centred view is the
                // anchor: the title sits above it and the description below.
                RelativeLayout.LayoutParams Vparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height / 10);
                Vparam.height = 40;
                Vparam.width = 40;
                line.setMinimumHeight((height * 10) / 100);
                Vparam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                line.setLayoutParams(Vparam);

                // Ids only need to be unique among children of the same RelativeLayout, so reusing
                // 1 for the progress bar in the overlay does not clash.
                line.setId(1);

                TextView title = new TextView(getApplicationContext());
                RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                title.setSingleLine(false);
                title.setLineSpacing(1, (float) 1.20);
                titleParam.addRule(RelativeLayout.ABOVE, line.getId());
                titleParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                title.setGravity(Gravity.CENTER);
                title.setText(SplashConfig.titleText);
                // setTextSize takes sp, and integer division keeps it whole: a 1920 px tall screen
                // gives a title of 192 and a description of 76.
                title.setTextSize((height * 10) / 100);
                if (!SplashConfig.titleColor.equals("")) {
                    title.setTextColor(Color.parseColor(SplashConfig.titleColor));
                }
                // A missing or unreadable Font.ttf asset throws; the empty catch leaves the
                // default typeface.
                try {
                    Typeface yourtypeface = Typeface.createFromAsset(getAssets(), "Font.ttf");
                    title.setTypeface(yourtypeface);
                } catch (Exception ex) {

                }
                title.setLayoutParams(titleParam);

                TextView description = new TextView(getApplicationContext());
                RelativeLayout.LayoutParams descriptionParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                description.setSingleLine(false);
                description.setLineSpacing(1, (float) 1.20);
                descriptionParam.addRule(RelativeLayout.BELOW, line.getId());

                descriptionParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                description.setGravity(Gravity.CENTER);
                description.setText(SplashConfig.descriptionText);
                description.setTextSize((height * 4) / 100);
                if (!SplashConfig.descriptionColor.equals("")) {
                    description.setTextColor(Color.parseColor(SplashConfig.descriptionColor));
                }
                try {
                    Typeface yourtypeface = Typeface.createFromAsset(getAssets(), "Font.ttf");
                    description.setTypeface(yourtypeface);
                } catch (Exception ex) {

                }
                description.setLayoutParams(descriptionParam);

                try {
                    Typeface yourtypeface = Typeface.createFromAsset(getAssets(), "Font.ttf");
                    title.setTypeface(yourtypeface);
                    description.setTypeface(yourtypeface);
                } catch (Exception ex) {

                }

                // Children added later are drawn on top, so the title is drawn over the
                // description where they overlap.
                main_layout.addView(line, Vparam);
                main_layout.addView(description);
                main_layout.addView(title);
                // In text mode the agency label takes the description colour when one is set.
                if (!SplashConfig.descriptionColor.equals("")) {
                    agency_name_txt.setTextColor(Color.parseColor(SplashConfig.descriptionColor));
                }
                View_Mode = "0";
                relative.addView(main_layout);

            }

            // A pale rounded background with a black 1 px outline, set on the detail, action and
            // background-download buttons.
            GradientDrawable body = new GradientDrawable();
            body.setColor(0xFFeaebd9);
            body.setCornerRadius(5);
            body.setStroke(1, 0xff000000);


            linear = new LinearLayout(getApplicationContext());

            RelativeLayout.LayoutParams linearParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            linear.setGravity(Gravity.CENTER);
            linear.setPadding(0, 5, 0, 30);
            linear.setOrientation(LinearLayout.HORIZONTAL);

            linearParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            linearParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            linear.setLayoutParams(linearParam);

            // A 30×30 empty view used as a gap between the two buttons in the row.
            View v = new View(getApplicationContext());
            RelativeLayout.LayoutParams vLineParam = new RelativeLayout.LayoutParams(30, 30);

            vLineParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            vLineParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            v.setLayoutParams(vLineParam);

            Button detailBTN = new Button(getApplicationContext());
            RelativeLayout.LayoutParams moreParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            moreParam.setMargins(5, 5, 10, 10);
            moreParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            detailBTN.setBackgroundDrawable(body);
            detailBTN.setTextColor(Color.parseColor("#000000"));
            detailBTN.setText(SplashConfig.detailButtonText);
            detailBTN.setLayoutParams(moreParam);
            detailBTN.setGravity(Gravity.CENTER);

            Button go = new Button(getApplicationContext());
            RelativeLayout.LayoutParams goParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            goParam.setMargins(10, 5, 5, 10);
            goParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            go.setBackgroundDrawable(body);
            go.setTextColor(Color.parseColor("#000000"));
            go.setText(SplashConfig.actionButtonText);
            go.setLayoutParams(goParam);
            go.setGravity(Gravity.CENTER);

            // Half-transparent close button in the top right corner, added only in tap-anywhere
            // mode.
            Button close = new Button(getApplicationContext());
            RelativeLayout.LayoutParams cancelParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            cancelParam.setMargins(10, 5, 5, 10);
            cancelParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            cancelParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            close.setBackgroundColor(Color.parseColor("#80000000"));
            close.setTextColor(Color.parseColor("#80ffffff"));
            close.setText("X");
            close.setLayoutParams(cancelParam);
            close.setGravity(Gravity.CENTER);

            //declear progressbar layout
            progressLayout = new RelativeLayout(getApplicationContext());
            RelativeLayout.LayoutParams progresslayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            progresslayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);

            progressLayout.setBackgroundColor(Color.parseColor("#80595757"));
            progressLayout.setLayoutParams(progresslayoutParam);
            // A clickable overlay takes every tap over its area, so touches do not reach the
            // splash views underneath while the download runs.
            progressLayout.setClickable(true);



            // Built with the activity as context, together with the horizontal progress bar style
            // attribute.
            bar = new ProgressBar(
                    MainActivity.this, null, android.R.attr.progressBarStyleHorizontal);
            bar.setId(1);


            RelativeLayout.LayoutParams barParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            barParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            barParam.setMargins(10, 10, 40, 40);

            bar.setLayoutParams(barParam);

            TextView statusTXT = new TextView(getApplicationContext());
            statusTXT.setText("در حال دانلود ...");
            RelativeLayout.LayoutParams statusParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            statusParam.addRule(RelativeLayout.BELOW, bar.getId());
            statusParam.addRule(RelativeLayout.CENTER_HORIZONTAL);


            statusTXT.setTextColor(Color.parseColor("#FFFFFF"));
            statusTXT.setTextSize(20);
            statusParam.setMargins(10, 40, 40, 10);
            statusTXT.setLayoutParams(statusParam);

            //size
            size_txt = new TextView(getApplicationContext());
            size_txt.setText(String.format("%d KB/ %d KB", 0, 0));
            RelativeLayout.LayoutParams sizeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            sizeParam.addRule(RelativeLayout.ABOVE, bar.getId());
            sizeParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            size_txt.setTextColor(Color.parseColor("#FFFFFF"));
            size_txt.setTextSize(20);
            sizeParam.setMargins(20, 20, 20, 20);
            size_txt.setLayoutParams(sizeParam);

            //percent
            percent_txt = new TextView(getApplicationContext());
            percent_txt.setText(String.format("%d", 0) + "%");
            RelativeLayout.LayoutParams percentParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            percentParam.addRule(RelativeLayout.ABOVE, bar.getId());
            percentParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            percent_txt.setTextColor(Color.parseColor("#FFFFFF"));
            percent_txt.setTextSize(20);
            percentParam.setMargins(20, 20, 20, 20);
            percent_txt.setLayoutParams(percentParam);

            LinearLayout download_linear = new LinearLayout(getApplicationContext());
            RelativeLayout.LayoutParams downloadParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            downloadParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            download_linear.setGravity(Gravity.CENTER);
            download_linear.setLayoutParams(downloadParam);


            Button background_btn = new Button(getApplicationContext());
            RelativeLayout.LayoutParams backgroundParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            backgroundParam.setMargins(10, 10, 10, 10);
            backgroundParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

            background_btn.setBackgroundDrawable(body);
            background_btn.setTextColor(Color.parseColor("#000000"));
            background_btn.setText("دانلود در پس زمینه");
            backgroundParam.setMargins(10, 10, 40, 40);
            background_btn.setGravity(Gravity.CENTER);

            background_btn.setLayoutParams(moreParam);


            background_btn.setOnClickListener(new BackgroundDownloadListener(this));


            // Close button of the overlay, top left, wired to CancelDownloadListener.
            Button cancelBTN = new Button(getApplicationContext());
            RelativeLayout.LayoutParams cancelBTNParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            cancelBTNParam.setMargins(10, 5, 5, 10);
            cancelBTNParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            cancelBTNParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            cancelBTN.setBackgroundColor(Color.parseColor("#80000000"));
            cancelBTN.setTextColor(Color.parseColor("#80ffffff"));
            cancelBTN.setText("X");
            cancelBTN.setLayoutParams(cancelBTNParam);
            cancelBTN.setGravity(Gravity.CENTER);
            cancelBTN.setOnClickListener(new CancelDownloadListener(this));

            download_linear.addView(background_btn);

            // Filled now but shown only once start_intent attaches the overlay to rootLayout.
            progressLayout.addView(bar);
            progressLayout.addView(download_linear);
            progressLayout.addView(percent_txt);
            progressLayout.addView(size_txt);
            progressLayout.addView(cancelBTN);
            progressLayout.addView(statusTXT);


            // The agency logo and text are added only when logoMode is "image"; otherwise neither
            // appears.
            if ("image".equals(SplashConfig.logoMode)) {
                relative.addView(agency_name_logo);
                relative.addView(agency_name_txt);


            }
            // In tap-anywhere mode the whole splash takes the click through SplashClickListener
            // and only the close button is added; the button row and the agency listeners are used
            // only in the other mode.
            if (SplashConfig.clickAnywhere) {
                relative.addView(close);
                rootLayout.addView(relative);
                setContentView(rootLayout);
                close.setOnClickListener(new CloseClickListener(this));
                relative.setOnClickListener(new SplashClickListener(this));
            } else {
                linear.addView(go);
                linear.addView(v);
                linear.addView(detailBTN);
                relative.addView(linear);
                rootLayout.addView(relative);
                setContentView(rootLayout);
                go.setOnClickListener(new ActionButtonListener(this));
                detailBTN.setOnClickListener(new DetailButtonListener(this));
                agency_name_txt.setOnClickListener(new AgencyTextClickListener(this));
                agency_name_logo.setOnClickListener(new AgencyLogoClickListener(this));


            }


            // Reached only when the whole layout was built and set without throwing.
            senddisplaymessage();

        } catch (Exception e) {

            // Reports a "display" failure with the exception text, unless
            // SplashConfig.errorReportDisabled is set; the activity finishes either way.
            ErrorLogTask task = new ErrorLogTask(getApplicationContext());
            String[] param = {"display", e.toString(), "Splash"};
            if (!(SplashConfig.errorReportDisabled)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
                } else {
                    task.execute(param);
                }
            }
            finish();
            e.printStackTrace();

        }


    }
}

/*
 * Sends one splash report as a form POST on a background thread. doInBackground collects the
 * device, network and identity fields, then calls reportUrl, which appends the report's own fields
 * and picks the endpoint. StatusReportTask overrides reportUrl to reuse all of this for status
 * reports. A failure anywhere in the try block is sent to ErrorLogTask with source "Splash" and is
 * not retried.
 */
package com.pelrovan.splash;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pelrovan.com.pelrovan.gen.AltIdProvider;
import com.pelrovan.com.pelrovan.gen.DeviceIdProvider;
import com.pelrovan.com.pelrovan.gen.DeviceInfo;
import com.pelrovan.com.pelrovan.gen.ErrorLogTask;
import com.pelrovan.com.pelrovan.gen.HttpClient;
import com.pelrovan.com.pelrovan.gen.HttpMethod;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts the splash report that the activity's View_Click named when the task was made: "View" or
 * "Click".
 */
class MessageTask extends AsyncTask<String, Void, Void> {
    final MainActivity activity;
    final Context context;
    final String View_Click;

    MessageTask(MainActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        // Copied now so that later changes to the activity's View_Click, made for other reports,
        // don't change which endpoint this task uses.
        View_Click = activity.View_Click;
    }

    /** Adds the report's own fields and returns its URL. */
    String reportUrl(List<NameValuePair> data, String... params) {
        data.add(new BasicNameValuePair("Version", DeviceInfo.getAppVersion(context)));
        // Only the exact string "View" picks the view endpoint; "Click", any other value or null
        // goes to the click endpoint.
        return "View".equals(View_Click)
                ? "http://webservice3.example/ads.svc/savi/" : "http://webservice3.example/ads.svc/saci/";
    }

    @Override
    protected Void doInBackground(String... params) {
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        data.add(new BasicNameValuePair("phoneId1", new DeviceIdProvider(context).getDeviceId()));
        data.add(new BasicNameValuePair("phoneId2", new AltIdProvider(context).getAltId()));
        data.add(new BasicNameValuePair("packageName", context.getPackageName()));
        // adId and ip are sent empty from the splash.
        data.add(new BasicNameValuePair("adId", ""));
        data.add(new BasicNameValuePair("ip", ""));
        try {
            data.add(new BasicNameValuePair("networkType", activity.get_network(context)));
            data.add(new BasicNameValuePair("carrierName",
                    ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName()));
            data.add(new BasicNameValuePair("manufacturer", Build.MANUFACTURER));
            data.add(new BasicNameValuePair("model", Build.MODEL));
            data.add(new BasicNameValuePair("device", Build.DEVICE));
            data.add(new BasicNameValuePair("product", Build.PRODUCT));
            data.add(new BasicNameValuePair("sdkVersion", Build.VERSION.SDK));
            // The coordinates are fixed at "1" and are never read from the device.
            data.add(new BasicNameValuePair("latitude", "1"));
            data.add(new BasicNameValuePair("longitude", "1"));
            data.add(new BasicNameValuePair("token_identity", activity.identity));
            data.add(new BasicNameValuePair("screenSize", DeviceInfo.getScreenSize(context)));
            // This is called last so the report's own fields follow the common ones in the body.
            // It sits inside the try so that an override that throws, such as StatusReportTask run
            // with no argument, gets logged.
            String url = reportUrl(data, params);
            new HttpClient().request(HttpMethod.POST, url, headers, data);
        } catch (Exception e) {
            new ErrorLogTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    "savi or saci or adi webservices", e.toString(), "Splash");
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Sends one report about a video list ad on a background thread. It sends the common device,
 * network and identity fields and the ad's id from AdStore, then the fields and endpoint that
 * View_Click selects. MainActivity sets View_Click just before it creates a task. Failures go to
 * ErrorLogTask with source "Video_list".
 */
package com.pelrovan.video_list;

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
 * Posts one report about the ad at position: the endpoint follows the activity's View_Click as
 * it was when the task was made; "Status" sends the task's argument as "status".
 */
class ListReportTask extends AsyncTask<String, Void, Void> {
    final MainActivity main;
    final int position;
    final String View_Click;

    ListReportTask(MainActivity main, int position) {
        this.main = main;
        this.position = position;
        // Copied here because the activity's field keeps the last kind set, so a later click or
        // status call would otherwise change a report that has not been sent yet.
        View_Click = main.View_Click;
    }

    @Override
    protected Void doInBackground(String... strings) {
        // The application context is used for every read below, not the activity itself.
        Context context = main.getApplicationContext();
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        // Read once, then sent as "packageVersion" or as "Version" depending on the branch.
        String version = DeviceInfo.getAppVersion(context);
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        data.add(new BasicNameValuePair("phoneId1", new DeviceIdProvider(context).getDeviceId()));
        data.add(new BasicNameValuePair("phoneId2", new AltIdProvider(context).getAltId()));
        data.add(new BasicNameValuePair("packageName", context.getPackageName()));
        // This is outside the try, so an out-of-range position throws here and is not sent to the
        // error log.
        data.add(new BasicNameValuePair("adId", AdStore.adIds.get(position)));
        data.add(new BasicNameValuePair("ip", ""));
        try {
            data.add(new BasicNameValuePair("networkType", new AdListLoader(context, 0).getNetworkTypeName(context)));
            data.add(new BasicNameValuePair("carrierName",
                    ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName()));
            data.add(new BasicNameValuePair("manufacturer", Build.MANUFACTURER));
            data.add(new BasicNameValuePair("model", Build.MODEL));
            data.add(new BasicNameValuePair("device", Build.DEVICE));
            data.add(new BasicNameValuePair("product", Build.PRODUCT));
            data.add(new BasicNameValuePair("sdkVersion", Build.VERSION.SDK));
            data.add(new BasicNameValuePair("latitude", "1"));
            data.add(new BasicNameValuePair("longitude", "1"));
            // A null identity goes out empty, since HttpClient encodes null values as "".
            data.add(new BasicNameValuePair("token_identity", main.identity));
            data.add(new BasicNameValuePair("screenSize", DeviceInfo.getScreenSize(context)));
            String url;
            // "Status" posts to adi, "View" to vlavi and anything else, such as "Click", to vlaci.
            // Only the Status branch reads strings[0].
            if ("Status".equals(View_Click)) {
                data.add(new BasicNameValuePair("status", strings[0]));
                data.add(new BasicNameValuePair("packageVersion", version));
                url = "http://webservice3.adserver.example/ads.svc/adi/";
            } else {
                data.add(new BasicNameValuePair("Version", version));
                url = "View".equals(View_Click)
                        ? "http://webservice3.adserver.example/ads.svc/vlavi/"
                        : "http://webservice3.adserver.example/ads.svc/vlaci/";
            }
            new HttpClient().request(HttpMethod.POST, url, headers, data);
        } catch (Exception e) {
            new ErrorLogTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    "vlavi or vlaci or adi webservices", e.toString(), "Video_list");
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Posts one error record to the log service on a background thread, and the splash and video list
 * report tasks start it from their catch blocks. The three arguments become the event, error and
 * source form fields, and the package name and versionName are added to them. The response is
 * discarded.
 */
package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Run with (event, error text, source): posts them with the package name and the app's version
 * to the log service. Its own failure is only printed.
 */
public class ErrorLogTask extends AsyncTask<String, Void, Void> {
    Context context;

    public ErrorLogTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        // A missing argument throws here and, like a failed request, ends only in a printed stack
        // trace, with no retry.
        try {
            List<NameValuePair> headers = new ArrayList<NameValuePair>();
            List<NameValuePair> data = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("Accept", "application/json"));
            data.add(new BasicNameValuePair("event", params[0]));
            data.add(new BasicNameValuePair("error", params[1]));
            data.add(new BasicNameValuePair("source", params[2]));
            data.add(new BasicNameValuePair("packageName", context.getPackageName()));
            data.add(new BasicNameValuePair("Version", DeviceInfo.getAppVersion(context)));
            new HttpClient().request(HttpMethod.POST, "http://webservice3.example/ads.svc/log/", headers, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Reuses MessageTask's fields and error logging for status reports, replacing the endpoint choice
 * so that View_Click plays no part.
 */
package com.pelrovan.splash;

import android.content.Context;

import com.pelrovan.com.pelrovan.gen.DeviceInfo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * Run with a status: posts it as "status", with "packageVersion", to the status service.
 */
class StatusReportTask extends MessageTask {

    StatusReportTask(MainActivity activity, Context context) {
        super(activity, context);
    }

    @Override
    String reportUrl(List<NameValuePair> data, String... params) {
        // The base reportUrl isn't called, so "Version" is absent. With no argument, params[0]
        // throws and MessageTask logs it.
        data.add(new BasicNameValuePair("status", params[0]));
        data.add(new BasicNameValuePair("packageVersion", DeviceInfo.getAppVersion(context)));
        return "http://webservice3.example/ads.svc/adi/";
    }
}

/*
 * Sends one usage report about an ad in the archive list to the ad server, on a background thread.
 * The constructor runs on the calling thread, where it copies the Archive's report kind and
 * prepares the device id provider; doInBackground then gathers device and network details and
 * posts them as form fields with a JSON Accept header. The report kind picks the endpoint and the
 * extra version or status fields. Request failures are logged through ErrorLogTask and are not
 * passed back to the caller.
 */
package com.pelrovan.video_list.archive_video;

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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Posts one report about the ad at position. The endpoint follows main.View_Click as it was when
 * the task was made.
 */
final class ArchiveReportTask extends AsyncTask
{

    public ArchiveReportTask(final Archive main, int pos) {
        super();
        this.main = main;
        position = pos;
        // Copying the kind here, rather than in doInBackground, keeps it fixed even if the Archive
        // sets the field again before this task runs.
        View_Click = main.View_Click;
        deviceIdProvider = new DeviceIdProvider(main.getApplicationContext());
    }

    /**
     * strings[0] is read only for Status reports; the other kinds accept the one-element empty
     * array that the Archive passes.
     */
    protected Void sendReport(String... strings)
    {
        HttpClient client = new HttpClient();
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        List<NameValuePair> headers = new ArrayList<NameValuePair>();

        String phoneId1 = deviceIdProvider.getDeviceId();
        String phoneId2 = new AltIdProvider(main.getApplicationContext()).getAltId();
        // The network type and carrier name are read when the report is sent, not when the task
        // was made.
        String network = main.get_network(main.getApplicationContext());
        TelephonyManager tel = (TelephonyManager)
                main.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        String NetworkOperator = tel.getNetworkOperatorName();
        String manufacturer, model, device, product, sdkVersion, versionId, packageName;
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        device = Build.DEVICE;
        product = Build.PRODUCT;
        String screen = DeviceInfo.getScreenSize(main);
        versionId = DeviceInfo.getAppVersion(main.getApplicationContext());
        sdkVersion = Build.VERSION.SDK;
        packageName = main.getPackageName();

        headers.add(new BasicNameValuePair("Accept", "application/json"));

        data.add(new BasicNameValuePair("phoneId1", phoneId1));
        data.add(new BasicNameValuePair("phoneId2", phoneId2));
        data.add(new BasicNameValuePair("packageName", packageName));
        // adIds is read when the task runs, so position must still index it then; this line sits
        // outside the try below.
        data.add(new BasicNameValuePair("adId", AdRepository.adIds.get(position)));
        data.add(new BasicNameValuePair("ip", ""));
        data.add(new BasicNameValuePair("networkType", network));
        data.add(new BasicNameValuePair("carrierName", NetworkOperator));
        data.add(new BasicNameValuePair("manufacturer", manufacturer));
        data.add(new BasicNameValuePair("model", model));
        data.add(new BasicNameValuePair("device", device));
        data.add(new BasicNameValuePair("product", product));
        data.add(new BasicNameValuePair("sdkVersion", sdkVersion));
        data.add(new BasicNameValuePair("latitude", "1"));
        data.add(new BasicNameValuePair("longitude", "1"));
        data.add(new BasicNameValuePair("token_identity", main.identity));
        data.add(new BasicNameValuePair("screenSize", screen));
        try {
            // == compares references. It matches because every value stored in View_Click is one
            // of these same interned literals; a string built at run time would match no branch,
            // and nothing would be posted.
            if (View_Click == "View") {
                data.add(new BasicNameValuePair("Version", versionId));
                String url = "http://webservice3.adserver.example/ads.svc/vlavi/";
                client.request(HttpMethod.POST, url, headers, data);
            } else if (View_Click == "Click") {
                data.add(new BasicNameValuePair("Version", versionId));
                String url = "http://webservice3.adserver.example/ads.svc/vlaci/";
                client.request(HttpMethod.POST, url, headers, data);
            } else if (View_Click == "Status") {
                data.add(new BasicNameValuePair("status", strings[0]));
                data.add(new BasicNameValuePair("packageVersion", versionId));
                String url = "http://webservice3.adserver.example/ads.svc/adi/";
                client.request(HttpMethod.POST, url, headers, data);
            }

        } catch (Exception e) {
            // Any exception from the requests ends up here: it is logged with a label, the
            // exception text and "Video_archive", then printed, and the task still completes with
            // null.
            ErrorLogTask task = new ErrorLogTask(main.getApplicationContext());
            String[] params = {"vlavi or vlaci or adi webservices", e.toString(), "Video_archive"};
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            else
                task.execute(params);
            e.printStackTrace();
        }

        return null;
    }

    final Archive main;
    private int position;
    private String View_Click;
    DeviceIdProvider deviceIdProvider;

    @Override
    protected Object doInBackground(Object[] objects) {
        // The cast holds because callers pass a String[] as the varargs array, and that same array
        // object arrives here; an Object[] built any other way would throw ClassCastException.
        return sendReport((String[]) objects);
    }
}

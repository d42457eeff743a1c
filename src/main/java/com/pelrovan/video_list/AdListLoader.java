/*
 * Downloads ad listings and their media into a "list_ad" folder under the app's private files
 * directory, as an AsyncTask that works off the UI thread. doInBackground calls loadAds, which
 * first empties that folder. For each of count rounds, loadAds POSTs device, network and app
 * details to the ad service, writes the response to xmlN.xml and has AdStore parse it into its
 * static lists. It then downloads each ad's image, named after its URL, and each icon, named
 * arrowK.png with K running across all rounds. Failures are sent to ErrorLogTask and printed, and
 * work goes on with the next item or round.
 */
package com.pelrovan.video_list;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.pelrovan.com.pelrovan.gen.AltIdProvider;
import com.pelrovan.com.pelrovan.gen.AppVersionInfo;
import com.pelrovan.com.pelrovan.gen.DeviceIdProvider;
import com.pelrovan.com.pelrovan.gen.DeviceInfo;
import com.pelrovan.com.pelrovan.gen.ErrorLogTask;
import com.pelrovan.com.pelrovan.gen.HttpClient;
import com.pelrovan.com.pelrovan.gen.HttpMethod;
import com.pelrovan.com.pelrovan.gen.MarketListProvider;

public class AdListLoader extends AsyncTask {
    /**
     * Number of ad lists to request; loadAds makes one request per unit, so 0 only clears the
     * folder.
     */
    int count = 0;
    Context context;


    public AdListLoader(Context context, int count) {

        this.context = context;
        this.count = count;
        // The instance is thrown away; constructing it stores the context in AdStore's static
        // field, which parseAdXml needs before it runs.
        new AdStore(context);
    }


    /**
     * Streams the URL's body into list_ad/fileName in 1 KB chunks, replacing any file of that
     * name; the list_ad folder must already exist, which clearAdDirectory ensures.
     */
    private void downloadFile(String url, String fileName) throws IOException {


        URL u = new URL(url);


        InputStream is = new BufferedInputStream(u.openStream(), 10240);
        File dir2 = context.getFilesDir();
        File file = new File(dir2 + "/list_ad", fileName);
        FileOutputStream fos = new FileOutputStream(file);
        byte[] buffer = new byte[1024];
        int readed = 0;

        try {
            while ((readed = is.read(buffer)) != -1) {


                fos.write(buffer, 0, readed);
            }
        } finally {
            fos.close();
            is.close();
        }
    }


    /**
     * Builds a form of device, network and app fields, POSTs it with an Accept: application/json
     * header, and writes the response text unchanged to list_ad/fileName. Any failure in the
     * request or write is logged and swallowed here. Because loadAds clears the folder first and
     * names each round's file uniquely, a failed request leaves no file, and parseAdXml then
     * reports its own error.
     */
    private void fetchAdXml(String fileName) throws IOException {
        DeviceIdProvider p = new DeviceIdProvider(context);
        HttpClient client = new HttpClient();
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
        String androidId = p.getDeviceId();

        AltIdProvider altIdProvider = new AltIdProvider(context);
        String altId = altIdProvider.getAltId();
        String networkType = getNetworkTypeName(context);
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = manager.getNetworkOperatorName();
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String device = Build.DEVICE;
        String product = Build.PRODUCT;
        String screenSize = DeviceInfo.getScreenSize(context);
        String version = DeviceInfo.getAppVersion(context);
        String sdkVersion = Build.VERSION.SDK;
        String packageName = context.getPackageName();

        headers.add(new BasicNameValuePair("Accept", "application/json"));


        // The form keys are sent in this order; "adId" and "ip" go out empty, and latitude and
        // longitude are sent as the constant "1".
        nameValuePairs.add(new BasicNameValuePair("phoneId1", androidId));
        nameValuePairs.add(new BasicNameValuePair("phoneId2", altId));
        nameValuePairs.add(new BasicNameValuePair("packageName", packageName));
        nameValuePairs.add(new BasicNameValuePair("adId", ""));
        nameValuePairs.add(new BasicNameValuePair("ip", ""));
        nameValuePairs.add(new BasicNameValuePair("networkType", networkType));
        nameValuePairs.add(new BasicNameValuePair("carrierName", carrierName));
        nameValuePairs.add(new BasicNameValuePair("manufacturer", manufacturer));
        nameValuePairs.add(new BasicNameValuePair("model", model));
        nameValuePairs.add(new BasicNameValuePair("device", device));
        nameValuePairs.add(new BasicNameValuePair("product", product));
        nameValuePairs.add(new BasicNameValuePair("Version", version));
        nameValuePairs.add(new BasicNameValuePair("sdkVersion", sdkVersion));
        nameValuePairs.add(new BasicNameValuePair("latitude", "1"));
        nameValuePairs.add(new BasicNameValuePair("longitude", "1"));
        // VideoList.identity is read at request time, so it must be set before the task runs.
        nameValuePairs.add(new BasicNameValuePair("token_identity", VideoList.identity));
        nameValuePairs.add(new BasicNameValuePair("screenSize", screenSize));


        MarketListProvider mlp = new MarketListProvider();


        nameValuePairs.add(new BasicNameValuePair("markets", mlp.getMarkets(context)));

        nameValuePairs.add(new BasicNameValuePair("version", AppVersionInfo.version));

        try {
            String response = client.request(HttpMethod.POST, "http://ads-service.example/ads.svc/gvli/", headers, nameValuePairs);

            File dir2 = context.getFilesDir();

            File xmlFile = new File(dir2 + "/list_ad", fileName);
            // Removes any earlier response under this name before the new one is written.
            xmlFile.delete();
            FileOutputStream xmlOutput = new FileOutputStream(xmlFile);
            // OutputStreamWriter without a charset argument encodes with the platform default
            // charset.
            OutputStreamWriter xmlWriter = new OutputStreamWriter(
                    xmlOutput);
            try {
                xmlWriter
                        .write(response);
            } finally {
                // Closing the writer also closes xmlOutput, so the close on the next line has no
                // further effect.
                xmlWriter.close();
            }
            xmlOutput.close();
        } catch (Exception e) {

            ErrorLogTask elt = new ErrorLogTask(context);
            // From API 11 on, executeOnExecutor with the thread pool lets the error report run
            // alongside this task instead of queuing behind it on the default serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                elt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "downloading xml", e.toString(), "AppList");
            } else {
                elt.execute("downloading xml", e.toString(), "AppList");
            }


            e.printStackTrace();
        }


    }


    /**
     * Maps TelephonyManager's current network type code to a readable label; any code not listed
     * below yields an empty string.
     */
    public String getNetworkTypeName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = tm.getNetworkType();
        String strNetworkType = "";
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                strNetworkType = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                strNetworkType = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                strNetworkType = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                strNetworkType = "EVDO rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                strNetworkType = "EVDO rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                strNetworkType = "EVDO rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                strNetworkType = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                strNetworkType = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                strNetworkType = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                strNetworkType = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                strNetworkType = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                strNetworkType = "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                strNetworkType = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                strNetworkType = "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                strNetworkType = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                strNetworkType = "Unknown";
                break;
        }


        return strNetworkType;
    }

    /**
     * Returns the text after the last '/', e.g. "a/b/c.png" gives "c.png"; with no '/',
     * lastIndexOf returns -1, so the whole string comes back.
     */
    String fileNameFromUrl(String s) {
        return s.substring(s.lastIndexOf('/') + 1, s.length());
    }


    protected Void loadAds(Void... voids) {

        clearAdDirectory();
        // Counts icon files across all rounds, e.g. 3 ads then 2 ads give arrow0.png through
        // arrow4.png. The post-increment is evaluated before downloadFile runs, so a failed
        // download still uses up a number.
        int arrows = 0;

        for (int xmlCount = 0; xmlCount < count; xmlCount++) {
            try {

                fetchAdXml("xml" + xmlCount + ".xml");
                // Empties the shared lists so they hold only this round's ads; after the last
                // round they hold only the final list.
                AdStore.clearLists();
                AdStore.parseAdXml("xml" + xmlCount + ".xml");

                for (int i = 0; i < AdStore.adIds.size(); i++) {

                    try {

                        // Images are saved under their URL's last segment, so two ads whose image
                        // URLs end the same way write to one file, and the later one wins.
                        downloadFile(AdStore.images.get(i), fileNameFromUrl(AdStore.images.get(i)));
                    } catch (Exception e) {

                        ErrorLogTask elt = new ErrorLogTask(context);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            elt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "downloading Images process", e.toString(), "AppList");
                        } else {
                            elt.execute("downloading Images process", e.toString(), "AppList");
                        }


                        e.printStackTrace();
                    }
                }

                for (int i = 0; i < AdStore.adIds.size(); i++) {

                    try {


                        downloadFile(AdStore.icons.get(i), "arrow" + arrows++ + ".png");
                    } catch (Exception e) {

                        ErrorLogTask elt = new ErrorLogTask(context);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            elt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "downloading Images process", e.toString(), "AppList");
                        } else {
                            elt.execute("downloading Images process", e.toString(), "AppList");
                        }


                        e.printStackTrace();
                    }
                }

            } catch (IOException e) {

                ErrorLogTask elt = new ErrorLogTask(context);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    elt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "downloading process", e.toString(), "AppList");
                } else {
                    elt.execute("downloading process", e.toString(), "AppList");
                }


                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Creates list_ad if it is missing, then deletes the files directly inside it. Runs first in
     * loadAds so that fetchAdXml and downloadFile have a folder to write into and no files from an
     * earlier load remain.
     */
    public void clearAdDirectory() {
        File dir = context.getFilesDir();
        File dir2 = new File(dir, "list_ad");
        if (!dir2.exists()) {
            dir2.mkdirs();
        }
        if (dir2.isDirectory()) {
            File[] listFile = dir2.listFiles();
            for (File aListFile : listFile) {
                aListFile.delete();
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The execute arguments are ignored; all input comes from the constructor.
        return loadAds();
    }
}

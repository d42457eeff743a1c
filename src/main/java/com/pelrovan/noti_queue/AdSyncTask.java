/*
 * Runs one ad refresh in the background. When the device is online, it starts a report upload and
 * posts device and app details to an ad web service. It saves the reply as noti_ad/xml.xml under
 * the app's files directory, reloads the shared AdXmlStore lists from that file and downloads each
 * ad's image next to it. Online or offline, it then starts the Noti_manager service, which works
 * from the store. Failures at each stage are handed to a separate ErrorLogTask and printed instead
 * of ending the task.
 */
package com.pelrovan.noti_queue;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pelrovan.com.pelrovan.gen.AltIdProvider;
import com.pelrovan.com.pelrovan.gen.AppVersionInfo;
import com.pelrovan.com.pelrovan.gen.DeviceIdProvider;
import com.pelrovan.com.pelrovan.gen.DeviceInfo;
import com.pelrovan.com.pelrovan.gen.ErrorLogTask;
import com.pelrovan.com.pelrovan.gen.HttpClient;
import com.pelrovan.com.pelrovan.gen.HttpMethod;
import com.pelrovan.com.pelrovan.gen.MarketListProvider;
import com.pelrovan.com.pelrovan.gen.NetworkChecker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Takes no input, reports no progress and returns no result, so callers only start it with
 * execute.
 */
public class AdSyncTask extends AsyncTask<Void, Void, Void> 
{
	/**
	 * Used for the files directory, system services, the helper classes and starting the service,
	 * and held for the whole run of the task.
	 */
	Context context;
	int mode = 0;
	
	public AdSyncTask(Context _context, int type)
	{
		context = _context;
		mode = type;
	}
	
	/**
	 * Streams the URL's content into noti_ad/fileName, replacing any earlier file of that name. It
	 * reads through a 10 KB buffered stream in 1 KB chunks until read returns -1. It throws if the
	 * directory is missing or the connection fails, and a failure mid-copy leaves a partial file
	 * behind.
	 */
	private void downloadFile(String fileUrl, String fileName) throws IOException 
	{
        URL myFileUrl = new URL (fileUrl);
	        
        InputStream is = new BufferedInputStream(myFileUrl.openStream(), 10240);
        
        File rootPath = context.getFilesDir();
	    File file = new File(rootPath + "/noti_ad", fileName);
	    
	    FileOutputStream fos = new FileOutputStream(file);
	    
	    byte[] buffer = new byte[1024];
	    int read;
	 
	    // Both streams are closed even when a read or write throws, with the output closed first.
	    try
	    {
	    	while((read = is.read(buffer)) != -1)
	    		fos.write(buffer, 0, read);
	    }
	    finally
	    {
	    	fos.close();
	    	is.close();
	    }
	}
	
	/**
	 * Posts the device profile as form parameters, writes the reply text to noti_ad/fileName, then
	 * rebuilds AdXmlStore from that file and resets each ad's counter. It returns true on success.
	 * Any exception inside the request-and-save block is logged and yields false, which leaves the
	 * earlier file untouched unless the output file had already been opened.
	 */
	private Boolean fetchAdXml(String fileName) throws IOException
	{
        DeviceIdProvider did = new DeviceIdProvider(context);
		HttpClient httpClient = new HttpClient();
        List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        
        String phoneId1 = did.getDeviceId();
        AltIdProvider aid = new AltIdProvider(context);
        
        String phoneId2 = aid.getAltId();
        // Gives an empty string for network type codes that getNetworkTypeName does not list.
        String networkType = getNetworkTypeName(context);
        String carrierName = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        String pdevice = android.os.Build.DEVICE;
        String product = android.os.Build.PRODUCT;
        String screen = DeviceInfo.getScreenSize(context);
        String version = DeviceInfo.getAppVersion(context);
        String sdkVersion = android.os.Build.VERSION.SDK;
        String packageName = context.getPackageName();
        
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        httpParams.add(new BasicNameValuePair("phoneId1",phoneId1 ));
        httpParams.add(new BasicNameValuePair("phoneId2",phoneId2 ));
        httpParams.add(new BasicNameValuePair("packageName",packageName ));
        // adId and ip are sent empty, and latitude and longitude are sent as the fixed string "1",
        // so these keys always reach the server with constant values.
        httpParams.add(new BasicNameValuePair("adId","" ));
        httpParams.add(new BasicNameValuePair("ip","" ));
        httpParams.add(new BasicNameValuePair("networkType",networkType ));
        httpParams.add(new BasicNameValuePair("carrierName",carrierName ));
        httpParams.add(new BasicNameValuePair("manufacturer",manufacturer ));
        httpParams.add(new BasicNameValuePair("model",model ));
        httpParams.add(new BasicNameValuePair("device",pdevice ));
        httpParams.add(new BasicNameValuePair("product",product ));
        // This key and the lowercase version key added below are separate parameters, since the
        // names differ in case; this one comes from DeviceInfo and the other from AppVersionInfo.
        httpParams.add(new BasicNameValuePair("Version",version ));
        httpParams.add(new BasicNameValuePair("sdkVersion",sdkVersion ));
        httpParams.add(new BasicNameValuePair("latitude","1" ));
        httpParams.add(new BasicNameValuePair("longitude","1" ));
        httpParams.add(new BasicNameValuePair("token_identity",Noti_Queue.identity ));
        httpParams.add(new BasicNameValuePair("screenSize",screen ));
        
        MarketListProvider mp = new MarketListProvider();
        httpParams.add(new BasicNameValuePair("markets",mp.getMarkets(context) ));
        httpParams.add(new BasicNameValuePair("version",AppVersionInfo.version ));
                
        try
        {
        	String response = httpClient.request(HttpMethod.POST, "http://webservice3.example/ads.svc/goi/", headers, httpParams);
        	
    	    File rootPath = context.getFilesDir();
    	    File file = new File(rootPath + "/noti_ad", fileName);
    	    
    	    FileOutputStream fos = new FileOutputStream(file);
    	    
    	    // With no charset given, the writer encodes the reply in the platform default charset.
    	    OutputStreamWriter writer = new OutputStreamWriter(fos);
    	    
    	    try
    	    {
    	    	writer.write(response);
    	    }
    	    finally
    	    {
    	    	writer.close();
    	    }
    	 
    	    // Closing the writer already closed fos, so this second close has no further effect.
    	    fos.close();
    	    
    	    // The store is cleared first because loadFromFile only appends to its lists.
    	    // resetCounters then runs over the fresh adIds, so each ad in the new file starts from
    	    // a reset AdCounter.
    	    AdXmlStore.clearAll();
    	    AdXmlStore.loadFromFile(fileName);
    	    AdXmlStore.resetCounters();
    	    
    	    return true;
        }
        catch(Exception ex)
        {
        	ErrorLogTask ep = new ErrorLogTask(context);
			
			String[] params = new String[3];
			params[0] = "downloading xml";
			params[1] = ex.toString();
			params[2] = "Noti_queue";
			
			// On Honeycomb and later, execute runs tasks one at a time, so the thread pool lets
			// the log upload run alongside this still-running task instead of queuing behind it.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
				ep.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			else
				ep.execute(params);
			
        	ex.printStackTrace();
        	return false;
        }
	}
	
	/**
	 * Maps the telephony network type code to a display name; for example, NETWORK_TYPE_LTE gives
	 * "LTE", and any code not listed gives an empty string.
	 */
	public String getNetworkTypeName(Context context) 
	{
		int networkType = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
	    
		String networkTypeName = "";
		
	    switch (networkType) 
	    {
	        case TelephonyManager.NETWORK_TYPE_1xRTT:
	        	networkTypeName = "1xRTT";
	             break;
	        case TelephonyManager.NETWORK_TYPE_CDMA:
	        	networkTypeName = "CDMA";
	             break;
	        case TelephonyManager.NETWORK_TYPE_EDGE:
	        	networkTypeName = "EDGE";
	             break;
	        case TelephonyManager.NETWORK_TYPE_EHRPD:
	        	networkTypeName = "eHRPD";
	             break;
	        case TelephonyManager.NETWORK_TYPE_EVDO_0:
	        	networkTypeName = "EVDO rev. 0";
	             break;
	        case TelephonyManager.NETWORK_TYPE_EVDO_A:
	        	networkTypeName = "EVDO rev. A";
	             break;
	        case TelephonyManager.NETWORK_TYPE_EVDO_B:
	        	networkTypeName = "EVDO rev. B";
	             break;
	        case TelephonyManager.NETWORK_TYPE_GPRS:
	        	networkTypeName = "GPRS";
	             break;
	        case TelephonyManager.NETWORK_TYPE_HSDPA:
	        	networkTypeName = "HSDPA";
	             break;
	        case TelephonyManager.NETWORK_TYPE_HSPA:
	        	networkTypeName = "HSPA";
	             break;
	        case TelephonyManager.NETWORK_TYPE_HSPAP:
	        	networkTypeName = "HSPA+";
	             break;
	        case TelephonyManager.NETWORK_TYPE_HSUPA:
	        	networkTypeName = "HSUPA";
	             break;
	        case TelephonyManager.NETWORK_TYPE_IDEN:
	        	networkTypeName = "iDen";
	             break;
	        case TelephonyManager.NETWORK_TYPE_LTE:
	        	networkTypeName = "LTE";
	             break;
	        case TelephonyManager.NETWORK_TYPE_UMTS:
	        	networkTypeName = "UMTS";
	             break;
	        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
	        	networkTypeName = "Unknown";
	             break;
	        }
	    	return networkTypeName;
	} 
	
	/**
	 * Returns the text after the last '/': "img/ads/banner.png" gives "banner.png". With no slash,
	 * lastIndexOf returns -1, so the whole string comes back; a trailing slash gives an empty
	 * name.
	 */
	String getFileName(String fileUrl)
	{
		return fileUrl.substring(fileUrl.lastIndexOf('/') + 1, fileUrl.length());
	}

	@Override
	protected Void doInBackground(Void... params) 
	{
		// Only the online branch touches the network or the ad files. When offline, the task goes
		// straight to starting Noti_manager with whatever the store already holds.
		NetworkChecker nc = new NetworkChecker();
		
		if(nc.isOnline(context))
		{
			// ReportSender runs as its own task and is not awaited, so it proceeds in parallel
			// with the ad fetch.
			ReportSender rs = new ReportSender(context);
			
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
				rs.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				rs.execute();
			
			// The fetch and image downloads open files inside noti_ad, so the directory has to
			// exist first.
			createAdDirectory();
			
			try
			{
				// The store is cleared and reloaded from xml.xml even when the fetch returned
				// false, so a failed fetch falls back to a file saved by an earlier run, if there
				// is one. The image loop is skipped in that case because its condition includes
				// fetched.
				Boolean fetched = fetchAdXml("xml.xml");
	    		AdXmlStore.clearAll();
	    		AdXmlStore.loadFromFile("xml.xml");
	    		
	    		// images lines up with adIds because loadFromFile appends one entry to each list
	    		// per ad. An empty image value makes the URL constructor throw; that error is
	    		// logged below and the loop moves on to the next ad.
	    		for (int i = 0; i < AdXmlStore.adIds.size() && fetched;i++)
	    		{
	    			try
	    			{
	    				downloadFile(AdXmlStore.images.get(i),getFileName(AdXmlStore.images.get(i)));
	    			}
	    			catch (Exception ex)
	    			{
	    				ErrorLogTask ep = new ErrorLogTask(context);
	    				
	    				String[] params2 = new String[3];
	    				params2[0] = "downloading Images process";
	    				params2[1] = ex.toString();
	    				params2[2] = "noti_queue";
	    				
	    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    					ep.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params2);
	    				else
	    					ep.execute(params2);
	    				
	    				ex.printStackTrace();
	    			}
	    		}
			}
			catch (IOException ex)
			{
				// Reached by an IOException thrown by fetchAdXml outside its own try block.
				// Per-image errors are handled inside the loop.
				ErrorLogTask ep = new ErrorLogTask(context);
				
				String[] params2 = new String[3];
				params2[0] = "downloading process";
				params2[1] = ex.toString();
				params2[2] = "Noti_queue";
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					ep.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params2);
				else
					ep.execute(params2);
				
				ex.printStackTrace();
			}	
		}
		
		try
		{
			// Runs after each path above, whether online or offline and whether the fetch
			// succeeded or failed, so the notification service gets started with the current
			// store.
			Intent i = new Intent(context, Noti_manager.class);
			context.startService(i);
		}
		catch(Exception ex)
		{
			ErrorLogTask ep = new ErrorLogTask(context);
			
			String[] params2 = new String[3];
			params2[0] = "parsing xml";
			params2[1] = ex.toString();
			params2[2] = "Noti_queue";
			
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
				ep.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params2);
			else
				ep.execute(params2);
			
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * mkdirs also creates missing parent directories. Its result is not checked, so a failure
	 * shows up later when a file in noti_ad is opened.
	 */
	public void createAdDirectory() 
	{
		File rootPath = context.getFilesDir();
		File dir = new File(rootPath, "noti_ad");
		
		if(!dir.exists()) 
		{
		    dir.mkdirs();
		}
	}
}

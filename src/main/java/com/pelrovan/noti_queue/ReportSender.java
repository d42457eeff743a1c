/*
 * Uploads stored ad impressions and clicks in the background. sendReports builds one argument list
 * of device and app details, then walks ReportStore's pending entries. It posts one request per
 * impression and one per click, each with that entry's adId added. A count is lowered and saved
 * after each request returns, so after a failure only the unsent remainder stays stored for a
 * later run.
 */
package com.pelrovan.noti_queue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.pelrovan.com.pelrovan.gen.AltIdProvider;
import com.pelrovan.com.pelrovan.gen.DeviceIdProvider;
import com.pelrovan.com.pelrovan.gen.DeviceInfo;
import com.pelrovan.com.pelrovan.gen.ErrorLogTask;
import com.pelrovan.com.pelrovan.gen.HttpClient;
import com.pelrovan.com.pelrovan.gen.HttpMethod;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReportSender extends AsyncTask
{
	private Context context;
	DeviceIdProvider deviceIdProvider;
	
	
	public ReportSender(Context context)
	{
		this.context = context;
		deviceIdProvider = new DeviceIdProvider(context);
	}
	
	
	/**
	 * Maps the telephony network type to a label. Any code not listed here gives an empty string.
	 */
	public String getNetworkTypeName(Context context) 
	 {
	   TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	   String      networkTypeName = "";
	   switch (tm.getNetworkType())  
	      {
	         case TelephonyManager.NETWORK_TYPE_UNKNOWN :
	            networkTypeName = "Unknown";
	            break;

	         case TelephonyManager.NETWORK_TYPE_1xRTT :
	            networkTypeName = "1xRTT";
	            break;
					 
	         case TelephonyManager.NETWORK_TYPE_CDMA :
	            networkTypeName = "CDMA";
	            break;
					 
	         case TelephonyManager.NETWORK_TYPE_EDGE :
	            networkTypeName = "EDGE";
	            break;
					 
	         case TelephonyManager.NETWORK_TYPE_EVDO_0 :
	            networkTypeName = "EVDO rev. 0";
	            break;
					 
	         case TelephonyManager.NETWORK_TYPE_EVDO_A :
	            networkTypeName = "EVDO rev. A";
	            break;
								 
	         case TelephonyManager.NETWORK_TYPE_GPRS :
	            networkTypeName = "GPRS";
	            break;
					 
	         case TelephonyManager.NETWORK_TYPE_HSDPA :
	            networkTypeName = "HSDPA";
	            break;
					 
	         case TelephonyManager.NETWORK_TYPE_HSPA :
	            networkTypeName = "HSPA";
	            break;                    
					 
	         case TelephonyManager.NETWORK_TYPE_HSUPA :
	            networkTypeName = "HSUPA";
	            break;
					 
	         case TelephonyManager.NETWORK_TYPE_UMTS :
	            networkTypeName = "UMTS";
	            break;
					 
	         case TelephonyManager.NETWORK_TYPE_IDEN :
	            networkTypeName = "iDen";
	            break;
							
	         case TelephonyManager.NETWORK_TYPE_EVDO_B :
	            networkTypeName = "EVDO rev. B";
	            break;
	         case TelephonyManager.NETWORK_TYPE_LTE :
	            networkTypeName = "LTE";
	            break;
	         case TelephonyManager.NETWORK_TYPE_EHRPD :
	            networkTypeName = "eHRPD";
	            break;
	                    
	         case TelephonyManager.NETWORK_TYPE_HSPAP :
	            networkTypeName = "HSPA+";
	            break;
	               
	         default :
	            break;
	      }
	   
	   return networkTypeName;
	 }
	
	protected Void sendReports(Void... values)
	{
		ReportStore store = new ReportStore(context);
		
		// Building the store reloads the saved report and resets its cursor, so the walk starts at
		// the first entry.
		int index = store.findNextPending();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// This is the token saved by Noti_Queue.set_identity, or empty if it was never set.
		String identity = prefs.getString("Noti_Identity", "");
		
		HttpClient webClient = new HttpClient();
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		ArrayList<NameValuePair> args = new ArrayList<NameValuePair>();
		
		
        String phoneId1 = deviceIdProvider.getDeviceId();
        String phoneId2 = new AltIdProvider(this.context).getAltId();
        String networkType = getNetworkTypeName(context);

        String carrierName = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();

        String manufacturer = android.os.Build.MANUFACTURER;

        String model = android.os.Build.MODEL;
        String device = android.os.Build.DEVICE;
        String product = android.os.Build.PRODUCT;

        String resolution = DeviceInfo.getScreenSize(context);
        String appVersion = DeviceInfo.getAppVersion(context);
        String sdkVersion =   android.os.Build.VERSION.SDK;
        String packageName = context.getPackageName(); 
        
        headers.add(new BasicNameValuePair("Accept","application/json"));
		
		args.add(new BasicNameValuePair("phoneId1", phoneId1));
        args.add(new BasicNameValuePair("phoneId2", phoneId2));
		args.add(new BasicNameValuePair("packageName", packageName));
        args.add(new BasicNameValuePair("ip", ""));
		args.add(new BasicNameValuePair("networkType", networkType));
        args.add(new BasicNameValuePair("carrierName", carrierName));
		args.add(new BasicNameValuePair("manufacturer", manufacturer));
        args.add(new BasicNameValuePair("model", model));
		args.add(new BasicNameValuePair("device", device));
        args.add(new BasicNameValuePair("product", product));
		args.add(new BasicNameValuePair("Version", appVersion));
        args.add(new BasicNameValuePair("sdkVersion", sdkVersion));
		// Location is sent as fixed values, and ip as an empty string.
		args.add(new BasicNameValuePair("latitude", "1"));
        args.add(new BasicNameValuePair("longitude", "1"));
		args.add(new BasicNameValuePair("token_identity", identity));
        args.add(new BasicNameValuePair("screenSize", resolution));
		        
        while(index!=-1)
		{
			// A fresh copy per ad keeps one ad's adId out of the next ad's requests.
			ArrayList<NameValuePair> adArgs = new ArrayList<NameValuePair>(args);
			adArgs.add(new BasicNameValuePair("adId",store.getAdId(index)));
			
			int impressions = store.getImpressions(index);
			int clicks = store.getClicks(index);
			String url;
			
			try
			{
				// Post-decrement runs the loop exactly the starting count of times, e.g. 3
				// impressions post three requests and leave 0 stored.
				while(impressions-->0)
				{
					url ="http://ads.example/ads.svc/oavi/";
					webClient.request(HttpMethod.POST,url,headers,adArgs);
					// The stored count drops after each returned request, so requests that already
					// went out are not counted again on the next run.
					store.decrementImpressions(index);
				}
				while(clicks-->0)
				{
					url ="http://ads.example/ads.svc/oaci/";
					
					webClient.request(HttpMethod.POST,url,headers,adArgs);
					store.decrementClicks(index);
				}
				
				// findNextPending moves its cursor past each index it returns, so the outer loop
				// ends once the rest of the list has been scanned.
				index = store.findNextPending();
			}
			catch(Exception ex)
			{
				// On failure the error is logged through ErrorLogTask and the walk moves to the
				// next pending entry. The failed ad's remaining counts stay stored.
				ErrorLogTask task = new ErrorLogTask(context);
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
					              task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"Reporting noti", ex.toString(), "Noti_Queue"});
			    else 
			              task.execute(new String[]{"Reporting noti", ex.toString(), "Noti_Queue"});
				
				ex.printStackTrace();
				index = store.findNextPending();
			}
		}
		
		return null;
	}
	
	@Override
	protected Object doInBackground(Object[] params)
	{
		// sendReports ignores the task parameters.
		return sendReports();
		
	}
}

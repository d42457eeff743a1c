/*
 * Runs when an ad notification is tapped. It records a click for the ad, then opens the target
 * named by the "intent_type" extra, using the "intent" extra as a URL, number, address or store
 * link. Each branch sets FLAG_ACTIVITY_NEW_TASK because the activity is started from a service
 * context. A type matching no branch only records the click.
 */
package com.pelrovan.noti_queue;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class Noti_Click_Handler extends IntentService
{

	public Noti_Click_Handler() 
	{
		super("Noti_Click_Handler");
	}
	
	
	/**
	 * Takes a name with one leading character to drop, as onHandleIntent cuts it from a link, and
	 * returns whether the package manager knows that package.
	 */
	public boolean isAppInstalled(String packageName) 
	{

	    PackageManager pm = getPackageManager();
	    boolean installed = false;
	    // For example, "=com.x.y" becomes "com.x.y".
	    packageName = packageName.substring(1);
	    try {
	       pm.getApplicationInfo(packageName, 0);
	       installed = true;
	    } catch (PackageManager.NameNotFoundException e) {
	       installed = false;
	    }
	    return installed;
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		
		
		String adCode = intent.getStringExtra("ad_code");
		String intentType = intent.getStringExtra("intent_type");
		String url =  intent.getStringExtra("intent");
		String defaultText = intent.getStringExtra("defualt_text");
		
		
		// The click is stored before dispatch, so it counts even when no activity is started.
		new ReportStore(getApplicationContext()).recordClick(adCode);
		
		if(intentType.equals("view"))
		{
			Intent viewIntent = new Intent(Intent.ACTION_VIEW);
			viewIntent.setData(Uri.parse(url));
			
			if(!url.equals(""))
			{
				viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(viewIntent);
			}
		}
		else if(intentType.equals("call"))
		{
			Intent callIntent = new Intent(Intent.ACTION_VIEW);
			callIntent.setData(Uri.parse("tel:"+url));
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(callIntent); 
		}
		else if(intentType.equals("sms"))
		{
			Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
			smsIntent.setType("vnd.android-dir/mms-sms");
			smsIntent.putExtra("address", url);
			// The message body is the default text, a space, then the ad code.
			smsIntent.putExtra("sms_body", defaultText+" "+adCode);
			smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(smsIntent); 
		}
		else if(intentType.equals("email"))
		{
			// The default text holds the subject and body split by "##", e.g. "Hi##Body text"
			// gives subject "Hi" and text "Body text".
			String subjAndTxt[] = defaultText.split("##");
			Intent i_email = new Intent(Intent.ACTION_SEND);
            i_email.setType("text/html");
            i_email.putExtra(Intent.EXTRA_EMAIL,  new String[]{ url });
            i_email.putExtra(Intent.EXTRA_SUBJECT, subjAndTxt[0]);
            i_email.putExtra(Intent.EXTRA_TEXT   , subjAndTxt[1]);
            i_email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent chooser = Intent.createChooser(i_email, "Send Email");
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(chooser); 
		}
		else if(intentType.equals("edit"))
		{
			Intent editIntent = new Intent(Intent.ACTION_EDIT);
			editIntent.setData(Uri.parse(url));
			
			if(!url.equals("") )
			{
				// The name is taken from the link's last "=", e.g. "details?id=com.x.y" gives
				// "=com.x.y". The link opens only when that package is not installed.
				String packageName = url.substring(url.lastIndexOf("="));
				if(!isAppInstalled(packageName))
				{
					editIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(editIntent);
				}
			}
		}
		else if(intentType.equals("app"))
		{
			// Opens the host app's own launch activity.
			Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(launchIntent);
		}
			
	}
}

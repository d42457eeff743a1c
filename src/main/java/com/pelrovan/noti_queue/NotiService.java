/*
 * Turns one ad intent from Noti_manager into a notification. It copies the intent's extras into a
 * fixed-order string array and hands that array to NotificationTask, which loads the image and
 * posts the notification.
 */
package com.pelrovan.noti_queue;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class NotiService extends IntentService
  {

  public NotiService()
    {
    super("NotificationService");
    }
	Context context;
	
	/**
	 * Returns the text after the last slash, e.g. "x/y/pic.png" gives "pic.png". With no slash,
	 * lastIndexOf is -1, so the whole string is returned.
	 */
	String fileName(String filename)
	{
		
		int slash = filename.lastIndexOf('/');
	    String name = filename.substring(slash+1, filename.length());
	    return name;
	}

	@Override
    protected void onHandleIntent(Intent incomingIntent)
      {
		// NotificationTask reaches resources and system services through this field, so it is set
		// before the task starts.
		context = this.getApplicationContext();
		try
		{
	         int index = incomingIntent.getIntExtra("ad_index", 0);
	        String message =  incomingIntent.getStringExtra("message");
	        String title = incomingIntent.getStringExtra("title");
	        String imageUrl = incomingIntent.getStringExtra("icon_url");
	        String intentUrl = incomingIntent.getStringExtra("intent");
	        String intentType = incomingIntent.getStringExtra("intentType");
	        String smallIcon = incomingIntent.getStringExtra("smallIcon");
	        String adCode = incomingIntent.getStringExtra("ad_code");
	        String defaultText = incomingIntent.getStringExtra("defualt_text");
	        String adIndex = ""+index;
	        
			
			NotificationTask nt  = new NotificationTask(this, context);
			// The element order is what NotificationTask.loadBitmap reads by position: message,
			// title, click target, image URL, click type, small icon name, ad code, default text,
			// then ad index.
			nt.execute(new String[]{message,title,intentUrl,imageUrl,intentType,smallIcon,adCode,defaultText,adIndex });
		}
		catch(Exception ex)
		{
			
		}
      }
  }

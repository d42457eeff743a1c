/*
 * Loads the ad's picture off the main thread, then posts the ad notification. doInBackground
 * unpacks NotiService's array into fields and decodes the cached image. onPostExecute passes the
 * bitmap to showNotification, which fills a custom layout and attaches a pending intent to
 * Noti_Click_Handler carrying the click fields. The post step reads fields set in the background
 * step, so one task instance serves one ad.
 */
package com.pelrovan.noti_queue;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.RemoteViews;

 class NotificationTask extends AsyncTask{
  
	NotiService service = null;
	Context context ;
	
	 int adIndex;
	 String message;
	 String title;
	 String intentUrl;
	 String intentType;
	 String smallIconName;
	 String adCode;
	 String defaultText;
	 Intent clickIntent;
	 
	 
	public NotificationTask(NotiService notificationService, Context ctx) {
         super();
         service = notificationService;
         context = ctx;
 }
 private void showNotification(Bitmap bmp) {
	 Intent intent  = null; 
           
         	// Resources are looked up by name in the host package. The layout "noti_click" must
         	// hold views with the ids notification_image, notification_title and
         	// notification_text. getIdentifier returns 0 for a name it cannot find.
         	int smallIconID = service.context.getResources().getIdentifier(smallIconName, "drawable", service.context.getPackageName());
         	int layout = service.context.getResources().getIdentifier("noti_click", "layout", service.context.getPackageName()); 
         	int imageID = service.context.getResources().getIdentifier("notification_image", "id", service.context.getPackageName()); 
         	int titleID = service.context.getResources().getIdentifier("notification_title", "id", service.context.getPackageName());
         	int textID = service.context.getResources().getIdentifier("notification_text", "id", service.context.getPackageName());
         	
         	NotificationManager notificationManager = (NotificationManager) service.context.getSystemService(Context.NOTIFICATION_SERVICE);

            long when = System.currentTimeMillis();
            Notification notification = new Notification(smallIconID, title,when);
        	
            RemoteViews contentView = new RemoteViews(service.context.getPackageName(),layout);
        	contentView.setImageViewBitmap(imageID, bmp);
        	contentView.setTextViewText(titleID, title);
        
        	contentView.setTextViewText(textID, message);
        	
        	notification.contentView = contentView;
        	
        	intent = clickIntent;
        	
        	intent.putExtra("ad_index", adIndex);
            intent.putExtra("ad_code", adCode);
            intent.putExtra("intent_type", intentType);
            intent.putExtra("intent", intentUrl);
            intent.putExtra("defualt_text", defaultText);
            
            

            
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the
            // extras delivered on tap come from this ad.
            PendingIntent contentIntent = PendingIntent.getService(context, 0,	intent, PendingIntent.FLAG_CANCEL_CURRENT);
            
            notification.contentIntent = contentIntent;
            
            // Auto-cancel removes the notification when tapped, and the ongoing flag keeps it from
            // being swiped away.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.defaults |= Notification.DEFAULT_SOUND;
            // Use the default notification options.
            
            
            if(notificationManager == null)
            {
            	notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // The fixed id 1 makes each new ad notification replace the one before.
            notificationManager.notify(1, notification);
    }

 protected Bitmap loadBitmap(String[] values) {
	 
	 // values[8] is the ad index as text, and parseInt throws on text that is not a number.
	 adIndex = Integer.parseInt(values[8]);
	 defaultText = values[7];
	 adCode = values[6]; 
	 intentType = values[4];
	 smallIconName = values[5];
	 intentUrl = values[2];
	 message = values[0];
	 title = values[1];
     Bitmap noti_icon = null;
     clickIntent = new Intent(service, Noti_Click_Handler.class);
     
    

     
     try {
         
               // The image is read from the app's files under noti_ad, named by the URL's last
               // path segment. decodeFile gives null when the file is absent, and the notification
               // is then built with a null bitmap.
               String imagePath =  service.context.getFilesDir()+"/noti_ad/"+service.fileName(values[3]);
               BitmapFactory.Options options = new BitmapFactory.Options();
               options.inPreferredConfig = Bitmap.Config.ARGB_8888;
               noti_icon = BitmapFactory.decodeFile(imagePath, options);
              
          
            
            
      } catch (Exception e1) {
                
                 e1.printStackTrace();
      }

           return noti_icon;

     }
 
    protected void onBitmapLoaded(Bitmap bitmap) {

        super.onPostExecute(bitmap);
        showNotification(bitmap);

 }
 @Override
 protected Object doInBackground(Object[] values) {

         return loadBitmap((String[]) values);
 }
 @Override
 protected void onPostExecute(Object result) {

         onBitmapLoaded((Bitmap)result);
 }
}

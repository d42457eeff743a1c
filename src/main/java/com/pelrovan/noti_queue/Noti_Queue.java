/*
 * Entry point for the host app. Building it resets the shared index, gives AdXmlStore the app
 * context and starts an AdSyncTask in the background. set_identity stores a token that
 * ReportSender later sends as "token_identity".
 */
package com.pelrovan.noti_queue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

public class Noti_Queue 
{
	Context context;
	static int index;
	public static String identity = "";
	public Noti_Queue(Context ctx)
	{
		context = ctx;
		index=0;
		new AdXmlStore(ctx);
		AdXmlStore.appContext = ctx;
		AdSyncTask syncTask = new AdSyncTask(ctx,1);
		// On Honeycomb and later, the thread pool lets the sync run beside other AsyncTasks
		// instead of waiting behind them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
	              syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	    else 
	              syncTask.execute(new Void[0]);
	}
	
	public void set_identity(String ident)
	{
		identity = ident;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Noti_Identity", ident);
        editor.commit();
			
	}

}

/*
 * Keeps a per-ad display count in the default shared preferences, keyed by the ad code, and caches
 * it in memory when the counter is built. Each reset or increment writes the new value and commits
 * at once.
 */
package com.pelrovan.noti_queue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AdCounter
{
	Context context;
	SharedPreferences prefs ;
	SharedPreferences.Editor editor;
	
	private String adCode;
	private int count;
	
	public AdCounter(Context context, String adIndex)
	{
		this.context = context;
		adCode = adIndex;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		editor = prefs.edit();
		
		// A missing key and a stored 0 both read as 0, and in either case 0 is written so the key
		// exists afterwards.
		count = prefs.getInt(adCode, 0);
		if(count==0)
		{
			
			editor.putInt(adCode, 0);
			editor.commit();
		}
		
	}
	
	public int getCount()
	{
		return count;
	}
		
	public void reset()
	{
		count = 0;
		editor.putInt(adCode, count);
		editor.commit();
	}
	
	public void increment()
	{
		
		count++;
		editor.putInt(adCode, count);
		editor.commit();
	}
}

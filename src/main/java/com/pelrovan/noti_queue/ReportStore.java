/*
 * Keeps per-ad pending impression and click counts in a static list shared by all instances. The
 * list is persisted in the default shared preferences under "Report". Each constructor reloads the
 * list from storage and resets the scan cursor, and every change saves the whole list again.
 */
package com.pelrovan.noti_queue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class ReportStore
{
	Context context;
	SharedPreferences prefs ;
	SharedPreferences.Editor editor;
	
	final String reportKey = "Report";

	static ArrayList<ReportEntry> entries = new ArrayList<ReportEntry>(); 

	private static int cursor=0;
	
	public ReportStore(Context context)
	{
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		editor = prefs.edit();
		
		load();
	}

	
	private int indexOf(String adId)
	{
		for(int i=0;i<entries.size();i++)
		{
			if(entries.get(i).adId.equals(adId))
				return i;
		}
		return -1;
	}
	
	private void load()
	{
		String report = prefs.getString(reportKey, "");
		
		// Each entry is stored as "adId,impressions,clicks---", e.g. "a1,3,0---b2,0,1---" loads
		// two entries. Pieces under 3 characters are skipped, such as the single empty piece from
		// an empty report.
		String[] lines = report.split("---");
		entries.clear();
		cursor=0;
		
		for(int i=0;i<lines.length;i++)
		{
			if(lines[i].length()<3)
				continue;
			String[] params = lines[i].split(",");
			
			ReportEntry entry = new ReportEntry(this, params[0], Integer.parseInt(params[1]), Integer.parseInt(params[2]));
			entries.add(entry);
		}
	}
	
	public int findNextPending()
	{
		// The scan starts at the cursor and moves it past each hit, so repeated calls return each
		// pending index once, then -1.
		for(int i=cursor;i<entries.size();i++)
		{
			if(entries.get(i).impressions != 0 || entries.get(i).clicks != 0)
			{
				cursor=i+1;
				return i;
			}
		}
		return -1;
	}
	
	public int getImpressions(int index)
	{
		return (entries.size() > index) ? entries.get(index).impressions : 0;
	}
	
	public Boolean recordClick(String adId)
	{
		int index = indexOf(adId);
		if(index == -1)
		{
			entries.add(new ReportEntry(this, adId, 0, 1));
		}
		else
		{
			entries.get(index).clicks++;
		}

		save();
		return true;
	}
	
	
	public int getClicks(int index)
	{
		return (entries.size() > index) ? entries.get(index).clicks : 0;
	}
	
	
	public Boolean recordImpression(String adId)
	{
		int index = indexOf(adId);
		if(index == -1)
		{
			entries.add(new ReportEntry(this, adId, 1, 0));
		}
		else
		{
			entries.get(index).impressions++;
		}
		
		save();
		return true;
	}
	
	public void save()
	{
		String report="";
		for(int i=0;i<entries.size();i++)
		{
			// Entries with both counts at zero are left out, so fully sent ads drop from storage
			// at the next load.
			if(entries.get(i).clicks == 0 && entries.get(i).impressions == 0)
				;
			else
			{
				String obj = entries.get(i).adId+","+entries.get(i).impressions+","+entries.get(i).clicks+"---";
				report+=obj;
			}
			
		}
		editor.putString(reportKey, report);
		editor.commit();
		
	}
	
	public void decrementImpressions(int index)
	{
		if(entries.size() > index)
		{		
			entries.get(index).impressions--;
		}
		save();
	}
	
	public void decrementClicks(int index)
	{
		if(entries.size() > index)
		{		
			entries.get(index).clicks--;
		}
		save();
	}
	
	public String getAdId(int index)
	{
		// Unlike the count getters, this throws for an index beyond the list.
		return entries.get(index).adId;
	}
}

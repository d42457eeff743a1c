/*
 * Picks one ad each time the service gets an intent and hands it to NotiService for display. It
 * reloads AdXmlStore's parallel lists from "xml.xml" and chooses an index. It then records an
 * impression, bumps that ad's AdCounter and forwards the ad's fields. One index addresses every
 * list, so the lists must share length and order.
 */
package com.pelrovan.noti_queue;

import android.app.IntentService;
import android.content.Intent;

import com.pelrovan.com.pelrovan.gen.NetworkChecker;

public class Noti_manager extends IntentService
  {

  public Noti_manager()
    {
    super("Click_Noti");
    }

	void StartNoti()
	{
		AdXmlStore.clearAll();
		AdXmlStore.loadFromFile("xml.xml");
		int index = chooser();
		
		if(index!=-1)
		{
			// The impression and the display count are both stored before the ad is sent on for
			// display.
			new ReportStore(this).recordImpression(AdXmlStore.adIds.get(index));			
			new AdCounter(this, AdXmlStore.adIds.get(index)).increment();
			send(index);
			
		}
	}
	
	/**
	 * When online, an online ad is preferred and an offline one is the fallback. When offline,
	 * only offline ads qualify. The result is -1 when no ad of either kind has showings left.
	 */
	int chooser()
	{

		int index = -1; 
		Boolean connected = new NetworkChecker().isOnline(this);
		
		if(connected)
		{
			index = online_ad_chooser();
			if(index != -1)
			{
				return index;
			}
			else
			{
				index = offline_ad_chooser();
				if(index != -1)
					return index;
			}
		}
		else
		{			
			index = offline_ad_chooser();
			if(index != -1)
				return index;
		}
		return index;
	}
	
	
	
	// Picks the least shown offline ad that still has showings left
	int offline_ad_chooser()
	{
		int leastShown_index = -1;
		int first_index = -1;
		int min = Integer.MAX_VALUE;
		
		if(AdXmlStore.adIds.size() >= 1)
		{
		
		for(int i=0;i<AdXmlStore.adIds.size();i++)
		{
			if(AdXmlStore.offlineFlags.get(i))
			{
				first_index = i;
				break;
			}
		}
		
			if(first_index != -1)
			{
				for(int i=0;i<AdXmlStore.adIds.size();i++)
				{
					if(AdXmlStore.offlineFlags.get(i))
					{
						int counted = new AdCounter(this, AdXmlStore.adIds.get(i)).getCount();
						int times =Integer.parseInt(AdXmlStore.maxDisplayTimes.get(i));
						int remain = times - counted;
						
						if(remain > 0)
						{
							// Using ">=" sends ties to the later index. For example, counts 2, 1,
							// 1 with a limit of 5 each end at index 2. maxDisplayTimes must parse
							// as an int.
							if(min >= counted)
							{
								min = counted;
								leastShown_index = i;
							}
						}
					}
				}
			}
		}
	   
			return leastShown_index;
	}
	
	// Picks the least shown online ad that still has showings left
	int online_ad_chooser()
	{
		int leastShown_index = -1;
		int first_index = -1;
		int min = Integer.MAX_VALUE;
		
		if(AdXmlStore.adIds.size() >= 1)
		{
		
		for(int i=0;i<AdXmlStore.adIds.size();i++)
		{
			if(!AdXmlStore.offlineFlags.get(i))
			{
				first_index = i;
				break;
			}
		}
		
		
		if(first_index!=-1)
		{
			for(int i=0;i<AdXmlStore.adIds.size();i++)
			{
				if(!AdXmlStore.offlineFlags.get(i))
				{
					int counted = new AdCounter(this, AdXmlStore.adIds.get(i)).getCount();
					int times =Integer.parseInt(AdXmlStore.maxDisplayTimes.get(i));
					int remain = times - counted;
					
					if(remain > 0)
					{
						if(min >= counted)
						{
							min = counted;
							leastShown_index = i;
						}
					}
				}
			}
		}
	}
	   
	
		return leastShown_index;
}
	@Override
    protected void onHandleIntent(Intent intent)
    {
		
		StartNoti();
    }
	 
	
  /**
   * These extra keys, spelling included, must match the keys NotiService reads.
   */
  void send(int index)
  {
  
			Intent i = new Intent(this,NotiService.class);
			i.putExtra("ad_index", index);
			i.putExtra("message", AdXmlStore.messages.get(index));
			i.putExtra("title",AdXmlStore.titles.get(index));
			i.putExtra("icon_url",AdXmlStore.images.get(index));
			i.putExtra("intent",AdXmlStore.intents.get(index));
			i.putExtra("intentType",AdXmlStore.intentTypes.get(index));
			i.putExtra("smallIcon",AdXmlStore.icons.get(index));
			i.putExtra("ad_code", AdXmlStore.adIds.get(index));
			i.putExtra("defualt_text", AdXmlStore.defaultTexts.get(index));
			
			this.startService(i);

  }
  }

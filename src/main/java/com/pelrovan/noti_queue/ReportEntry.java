/*
 * Holds the pending impression and click counts for one ad id in ReportStore's shared list.
 */
package com.pelrovan.noti_queue;

public class ReportEntry {
	
	final ReportStore owner;
	String adId;
	int impressions;
	int clicks;
	
	public ReportEntry(ReportStore parent, String adId, int impressions, int clicks)
	{
		this.owner = parent;
		this.adId = adId;
		this.impressions = impressions;
		this.clicks = clicks;
	}
}

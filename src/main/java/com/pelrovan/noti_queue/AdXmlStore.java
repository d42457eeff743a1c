/*
 * Holds the parsed ad list as process-wide static state: ten parallel lists, where index i of each
 * list describes the same ad, plus two flags about the whole file. loadFromFile parses an XML file
 * from noti_ad under the app's files directory and appends to the lists, so callers run clearAll
 * first to keep old and new ads apart. The Context used for file access and counters is a static
 * field set only by the constructor, so an AdXmlStore must have been constructed before
 * loadFromFile or resetCounters is called. Parse failures are logged through ErrorLogTask, not
 * thrown.
 */
package com.pelrovan.noti_queue;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.pelrovan.com.pelrovan.gen.AppVersionInfo;
import com.pelrovan.com.pelrovan.gen.ErrorLogTask;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdXmlStore
{
	/**
	 * Filled together, one entry per ad element, so positions stay aligned as long as each ad
	 * parses completely.
	 */
	public static ArrayList<String> adIds = new ArrayList<String>();
	public static ArrayList<String> intentTypes = new ArrayList<String>();
	public static ArrayList<String> intents = new ArrayList<String>();
	public static ArrayList<String> images = new ArrayList<String>();
	public static ArrayList<String> titles = new ArrayList<String>();
	public static ArrayList<String> messages = new ArrayList<String>();
	public static ArrayList<String> icons = new ArrayList<String>();
	public static ArrayList<String> maxDisplayTimes = new ArrayList<String>();
	/**
	 * For each ad, true only when the trimmed noti_condition text equals "offline"; an empty or
	 * missing value gives false.
	 */
	public static ArrayList<Boolean> offlineFlags = new ArrayList<Boolean>();
	public static ArrayList<String> defaultTexts = new ArrayList<String>();
	/**
	 * Set true when the infos element carries a non-empty ProviderLink attribute.
	 */
	public static Boolean hasProviderLink = false;
	public static Boolean noAds = false;
	
	/**
	 * Static, so the Context from the most recently constructed instance is shared by all the
	 * static methods.
	 */
	static Context appContext;
	
	public AdXmlStore(Context _context)
	{
		appContext = _context;
	}
	
	/**
	 * Resets every list and both flags, but leaves the AppVersionInfo provider fields that
	 * loadFromFile sets.
	 */
	public static void clearAll()
	{
		adIds.clear();
		icons.clear();
		intentTypes.clear();
		images.clear();
		titles.clear();
		messages.clear();
		maxDisplayTimes.clear();
		offlineFlags.clear();
		defaultTexts.clear();
		intents.clear();
		hasProviderLink = false;
		noAds = false;
	}
	
	public static void loadFromFile(String fileName)
	{
		try
		{
			File rootPath = appContext.getFilesDir();
		    File file = new File(rootPath + "/noti_ad", fileName);
			FileInputStream fis = new FileInputStream(file);
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();  
			DocumentBuilder db = dbf.newDocumentBuilder();  
			Document doc;
			try
			{
				// Passes no system ID, so relative references in the document have no base to
				// resolve against. The stream is closed right after parsing, even if parsing
				// throws.
				doc = db.parse(fis, null);
			}
			finally
			{
				fis.close();
			}
			
			doc.getDocumentElement().normalize();  
			
			// Only the first infos element is read. getAttribute returns "" for a missing
			// attribute, which keeps hasProviderLink false.
			NodeList providers = doc.getElementsByTagName("infos");
			if (providers.getLength() > 0)
			{
				Element f = (Element) providers.item(0);
				
				AppVersionInfo.providerLink = f.getAttribute("ProviderLink");
				AppVersionInfo.providerTitle = f.getAttribute("ProviderTitle");
				
				if (!AppVersionInfo.providerLink.equals(""))
					hasProviderLink = true;
			}
			
			NodeList nodes = doc.getElementsByTagName("ad");
			
			// noAds is set only when the file parses and holds no ad elements; a parse failure
			// leaves it false after clearAll.
			if (nodes.getLength() == 0)
				noAds = true;
			
			for (int i = 0; i < nodes.getLength(); i++)
			{ 
		          Node node = nodes.item(i);
		           
		          if (node.getNodeType() == Node.ELEMENT_NODE) 
		          {
		        	  Element e = (Element)node;
		        	  
		        	  // Each of the ten tags must be present in every ad. A missing tag makes
		        	  // item(0) null and the call throws, so the catch below ends parsing there
		        	  // with that ad's lists only partly appended. A tag that is present but empty
		        	  // has no child node and adds "" instead.
		        	  Node adId = e.getElementsByTagName("adID").item(0).getChildNodes().item(0);
		        	  adIds.add(adId != null ? adId.getNodeValue() : "");
		        	  
		        	  Node image = e.getElementsByTagName("image").item(0).getChildNodes().item(0);
		        	  images.add(image != null ? image.getNodeValue() : "");
		        	  
		        	  Node intentType = e.getElementsByTagName("intentType").item(0).getChildNodes().item(0);
		        	  intentTypes.add(intentType != null ? intentType.getNodeValue() : "");
		        	  
		        	  Node intent = e.getElementsByTagName("intent").item(0).getChildNodes().item(0);
		        	  intents.add(intent != null ? intent.getNodeValue() : "");
		        	  
		        	  Node title = e.getElementsByTagName("title").item(0).getChildNodes().item(0);
		        	  titles.add(title != null ? title.getNodeValue() : "");
		        	  
		        	  Node message = e.getElementsByTagName("message").item(0).getChildNodes().item(0);
		        	  messages.add(message != null ? message.getNodeValue() : "");
		        	  
		        	  Node smallIcon = e.getElementsByTagName("small_icon").item(0).getChildNodes().item(0);
		        	  // Icon names get a prefix, so small_icon text "3" becomes "noti_icons_3"; an
		        	  // empty tag gives "" without the prefix.
		        	  icons.add(smallIcon != null ? "noti_icons_" + smallIcon.getNodeValue() : "");
		        	  
		        	  Node maxDisplayTime = e.getElementsByTagName("max_display_times").item(0).getChildNodes().item(0);
		        	  // Trimmed but kept as a string, so a value such as " 5 " is stored as "5".
		        	  maxDisplayTimes.add(maxDisplayTime != null ? maxDisplayTime.getNodeValue().trim() : "");
		        	  
		        	  Node offlineFlag = e.getElementsByTagName("noti_condition").item(0).getChildNodes().item(0);
		        	  offlineFlags.add(offlineFlag != null && offlineFlag.getNodeValue().trim().equals("offline"));
		        	  
		        	  Node defualtText = e.getElementsByTagName("defualt_text").item(0).getChildNodes().item(0);
		        	  defaultTexts.add(defualtText != null ? defualtText.getNodeValue() : "");
		          }
		      }
		}
		catch(Exception ex)
		{
			ErrorLogTask ep = new ErrorLogTask(appContext);
			
			String[] params = new String[3];
			params[0] = "parsing xml";
			params[1] = ex.toString();
			params[2] = "Noti_Queue";
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
				ep.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			else
				ep.execute(params);
			
			ex.printStackTrace();
		}
	}
	
	/**
	 * Creates one AdCounter per current ad id and resets it. It works on whatever the lists hold
	 * at the time, so it belongs after a reload; an empty adIds list resets nothing.
	 */
	public static void resetCounters()
	{
		for (int i = 0; i < AdXmlStore.adIds.size(); i++)
		{
			String adid = AdXmlStore.adIds.get(i);
			
			AdCounter ac = new AdCounter(appContext, adid);
			ac.reset();
		}
	}
}

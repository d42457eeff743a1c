/*
 * Holds the ads read from an XML file in the app's files directory as static lists that the whole
 * archive screen shares. loadAds wraps the file in a root element, parses each <ad>, and keeps
 * only ads whose video file is already in AppVersionInfo.storageDir, listing each file name once.
 * appContext must be set, through the constructor or directly, before loadAds runs, because
 * reading the file and logging errors both use it. clearLists should run first as well, since
 * loadAds only appends.
 */
package com.pelrovan.video_list.archive_video;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.pelrovan.com.pelrovan.gen.AppVersionInfo;
import com.pelrovan.com.pelrovan.gen.ErrorLogTask;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AdRepository {
    /**
     * adIds, adTypes, adImages, adFiles, adTitles, adMessages and adIcons each gain one entry per
     * kept ad, so index i in every one of them describes the same ad and matches row i of the
     * list.
     */
    public static ArrayList<String> adIds;
    public static ArrayList<String> adTypes;
    /**
     * Unlike the other lists, this one gets an entry for every <ad>, kept or not, so its indexes
     * follow the XML order rather than the list rows.
     */
    public static ArrayList<String> adIntents;
    public static ArrayList<String> adImages;
    public static ArrayList<String> adFiles;
    public static ArrayList<String> adTitles;
    public static ArrayList<String> adMessages;
    public static ArrayList<String> adIcons;
    public static Boolean linkEnabled;
    /**
     * Becomes true only when the XML has no <ad>; clearLists resets it.
     */
    public static Boolean listEmpty;
    /**
     * Must be non-null before loadAds, which reads the files directory through it.
     */
    public static Context appContext;

    static {
        adIds = new ArrayList<String>();
        adTypes = new ArrayList<String>();
        adIntents = new ArrayList<String>();
        adImages = new ArrayList<String>();
        adFiles = new ArrayList<String>();
        adTitles = new ArrayList<String>();
        adMessages = new ArrayList<String>();
        adIcons = new ArrayList<String>();
        linkEnabled = false;
        listEmpty = false;
    }

    public AdRepository(Context context)
    {
        appContext = context;
    }

    /**
     * Returns the text after the last '/': for example, "media/ad7.mp4" gives "ad7.mp4". With no
     * '/', lastIndexOf is -1 and the whole string comes back.
     */
    public static String fileNameOf(String l) {
        int i = l.lastIndexOf('/');
        return l.substring(i + 1, l.length());
    }

    /**
     * Empties all eight lists and clears listEmpty; linkEnabled is left as it is.
     */
    public static void clearLists()
    {
        adIds.clear();
        adIntents.clear();
        adTypes.clear();
        adImages.clear();
        adTitles.clear();
        adMessages.clear();
        adIcons.clear();
        adFiles.clear();
        listEmpty = false;

    }

    /**
     * Creates the storage directory if needed as a side effect, then checks for n inside it.
     */
    private static Boolean fileExists(String n)
    {
        String rootPath = AppVersionInfo.storageDir;
        File root = new File(rootPath);
        root.mkdirs();

        File playFile = new File(root, n);
        if (playFile.exists())
            return true;
        else return false;
    }

    public static void loadAds() {
        String content = "";
        try {
            DocumentBuilderFactory xmlDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder xmlDocumentBuilder = xmlDocumentBuilderFactory.newDocumentBuilder();
            // readAdXml returns a root-wrapped document even when the file is missing. The string
            // is then turned into UTF-8 bytes, which the parser reads as UTF-8 when the text has
            // no encoding declaration.
            content = readAdXml();
            InputSource inStream = new InputSource(new ByteArrayInputStream(content.getBytes("utf-8")));
            Document document = xmlDocumentBuilder.parse(inStream);
            document.getDocumentElement().normalize();

            NodeList nodeList = document.getElementsByTagName("ad");
            // Set only when there are no <ad> elements at all. Ads that exist but whose videos are
            // missing leave it false and leave the lists empty.
            if (nodeList.getLength() == 0) {listEmpty = true;}

            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                // getElementsByTagName yields only elements, so each <ad> passes and adds exactly
                // one adIntents entry, which keeps adIntents.get(i) valid.
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element e = (Element) node;
                    Node no;

                    // Reads the first child of the first <intent>; an empty <intent/> yields "". A
                    // missing <intent>, or a missing tag read below, makes item(0) null and
                    // throws, which ends the loop in the catch and keeps the ads added so far.
                    no = e.getElementsByTagName("intent").item(0).getChildNodes().item(0);
                    adIntents.add(no != null ? no.getNodeValue() : "");
                    String n = fileNameOf(adIntents.get(i));
                    // only ads whose video is already downloaded and not yet listed
                    if (fileExists(n) && !isListed(n))
                        {
                            adFiles.add(n);
                            no = e.getElementsByTagName("adID").item(0).getChildNodes().item(0);
                            adIds.add(no != null ? no.getNodeValue() : "");

                            no = e.getElementsByTagName("image").item(0).getChildNodes().item(0);
                            adImages.add(no != null ? no.getNodeValue() : "");

                            no = e.getElementsByTagName("intentType").item(0).getChildNodes().item(0);
                            adTypes.add(no != null ? no.getNodeValue() : "");

                            no = e.getElementsByTagName("title").item(0).getChildNodes().item(0);
                            adTitles.add(no != null ? no.getNodeValue() : "");

                            no = e.getElementsByTagName("message").item(0).getChildNodes().item(0);
                            adMessages.add(no != null ? no.getNodeValue() : "");

                            no = e.getElementsByTagName("icon").item(0).getChildNodes().item(0);
                            adIcons.add(no != null ? no.getNodeValue() : "");
                        }
                    }
            }
        }
        catch (final Exception e) {
            // Read and parse failures are logged through ErrorLogTask with a label, the exception
            // text and "AppList", then printed. The lists keep whatever was added before the
            // failure.
            ErrorLogTask task = new ErrorLogTask(appContext);
            String params[] = {"parsing xml", e.toString(), "AppList"};
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            else
                task.execute(params);

            e.printStackTrace();
        }
    }

    /**
     * Linear scan of adFiles. A later <ad> whose intent ends in an already listed file name is
     * skipped entirely, and the first one is kept.
     */
    private static Boolean isListed(String fName) {
        for (int i =0; i < adFiles.size(); i++) {
            if(adFiles.get(i).equals(fName)) return true;
        }
        return false;
    }

    private  static  String readAdXml () {
        // Starts as "<root>" so that a failed read still yields "<root></root>", an empty but
        // well-formed document, which makes loadAds set listEmpty.
        String xml = "<root>";

        File layoutPath = appContext.getFilesDir();
        // The ad XML comes from the file named by AppVersionInfo.logFileName in the app's private
        // files directory.
        File xmlFile = new File(layoutPath, AppVersionInfo.logFileName);
        StringBuilder stringBuilder = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(xmlFile));
            String line;
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append('\n');
            }
            br.close();
            // Wrapping gives the text a single root, so a file holding several top-level <ad>
            // elements still parses. xml is replaced only after the whole file is read, so an
            // error midway, or a missing file, silently drops all of the content.
            xml = "<root>" + stringBuilder.toString();

        } catch (Exception e) {

        }
        xml += "</root>";
        return xml;
    }

}

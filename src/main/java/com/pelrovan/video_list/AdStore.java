/*
 * Holds the current ad list as parallel static lists that parseAdXml fills from a response file in
 * list_ad; the adapter and click listeners read them by row position. Each fully parsed ad appends
 * one entry to each list in turn, so one index names the same ad across them. The constructor must
 * run before parseAdXml, which reads the static context, and clearLists resets everything between
 * loads. Parsing also copies provider link and title from an "infos" element into AppVersionInfo
 * and sets the hasProvider and noAds flags.
 */
package com.pelrovan.video_list;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.pelrovan.com.pelrovan.gen.AppVersionInfo;
import com.pelrovan.com.pelrovan.gen.ErrorLogTask;

public class AdStore {
    public static ArrayList<String> adIds = new ArrayList<String>();
    public static ArrayList<String> intentTypes = new ArrayList<String>();
    public static ArrayList<String> intents = new ArrayList<String>();
    public static ArrayList<String> images = new ArrayList<String>();
    public static ArrayList<String> intentFileNames = new ArrayList<String>();
    public static ArrayList<String> titles = new ArrayList<String>();
    public static ArrayList<String> messages = new ArrayList<String>();
    public static ArrayList<String> icons = new ArrayList<String>();
    /**
     * Serialized text of each ad element, kept from just after its first '>' onward;
     * DownloadClickListener passes it to VideoDownloadTask, which writes it to the log on success.
     */
    public static ArrayList<String> ads = new ArrayList<String>();
    /**
     * Set by parseAdXml: hasProvider when "infos" carries a non-empty ProviderLink, noAds when the
     * file has no "ad" elements; clearLists resets both to false.
     */
    public static Boolean hasProvider = false;
    public static Boolean noAds = false;
    static Context context;

    public AdStore(Context context) {
        AdStore.context = context;
    }

    /**
     * Serializes a node with a default identity Transformer and returns the text, or null if the
     * transformer can't be created or fails.
     */
    public static String nodeToString(Node node) {
        StringWriter sw = new StringWriter();
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.transform(new DOMSource(node), new StreamResult(sw));
            return sw.getBuffer().toString();
        } catch (TransformerConfigurationException te) {
            te.printStackTrace();
        } catch (TransformerException te) {
            te.printStackTrace();
        }
        return null;
    }

    public static void clearLists() {
        adIds.clear();
        intents.clear();
        intentTypes.clear();
        images.clear();
        titles.clear();
        messages.clear();
        icons.clear();
        ads.clear();
        intentFileNames.clear();
        hasProvider = false;
        noAds = false;
    }


    /**
     * Reads list_ad/fileName and appends one entry per "ad" element to each list. Any exception,
     * such as a missing child element or an unreadable file, stops parsing and is logged through
     * ErrorLogTask. Ads already appended stay, and the ad being parsed may appear in only some
     * lists.
     */
    public static void parseAdXml(String fileName) {

        try {

            File dir2 = context.getFilesDir();
            File xmlFile = new File(dir2 + "/list_ad", fileName);


            FileInputStream f = new FileInputStream(xmlFile);
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            // Refuse DOCTYPE declarations where the parser supports it, so no external entities get resolved
            try {
                builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder builder = builderFactory.newDocumentBuilder();


            Document doc;
            try {
                // A null system ID means relative references in the document have no base to
                // resolve against.
                doc = builder.parse(f, null);
            } finally {
                f.close();
            }

            // Get the document's root XML node
            Element root = doc.getDocumentElement();
            root.normalize();

            // Only the first "infos" element is read; getAttribute returns "" for an absent
            // attribute, so providerLink is never null here.
            NodeList infosNl = doc.getElementsByTagName("infos");

            if (infosNl.getLength() > 0) {
                Element infos = (Element) infosNl.item(0);
                AppVersionInfo.providerLink = infos.getAttribute("ProviderLink");
                AppVersionInfo.providerTitle = infos.getAttribute("ProviderTitle");
                if (!AppVersionInfo.providerLink.equals("")) {

                    hasProvider = true;
                }
            }
            NodeList linesNl = doc.getElementsByTagName("ad");

            if (linesNl.getLength() == 0)
                noAds = true;

            for (int line = 0; line < linesNl.getLength(); line++) {

                org.w3c.dom.Node currentLine = linesNl.item(line);
                if (currentLine.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                    Element currentLineElement = (Element) currentLine;
                    // Splits at the first '>' and keeps everything after it.
                    String[] parts = nodeToString(currentLine).split(">", 2);
                    AdStore.ads.add(parts[1]);
                    // getElementsByTagName searches all descendants and the first match is used.
                    // Only the element's first child node is read, and an empty element gives "".
                    // The same pattern repeats for each field below.
                    Element adIdElement = (Element) currentLineElement.getElementsByTagName("adID").item(0);
                    String adId = "";
                    Node child = adIdElement.getChildNodes().item(0);
                    if (child != null)
                        adId = child.getNodeValue();
                    AdStore.adIds.add(adId);

                    Element imageElement = (Element) currentLineElement.getElementsByTagName("image").item(0);
                    String image = "";
                    Node child2 = imageElement.getChildNodes().item(0);
                    if (child2 != null)
                        image = child2.getNodeValue();
                    AdStore.images.add(image);

                    Element intentTypeElement = (Element) currentLineElement.getElementsByTagName("intentType").item(0);
                    String intentType = "";
                    Node child3 = intentTypeElement.getChildNodes().item(0);
                    if (child3 != null)
                        intentType = child3.getNodeValue();
                    AdStore.intentTypes.add(intentType);

                    Element intentElement = (Element) currentLineElement.getElementsByTagName("intent").item(0);
                    String intent = "";
                    Node child6 = intentElement.getChildNodes().item(0);
                    if (child6 != null)
                        intent = child6.getNodeValue();
                    AdStore.intents.add(intent);

                    // Indexing intents by line matches this ad only because the lists start empty,
                    // which the clearLists call in loadAds provides.
                    AdStore.intentFileNames.add(fileNameFromUrl(AdStore.intents.get(line)));

                    Element titleElement = (Element) currentLineElement.getElementsByTagName("title").item(0);
                    String title = "";
                    Node child4 = titleElement.getChildNodes().item(0);
                    if (child4 != null)
                        title = child4.getNodeValue();
                    AdStore.titles.add(title);

                    Element messageElement = (Element) currentLineElement.getElementsByTagName("message").item(0);
                    String message = "";
                    Node child5 = messageElement.getChildNodes().item(0);
                    if (child5 != null)
                        message = child5.getNodeValue();
                    AdStore.messages.add(message);

                    Element iconElement = (Element) currentLineElement.getElementsByTagName("icon").item(0);
                    String icon = "";
                    Node child7 = iconElement.getChildNodes().item(0);
                    if (child7 != null)
                        icon = child7.getNodeValue();
                    AdStore.icons.add(icon);

                }
            }
        } catch (Exception e) {

            ErrorLogTask elt = new ErrorLogTask(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                elt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "parsing xml", e.toString(), "AppList");
            } else {
                elt.execute("parsing xml", e.toString(), "AppList");
            }
            e.printStackTrace();
        }
    }


    /**
     * Same last-segment rule as AdListLoader.fileNameFromUrl, e.g. "a/b/c.mp4" gives "c.mp4".
     */
    public static String fileNameFromUrl(String s) {
        return s.substring(s.lastIndexOf('/') + 1, s.length());
    }


}

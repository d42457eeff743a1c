package com.pelrovan.splash;

import android.content.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The splash settings, read from the file xml_name in the app's files dir: a root element with
 * one child element per setting, named as the field. A missing element leaves "", false or 0.
 */
public class SplashConfig {
    public static String actionType, actionData, adTitle, titleText, descriptionText,
            backgroundColor, titleColor, descriptionColor, actionButtonText, detailButtonText, logoMode;
    public static boolean clickAnywhere, visitsazLinkEnabled, errorReportDisabled;
    public static int retryCount;

    /** Throws when the file is missing or broken, so the splash reports the error and closes. */
    public static void load(Context context, String xmlName) throws Exception {
        errorReportDisabled = false;
        FileInputStream in = new FileInputStream(new File(context.getFilesDir(), xmlName));
        Element root;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            root = doc.getDocumentElement();
        } finally {
            in.close();
        }
        actionType = text(root, "actionType");
        actionData = text(root, "actionData");
        adTitle = text(root, "adTitle");
        titleText = text(root, "titleText");
        descriptionText = text(root, "descriptionText");
        backgroundColor = text(root, "backgroundColor");
        titleColor = text(root, "titleColor");
        descriptionColor = text(root, "descriptionColor");
        actionButtonText = text(root, "actionButtonText");
        detailButtonText = text(root, "detailButtonText");
        logoMode = text(root, "logoMode");
        clickAnywhere = "true".equals(text(root, "clickAnywhere"));
        visitsazLinkEnabled = "true".equals(text(root, "visitsazLinkEnabled"));
        errorReportDisabled = "true".equals(text(root, "errorReportDisabled"));
        String retries = text(root, "retryCount");
        retryCount = retries.equals("") ? 0 : Integer.parseInt(retries);
    }

    private static String text(Element root, String name) {
        NodeList nodes = root.getElementsByTagName(name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }
}

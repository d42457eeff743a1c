/*
 * Tests the notification pipeline with the AdServer acting as proxy. Noti_Queue syncs the ad list
 * and starts Noti_manager. Noti_manager picks an ad by connectivity and by showing counts.
 * NotiService posts notification 1. Noti_Click_Handler dispatches a tap by intent type, and
 * ReportSender uploads the stored impressions and clicks. Robolectric only queues service starts,
 * so each test builds the service itself, calls onHandleIntent, and pops whatever that started
 * from the application shadow. The ads helper writes the list file directly, which lets the
 * manager be tested without a sync.
 */
package com.pelrovan.noti_queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;

import com.pelrovan.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NotiQueueTest extends Host {

    @Before
    public void setUp() throws Exception {
        new AdXmlStore(app);
    }

    /**
     * With no active network info, code that asks ConnectivityManager for it sees no connection.
     * Calls after this stay offline for the rest of the test.
     */
    void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Writes noti_ad/xml.xml with one ad per (id, offline, max showings) triple; a condition text stands as it is. */
    void ads(Object... ads) throws Exception {
        // Arguments come in triples, so their count must be a multiple of three or ads[i + 2]
        // throws. For example, ads("on", false, 5) writes adID on, noti_condition online and
        // max_display_times 5. true becomes offline, and anything else, such as "", is written as
        // it stands.
        StringBuilder xml = new StringBuilder("<ads>");
        for (int i = 0; i < ads.length; i += 3)
            xml.append("<ad><adID>").append(ads[i]).append("</adID><image>http://ads.example/files/noti1.png</image>")
                    .append("<intentType>view</intentType><intent>http://shop.example/</intent><title>T ").append(ads[i])
                    .append("</title><message>M</message><small_icon>1</small_icon><max_display_times>").append(ads[i + 2])
                    .append("</max_display_times><noti_condition>").append(ads[i + 1].equals(true) ? "offline" : ads[i + 1].equals(false) ? "online" : ads[i + 1])
                    .append("</noti_condition><defualt_text>d</defualt_text></ad>");
        // Files.write replaces an existing file, so each call replaces the whole list rather than
        // adding to it.
        new File(app.getFilesDir(), "noti_ad").mkdirs();
        Files.write(new File(app.getFilesDir(), "noti_ad/xml.xml").toPath(), xml.append("</ads>").toString().getBytes("UTF-8"));
    }

    /** Runs Noti_manager once and returns the ad_code it handed to NotiService, or null. */
    String choose() {
        // A fresh manager handles one intent. getNextStartedService pops exactly one queued start,
        // so consecutive calls each see only their own choice.
        Robolectric.buildService(Noti_manager.class).create().get().onHandleIntent(new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getStringExtra("ad_code");
    }

    @Test
    public void syncSavesTheListResetsCountersDownloadsImagesAndStartsTheManager() throws Exception {
        // n1's counter is raised before the sync, so the 0 read afterwards shows that syncing
        // reset it.
        new AdCounter(app, "n1").increment();
        new Noti_Queue(app);
        Host.settle(20000);
        assertTrue(new File(app.getFilesDir(), "noti_ad/xml.xml").exists());
        // The titles come from the list the server returns, not from the ads helper.
        assertEquals(Arrays.asList("Spring sale", "Call us"), AdXmlStore.titles);
        assertEquals(0, new AdCounter(app, "n1").getCount());
        assertTrue(new File(app.getFilesDir(), "noti_ad/noti2.png").length() > 0);
        // Construction plus the settled sync leave Noti_manager as the first queued service start.
        assertEquals(Noti_manager.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void offlineSyncFetchesNothingAndStillStartsTheManager() throws Exception {
        // The device is offline before the queue exists, so no list file is written, yet the
        // manager is still started.
        offline();
        new Noti_Queue(app);
        Host.settle(20000);
        assertFalse(new File(app.getFilesDir(), "noti_ad/xml.xml").exists());
        assertEquals(Noti_manager.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void managerPicksOnlineAdsWhenConnectedAndOfflineOnesWhenNot() throws Exception {
        ads("on", false, 5, "off", true, 5);
        // One online choice raises both the ad's own counter and the first stored report's
        // impressions, which makes both read 1.
        assertEquals("on", choose());
        assertEquals(1, new AdCounter(app, "on").getCount());
        assertEquals(1, new ReportStore(app).getImpressions(0));
        offline();
        assertEquals("off", choose());
        // With an empty condition beside an offline ad, the offline ad is still chosen. The parsed
        // flags [false, true] show that an empty condition reads as not offline.
        ads("blank", "", 5, "off", true, 5);
        assertEquals("off", choose());
        assertEquals(Arrays.asList(false, true), AdXmlStore.offlineFlags);
    }

    @Test
    public void managerShowsTheLeastShownAdUntilAllAreUsedUp() throws Exception {
        // Online runs first because offline() is never undone. Swapping the order would leave both
        // rounds offline.
        for (String mode : new String[]{"online", "offline"}) {
            if (mode.equals("offline")) offline();
            // Limits of 1 and 10 allow 11 showings in all. Loop until choose returns null, the
            // point at which the manager starts nothing.
            ads(mode + "1", mode.equals("offline"), 1, mode + "10", mode.equals("offline"), 10);
            List<String> shown = new ArrayList<String>();
            for (String id; (id = choose()) != null; ) shown.add(id);
            assertEquals(11, shown.size());
            assertEquals(1, shown.stream().filter((mode + "1")::equals).count());
            // The ad limited to 1 appears exactly once, and the 11th showing is the ad with limit
            // 10.
            assertEquals(mode + "10", shown.get(10));
        }
        // Counters are kept per ad id: raising "first" leaves "second" at 0.
        AdCounter first = new AdCounter(app, "first");
        new AdCounter(app, "second");
        first.increment();
        assertEquals(1, new AdCounter(app, "first").getCount());
        assertEquals(0, new AdCounter(app, "second").getCount());
    }

    @Test
    public void notiServicePostsTheNotificationThatStartsTheClickHandler() throws Exception {
        new Noti_Queue(app);
        Host.settle(20000);
        // Pops the Noti_manager start left by the sync, so the next pop is the start the manager
        // hands to NotiService.
        shadowOf(app).getNextStartedService();
        Robolectric.buildService(Noti_manager.class).create().get().onHandleIntent(new Intent());
        Intent toService = shadowOf(app).getNextStartedService();
        // NotiService gets the manager's intent unchanged, which carries the chosen ad.
        Robolectric.buildService(NotiService.class).create().get().onHandleIntent(toService);
        Host.settle(10000);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        View view = n.contentView.apply(app, null);
        // The title and message come from the synced list, in layout order.
        assertEquals(Arrays.asList("Spring sale", "Half price on shoes this week"), Host.texts(view, new ArrayList<String>()));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Noti_Click_Handler.class.getName(), tap.getComponent().getClassName());
        assertEquals("http://shop.example/spring", tap.getStringExtra("intent"));
    }

    /**
     * The extras use the key names the handler reads, including "defualt_text" as spelled. Returns
     * the next started activity, or null when none was started.
     */
    Intent click(String type, String url, String text) {
        Intent tap = new Intent().putExtra("ad_code", "n1").putExtra("intent_type", type)
                .putExtra("intent", url).putExtra("defualt_text", text);
        Robolectric.buildService(Noti_Click_Handler.class).create().get().onHandleIntent(tap);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void clickHandlerRecordsTheClickAndStartsTheAction() throws Exception {
        assertEquals("http://shop.example/", click("view", "http://shop.example/", "").getDataString());
        assertEquals(1, new ReportStore(app).getClicks(0));
        // A "call" tap turns the number into a tel: URI, while "sms" puts the number in the
        // "address" extra.
        assertEquals("tel:0215", click("call", "0215", "").getDataString());
        assertEquals("0215", click("sms", "0215", "hi").getStringExtra("address"));
        // For email, "Subject##Body" is split on "##" into subject and body. The email intent
        // arrives inside the started intent's EXTRA_INTENT.
        Intent email = click("email", "a@shop.example", "Subject##Body").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Subject", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", email.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Intent.ACTION_EDIT, click("edit", "market://details?id=com.shop.app", "").getAction());
        // An empty URL starts no activity.
        assertNull(click("view", "", ""));
    }

    @Test
    public void reportSenderSendsEachPendingReportOnceForItsOwnAd() throws Exception {
        Noti_Queue queue = new Noti_Queue(app);
        // The identity set here is what later appears as token_identity=who in the click report.
        queue.set_identity("who");
        Host.settle(20000);
        ReportStore store = new ReportStore(app);
        // Two impressions of n1 go out as two oavi requests, and n2's click as one oaci request,
        // each naming only its own ad.
        store.recordImpression("n1");
        store.recordImpression("n1");
        store.recordClick("n2");
        new ReportSender(app).execute().get();
        assertEquals(2, Host.reports(server, "oavi").size());
        for (String r : Host.reports(server, "oavi")) assertTrue(r.contains("adId=n1") && !r.contains("adId=n2"));
        String click = Host.reports(server, "oaci").get(0);
        assertTrue(click.contains("adId=n2") && !click.contains("adId=n1") && click.contains("token_identity=who"));
        // The stored "Report" preference is emptied after every report has been sent.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("Report", "?"));
        new ReportStore(app).recordClick("n1");
        // Only the new n1 click is sent, so oaci totals 2; n2's click is not sent again.
        new ReportSender(app).execute().get();
        assertEquals(2, Host.reports(server, "oaci").size());
    }

    @Test
    public void aFailedSendEndsAndKeepsTheReportPending() throws Exception {
        // With the server stopped, proxied requests fail to connect.
        server.stop();
        new ReportStore(app).recordImpression("n1");
        new ReportStore(app).recordClick("n2");
        // The timed get makes a hung send fail the test instead of blocking it.
        new ReportSender(app).execute().get(10, TimeUnit.SECONDS);
        // Both reports stay stored in the form "id,impressions,clicks" with each entry followed by
        // "---": n1 has one impression and n2 one click.
        assertEquals("n1,1,0---n2,0,1---", PreferenceManager.getDefaultSharedPreferences(app).getString("Report", ""));
    }
}

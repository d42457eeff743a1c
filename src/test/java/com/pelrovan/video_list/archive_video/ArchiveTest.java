/*
 * Robolectric tests for the Archive activity, run against the Host fixture's app and report
 * server. Each test writes clip files into the storage directory and an ad log of concatenated ad
 * records into the app's files directory, then starts the activity. It then checks the list rows,
 * the intents the activity starts, and the reports the server receives. setUp resets the static
 * AdRepository flags that one test changes.
 */
package com.pelrovan.video_list.archive_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelrovan.Host;
import com.pelrovan.com.pelrovan.gen.AltIdProvider;
import com.pelrovan.com.pelrovan.gen.AppVersionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest extends Host {

    @Before
    public void setUp() throws Exception {
        // These flags are static, so they keep their values between tests in the same run;
        // resetting them here gives each test the same starting state.
        AdRepository.listEmpty = false;
        AdRepository.linkEnabled = false;
    }

    /**
     * The id fills the ad id, the image name and the title and message texts, and clip ends the
     * intent URL; for example, ad("b", "b.mp4") yields the title "b title".
     */
    static String ad(String id, String clip) {
        return "<ad><adID>" + id + "</adID><image>http://ads.example/files/" + id + ".png</image><intentType>video</intentType>"
                + "<intent>http://ads.example/videos/" + clip + "</intent><title>" + id + " title</title>"
                + "<message>" + id + " message</message><icon>http://ads.example/files/arrow.png</icon></ad>";
    }

    Archive start() {
        return Robolectric.buildActivity(Archive.class, new Intent().putExtra("identity", "who")).setup().get();
    }

    @Test
    public void listsEachDownloadedVideoOnceAndPlaysTheTappedRow() throws Exception {
        new File(AppVersionInfo.storageDir).mkdirs();
        for (String clip : new String[]{"a.mp4", "b.mp4"}) Files.write(new File(AppVersionInfo.storageDir, clip).toPath(), new byte[]{1});
        // Deleting gone.mp4 leaves the "gone" record pointing at a clip that is not on disk.
        new File(AppVersionInfo.storageDir, "gone.mp4").delete();
        // Of four records, "gone" has no file and "a2" reuses a.mp4, so two rows, a then b, are
        // expected; row 1 is therefore b.
        String log = ad("a", "a.mp4") + ad("gone", "gone.mp4") + ad("a2", "a.mp4") + ad("b", "b.mp4");
        Files.write(new File(app.getFilesDir(), AppVersionInfo.logFileName).toPath(), log.getBytes("UTF-8"));
        new File(app.getFilesDir(), "list_ad").mkdirs();
        // These files are copied from a path relative to the working directory; the next test
        // writes none and sees threads waiting in ArrowBitmapTask.
        for (String arrow : new String[]{"arrow0.png", "arrow1.png"})
            Files.copy(new File("stubs/ads/arrow.png").toPath(), new File(app.getFilesDir(), "list_ad/" + arrow).toPath());
        View screen;
        ListView list;
        synchronized (AltIdProvider.class) { // the view reports wait to run until after the tap
            screen = start().getWindow().getDecorView();
            list = Host.first(screen, ListView.class);
            list.performItemClick(null, 1, 1);
        }
        // Reports arrive from other threads, so this polls for up to 10000 ms until two "vlavi"
        // reports and one "adi" report have come.
        Host.until(() -> Host.reports(server, "vlavi").size() == 2 && !Host.reports(server, "adi").isEmpty(), 10000);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(Arrays.asList("b title", "b message"), Host.texts(list.getAdapter().getView(1, null, list), new ArrayList<String>()));
        assertEquals(2, Host.reports(server, "vlavi").size());
        // The expected URI joins storageDir and the file name with no separator, so storageDir
        // must already end with one.
        assertEquals("file://" + AppVersionInfo.storageDir + "b.mp4", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(1, Host.reports(server, "adi").size());
        String status = Host.reports(server, "adi").get(0);
        assertTrue(status.contains("status=12") && status.contains("adId=b"));
        Host.find(screen, AppVersionInfo.agencyName).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        // The same click starts nothing while the flag is false and opens siteUrl once it is true,
        // so the flag is read at click time.
        AdRepository.linkEnabled = true;
        Host.find(screen, AppVersionInfo.agencyName).performClick();
        assertEquals(AppVersionInfo.siteUrl, shadowOf(app).getNextStartedActivity().getDataString());
    }

    /** How many threads wait in an ArrowBitmapTask. */
    static long arrowWaits() {
        // Every JVM thread is counted if any frame of its stack belongs to a class whose name ends
        // with ArrowBitmapTask.
        return Thread.getAllStackTraces().values().stream()
                .filter(trace -> Arrays.stream(trace).anyMatch(f -> f.getClassName().endsWith("ArrowBitmapTask"))).count();
    }

    @Test
    public void aMissingArrowIsAwaitedOnlyWhileTheScreenIsOpen() throws Exception {
        new File(AppVersionInfo.storageDir).mkdirs();
        Files.write(new File(AppVersionInfo.storageDir, "a.mp4").toPath(), new byte[]{1});
        Files.write(new File(app.getFilesDir(), AppVersionInfo.logFileName).toPath(), ad("a", "a.mp4").getBytes("UTF-8"));
        // The baseline allows for such threads that were already running before this test.
        long before = arrowWaits();
        Archive archive = start();
        Host.until(() -> arrowWaits() > before, 5000);
        assertTrue(arrowWaits() > before);
        archive.finish();
        // After finish, the count must fall back to the baseline within 8000 ms.
        Host.until(() -> arrowWaits() <= before, 8000);
        assertTrue(arrowWaits() <= before);
    }

    @Test
    public void withoutDownloadsTheEmptyLabelShows() throws Exception {
        Archive archive = start();
        Host.settle(5000);
        // Exactly one text must be shown on the content view, the given label.
        assertEquals(Arrays.asList("\u062f\u0631 \u062d\u0627\u0644 \u062d\u0627\u0636\u0631 \u0627\u06cc\u0646 \u0644\u06cc\u0633\u062a \u062e\u0627\u0644\u06cc \u0627\u0633\u062a"),
                Host.texts(archive.findViewById(android.R.id.content), new ArrayList<String>()));
    }
}

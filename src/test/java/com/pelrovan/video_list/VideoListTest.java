/*
 * Tests the video list screen. setUp removes earlier downloads, runs AdListLoader with 1 and waits
 * for it, then opens MainActivity with identity who. It waits until both rows have sent vlavi
 * reports and keeps the ListView. Rows are inflated straight from the adapter. click finds a
 * button by its text in a row and runs the main looper until a condition holds, so each test waits
 * on a visible effect such as a new label, a report or a toast.
 */
package com.pelrovan.video_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelrovan.Host;
import com.pelrovan.com.pelrovan.gen.AppVersionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest extends Host {
    /**
     * Set in setUp from the first ListView under the activity's decor view; each test reads rows
     * from it.
     */
    ListView list;

    @Before
    public void setUp() throws Exception {
        // Clips left in storageDir by an earlier run are removed, so download tests start with no
        // file.
        for (String clip : new String[]{"clip1.mp4", "clip2.mp4"}) new File(AppVersionInfo.storageDir, clip).delete();
        // get() blocks until the loader has saved the list, which the activity then reads.
        new AdListLoader(app, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("identity", "who")).setup().get();
        // Waits for two vlavi reports, one per row.
        Host.until(() -> Host.reports(server, "vlavi").size() == 2, 10000);
        list = Host.first(activity.getWindow().getDecorView(), ListView.class);
    }

    View row(int position) {
        // With no convertView, each call inflates a new row. A test keeps one row and checks that
        // same view after clicking.
        return list.getAdapter().getView(position, null, list);
    }

    void click(View row, String text, BooleanSupplier done) throws Exception {
        Host.find(row, text).performClick();
        Host.until(done, 10000);
    }

    @Test
    public void loaderSavesTheListsWithImagesAndAnArrowPerAdThatItsRowShows() throws Exception {
        // A second run with 2 leaves two list files, two video images and four arrow images.
        new AdListLoader(app, 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        for (String name : new String[]{"xml0.xml", "xml1.xml", "video1.png", "video2.png", "arrow0.png", "arrow1.png", "arrow2.png", "arrow3.png"})
            assertTrue(name, new File(app.getFilesDir(), "list_ad/" + name).length() > 0);
        ListView screen = Host.first(Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView(), ListView.class);
        ImageView[] arrows = new ImageView[4];
        // The new activity, opened with no identity extra, has four rows, and each row's first
        // child is its arrow ImageView.
        for (int p = 0; p < 4; p++) arrows[p] = (ImageView) ((ViewGroup) screen.getAdapter().getView(p, null, screen)).getChildAt(0);
        // Arrows load in the background, so the test polls until every one has a drawable.
        Host.until(() -> Arrays.stream(arrows).allMatch(arrow -> arrow.getDrawable() != null), 10000);
        for (ImageView arrow : arrows) assertTrue(arrow.getDrawable() != null);
    }

    @Test
    public void screenShowsARowPerAdAndReportsEachView() {
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 shows its title, its description and the two button labels, in layout order.
        assertEquals(Arrays.asList("New phone", "See it before it is in the shops", "پخش آنلاین", "دانلود"),
                Host.texts(row(1), new ArrayList<String>()));
        assertEquals(2, Host.reports(server, "vlavi").size());
        assertTrue(Host.reports(server, "vlavi").get(1).contains("token_identity=who"));
    }

    @Test
    public void downloadSavesTheVideoLogsTheAdAndThenPlaysIt() throws Exception {
        View row = row(0);
        // The wait ends when "پخش" appears in the same row, showing the row was updated in place.
        click(row, "دانلود", () -> Host.find(row, "پخش") != null);
        assertTrue(Host.reports(server, "vlaci").get(0).contains("adId=v1"));
        assertTrue(new File(AppVersionInfo.storageDir, "clip1.mp4").length() > 0);
        assertTrue(Host.find(row, "پخش") instanceof Button);
        // The toast names storageDir, the folder where the clip was saved.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(AppVersionInfo.storageDir));
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), AppVersionInfo.logFileName).toPath()), "UTF-8");
        // The ad is logged as one <ad> element naming v1.
        assertTrue(log.startsWith("<ad>") && log.contains("<adID>v1</adID>") && log.endsWith("</ad>"));
        click(row, "پخش", () -> !Host.reports(server, "adi").isEmpty());
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals("video/*", play.getType());
        assertEquals("file://" + AppVersionInfo.storageDir + "clip1.mp4", play.getDataString());
        assertTrue(Host.reports(server, "adi").get(0).contains("status=12"));
    }

    @Test
    public void failedDownloadOffersRetryAndLeavesNoFile() throws Exception {
        // With the server stopped, the download fails, the row offers "تلاش مجدد", and no clip
        // file is left.
        server.stop();
        View row = row(1);
        click(row, "دانلود", () -> Host.find(row, "تلاش مجدد") != null);
        assertTrue(Host.find(row, "تلاش مجدد") instanceof Button);
        assertFalse(new File(AppVersionInfo.storageDir, "clip2.mp4").exists());
    }

    @Test
    public void playOnlineOpensTheUrlAndReportsStatus11UnlessNoViewer() throws Exception {
        // Online play starts the clip's server URL and sends adi with status=11.
        click(row(1), "پخش آنلاین", () -> !Host.reports(server, "adi").isEmpty());
        assertEquals("http://ads.example/videos/clip2.mp4", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(Host.reports(server, "adi").get(0).contains("status=11"));
        // Once activities are checked, a startActivity with no matching activity throws
        // ActivityNotFoundException. Online play then shows the toast instead and sends no adi, so
        // the count stays 1.
        shadowOf(app).checkActivities(true);
        click(row(0), "پخش آنلاین", () -> ShadowToast.shownToastCount() > 0);
        assertEquals("نرم افزار لازم برای تماشای آنلاین روی دستگاه شما تصب نیست", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Host.reports(server, "adi").size());
    }
}

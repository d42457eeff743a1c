/*
 * Tests the splash MainActivity, which is driven by the intent extras state, img_name, xml_name
 * and identity. Each test builds the settings file from stubs/ads/splash.xml with chosen tags
 * replaced, optionally writes solid-colour PNGs, then starts the activity and settles. Assertions
 * cover view texts, text colour, orientation, finishing, started activities, and the requests the
 * AdServer logged under savi, saci, adi and log. Native graphics mode makes bitmap compression and
 * drawing work on real pixels.
 */
package com.pelrovan.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelrovan.Host;
import com.pelrovan.com.pelrovan.gen.AppVersionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashTest extends Host {

    /** Writes the settings file: the sample's settings with some of them replaced. */
    void settings(String... replaced) throws Exception {
        // Arguments are tag and value pairs, each replacing that tag's element in the sample. For
        // example, ("retryCount", "2") yields <retryCount>2</retryCount>. Since "." stops at a
        // line end, only a single-line element matches, and a tag absent from the sample stays
        // absent.
        String xml = new String(Files.readAllBytes(new File("stubs/ads/splash.xml").toPath()), "UTF-8");
        for (int i = 0; i < replaced.length; i += 2)
            xml = xml.replaceAll("<" + replaced[i] + ">.*</" + replaced[i] + ">",
                    "<" + replaced[i] + ">" + replaced[i + 1] + "</" + replaced[i] + ">");
        // The file is always named s.xml, the name start passes as xml_name.
        Files.write(new File(app.getFilesDir(), "s.xml").toPath(), xml.getBytes("UTF-8"));
    }

    /**
     * The settle lets the view report and any background loading finish before the caller asserts.
     * Text splashes pass a null image name.
     */
    MainActivity start(String state, String image) throws Exception {
        Intent intent = new Intent(app, MainActivity.class).putExtra("state", state)
                .putExtra("img_name", image).putExtra("xml_name", "s.xml").putExtra("identity", "who");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Host.settle(10000);
        return activity;
    }

    /**
     * Writes a solid PNG of the given size into the files dir, where img_name is looked up.
     */
    void image(String name, int width, int height, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Finds the agency label by its exact text and reads its current colour.
     */
    int agencyColour(MainActivity activity) {
        return ((TextView) Host.find(activity.getWindow().getDecorView(), "Pelrovan")).getCurrentTextColor();
    }

    @Test
    public void imageSplashFollowsTheImageAndReportsView() throws Exception {
        settings();
        image("white.png", 80, 40, Color.WHITE);
        image("black.png", 40, 80, Color.BLACK);
        // The white image is wider than tall (80 by 40) and the black one taller than wide (40 by
        // 80). The light image gets black agency text and landscape orientation; the dark one gets
        // the other colour and portrait. Each start sends one savi report.
        MainActivity light = start("Image", "white.png");
        assertEquals(0xff000000, agencyColour(light));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, light.getRequestedOrientation());
        MainActivity dark = start("Image", "black.png");
        assertEquals(0xffeaebd9, agencyColour(dark));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, dark.getRequestedOrientation());
        assertEquals(2, Host.reports(server, "savi").size());
        assertTrue(Host.reports(server, "savi").get(0).contains("token_identity=who"));
    }

    @Test
    public void textSplashShowsTheSettingsAndEmptyTextsFinish() throws Exception {
        settings();
        MainActivity shown = start("Text", null);
        assertTrue(Host.find(shown.getWindow().getDecorView(), "Spring sale") instanceof TextView);
        assertTrue(Host.find(shown.getWindow().getDecorView(), "Half price on shoes this week") instanceof TextView);
        assertFalse(shown.isFinishing());
        assertEquals(1, Host.reports(server, "savi").size());
        // Blanking both texts makes the splash finish at once.
        settings("titleText", "", "descriptionText", "");
        assertTrue(start("Text", null).isFinishing());
    }

    @Test
    public void actionButtonReportsClickAndStartsTheAction() throws Exception {
        settings();
        MainActivity activity = start("Text", null);
        // The "Open" button sends a saci report and starts ACTION_VIEW on the action URL.
        Host.find(activity.getWindow().getDecorView(), "Open").performClick();
        Host.settle(10000);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://shop.example/spring", started.getDataString());
        assertEquals(1, Host.reports(server, "saci").size());
    }

    @Test
    public void downloadInstallOpensTheInstallerAndReportsStatusThroughASecondTap() throws Exception {
        // clickAnywhere makes the whole screen tappable. Each tap is a DOWN and UP pair at the
        // screen centre, and idling after each one lets its click run before the next tap. The
        // first tap is reported once as saci. The download then opens the installer, shows 100%,
        // and sends adi with status=1.
        settings("actionType", "download_install", "actionData", "http://ads.example/files/offer.apk", "clickAnywhere", "true");
        MainActivity activity = start("Text", null);
        View screen = activity.getWindow().getDecorView();
        long time = SystemClock.uptimeMillis();
        for (int tap = 0; tap < 2; tap++) {
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
                screen.dispatchTouchEvent(MotionEvent.obtain(time, time, action, screen.getWidth() / 2f, screen.getHeight() / 2f, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        Host.settle(10000);
        assertFalse(activity.isFinishing());
        assertEquals(1, Host.reports(server, "saci").size());
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(new File(installer.getData().getPath()).length() > 0);
        assertEquals("100%", activity.percent_txt.getText().toString());
        assertTrue(Host.reports(server, "adi").get(0).contains("status=1"));
    }

    @Test
    public void failedDownloadSchedulesTheSplashAgain() throws Exception {
        // none.apk does not exist on the server, so the download fails.
        settings("actionType", "download_install", "actionData", "http://ads.example/files/none.apk", "retryCount", "2");
        MainActivity activity = start("Text", null);
        Host.find(activity.getWindow().getDecorView(), "Open").performClick();
        Host.settle(10000);
        // The failure finishes the splash without starting anything at once.
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // idleFor moves the main looper's clock forward so delayed posts run. After 15 seconds,
        // SplashAgain starts with "conter" 1, and after another 15 with "conter" 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashAgain.class.getName(), again.getComponent().getClassName());
        assertEquals(1, again.getIntExtra("conter", -1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("conter", -1));
        // A failed download sends no adi report.
        assertTrue(Host.reports(server, "adi").isEmpty());
    }

    @Test
    public void brokenSettingsReportTheErrorUnlessDisabled() throws Exception {
        // An invalid colour makes the splash finish and send a log report with source=Splash,
        // while no view report is sent.
        settings("backgroundColor", "#nocolour");
        assertTrue(start("Text", null).isFinishing());
        assertTrue(Host.reports(server, "log").get(0).contains("source=Splash"));
        assertTrue(Host.reports(server, "savi").isEmpty());
        // The reports are cleared so the next assertion sees only the second run.
        server.reports.clear();
        // errorReportDisabled suppresses the log report even though the splash still finishes.
        settings("backgroundColor", "#nocolour", "errorReportDisabled", "true");
        assertTrue(start("Text", null).isFinishing());
        assertTrue(Host.reports(server, "log").isEmpty());
        // With the settings file deleted, the flag cannot be read, so the error is logged again.
        new File(app.getFilesDir(), "s.xml").delete();
        assertTrue(start("Text", null).isFinishing());
        assertEquals(1, Host.reports(server, "log").size());
    }

    @Test
    public void buttonsCloseTheSplashAndTheAgencyOpensTheSiteWhenEnabled() throws Exception {
        // With the link disabled, tapping the agency label starts nothing, and back does not
        // finish the splash; only "Close" does.
        settings("visitsazLinkEnabled", "false");
        MainActivity buttons = start("Text", null);
        Host.find(buttons.getWindow().getDecorView(), "Pelrovan").performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        buttons.onBackPressed();
        assertFalse(buttons.isFinishing());
        Host.find(buttons.getWindow().getDecorView(), "Close").performClick();
        assertTrue(buttons.isFinishing());
        settings("clickAnywhere", "true");
        MainActivity anywhere = start("Text", null);
        View close = Host.find(anywhere.getWindow().getDecorView(), "X");
        ((View) close.getParent()).performClick();
        assertEquals("http://shop.example/spring", shadowOf(app).getNextStartedActivity().getDataString());
        close.performClick();
        assertTrue(anywhere.isFinishing());
        settings();
        Host.find(start("Text", null).getWindow().getDecorView(), "Pelrovan").performClick();
        // With the sample's settings, the agency label opens AppVersionInfo.siteUrl.
        assertEquals(AppVersionInfo.siteUrl, shadowOf(app).getNextStartedActivity().getDataString());
    }
}

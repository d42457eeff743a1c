/*
 * Boots the app under Robolectric and drives one of four entry points chosen by -Dlaunch, printing
 * what appears on screen and writing PNG screenshots. Host.start routes HTTP through the given
 * port, and then the optional -Dfiles and -Dvideos trees are copied into place so the launched
 * code finds them. The notify path runs each service the app starts by hand: Robolectric only
 * queues service starts. It then renders notification 1. Every path ends with a settle of the
 * AsyncTask pool, a dump of the shown activity, and a list of the activities that were started.
 */
package com.pelrovan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;

import com.pelrovan.com.pelrovan.gen.AppVersionInfo;
import com.pelrovan.noti_queue.Noti_Queue;
import com.pelrovan.video_list.AdListLoader;
import com.pelrovan.video_list.VideoList;
import com.pelrovan.video_list.archive_video.Archive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.stream.Stream;

/**
 * The start: Android's part, played by Robolectric. Run as
 * mvn -q test -Dtest=Launch -Dlaunch=splash|notify|videos|archive -Dads.port=PORT [-Dfiles=DIR]
 * [-Dvideos=DIR] [-Dstate=..] [-Dimg_name=..] [-Dxml_name=..] [-Didentity=..]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    /**
     * A missing property becomes the empty string. copy treats that as nothing to copy, and the
     * splash path passes it on as an empty extra.
     */
    static String prop(String name) {
        return System.getProperty(name, "");
    }

    static void copy(String from, File to) throws Exception {
        // Files.walk yields root first, and root relativizes to "", so its target is the `to`
        // directory itself. Each directory is visited before its entries, so mkdirs always runs
        // before the files inside it are copied.
        if (from.isEmpty()) return;
        Path root = new File(from).toPath();
        try (Stream<Path> paths = Files.walk(root)) {
            // A Stream is not Iterable, so its iterator is cast to one to allow a for-each loop;
            // the try closes the walk.
            for (Path p : (Iterable<Path>) paths::iterator) {
                File target = new File(to, root.relativize(p).toString());
                if (Files.isDirectory(p)) target.mkdirs();
                else Files.copy(p, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void screenshot(View view, String name) throws Exception {
        // The view must already be laid out. A zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The file name comes from the launch name, so -Dlaunch=notify writes
        // target/launch-notify.png relative to the working directory.
        File out = new File("target/launch-" + name + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out);
    }

    @Test
    public void launch() throws Exception {
        // The proxy port defaults to 8080 when -Dads.port is absent.
        Application app = Host.start(Integer.parseInt(System.getProperty("ads.port", "8080")));
        copy(prop("files"), app.getFilesDir());
        copy(prop("videos"), new File(AppVersionInfo.storageDir));
        String name = prop("launch");
        Activity shown = null;
        if (name.equals("splash")) {
            // All four extras are always put, even when their properties are empty.
            Intent intent = new Intent(app, com.pelrovan.splash.MainActivity.class)
                    .putExtra("state", prop("state")).putExtra("img_name", prop("img_name"))
                    .putExtra("xml_name", prop("xml_name")).putExtra("identity", prop("identity"));
            // setup() drives the activity through create, start, resume and visible, so its views
            // exist before the settle below.
            shown = Robolectric.buildActivity(com.pelrovan.splash.MainActivity.class, intent).setup().get();
        } else if (name.equals("notify")) {
            // Constructing Noti_Queue starts the sync that NotiQueueTest shows ends by starting
            // Noti_manager; the loop below runs whatever it starts.
            new Noti_Queue(app).set_identity(prop("identity"));
            // Robolectric never runs a started service. onHandleIntent is protected, so reflection
            // with setAccessible is used to call it.
            Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            // Each poll comes after a settle of up to 20 seconds, so services started by
            // background work in the previous handler are already queued. The loop stops when the
            // queue is empty.
            for (Host.settle(20000); ; Host.settle(20000)) {
                Intent started = shadowOf(app).getNextStartedService();
                if (started == null) break;
                System.out.println("service started: " + started.getComponent().getShortClassName() + " " + started.getExtras());
                @SuppressWarnings("unchecked")
                Class<IntentService> type = (Class<IntentService>) Class.forName(started.getComponent().getClassName());
                handle.invoke(Robolectric.buildService(type, started).create().get(), started);
            }
            // Only notification id 1 is inspected; any other id counts as "no notification
            // posted".
            Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
            if (n == null) {
                System.out.println("no notification posted");
            } else {
                // The RemoteViews are inflated and measured at exactly 720 by 128, so texts sees
                // laid-out views and screenshot gets a non-empty bitmap.
                View view = n.contentView.apply(app, null);
                view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(128, View.MeasureSpec.EXACTLY));
                view.layout(0, 0, 720, 128);
                System.out.println("notification 1: " + Host.texts(view, new ArrayList<String>()) + ", tap starts "
                        + shadowOf(n.contentIntent).getSavedIntent().getComponent().getShortClassName());
                screenshot(view, name);
            }
        } else if (name.equals("videos")) {
            VideoList.identity = prop("identity");
            // VideoList.identity is set before the loader runs. get() blocks until the list is
            // saved, so the activity built next reads it.
            new AdListLoader(app, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
            shown = Robolectric.buildActivity(com.pelrovan.video_list.MainActivity.class,
                    new Intent().putExtra("identity", prop("identity"))).setup().get();
        } else if (name.equals("archive")) {
            shown = Robolectric.buildActivity(Archive.class, new Intent().putExtra("identity", prop("identity"))).setup().get();
        } else {
            // An unknown name throws before any settle or screenshot.
            throw new IllegalArgumentException("-Dlaunch must be splash, notify, videos or archive");
        }
        // Every path settles for up to 10 seconds before its screen is read.
        Host.settle(10000);
        if (shown != null) {
            View root = shown.getWindow().getDecorView();
            System.out.println("screen " + shown.getLocalClassName() + (shown.isFinishing() ? " (finished)" : "")
                    + " shows: " + Host.texts(root, new ArrayList<String>()));
            screenshot(root, name);
        }
        // getNextStartedActivity removes each intent as it returns it, so this drains and prints
        // every activity started during the launch.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            System.out.println("activity started: " + i);
    }
}

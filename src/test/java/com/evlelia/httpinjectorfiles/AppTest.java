/*
 * Robolectric tests of the app from start to finish. Records go straight into the InjectFile table
 * of newDB.db, which HomeActivity is expected to read, and screens are launched through
 * AppStart.launchHome or startFile. The tests check the listed cards, the layout toggle, card
 * taps, the file screen, permission handling before downloads, and push messages. A local
 * HttpServer serves feed bodies at the address put in the files.url system property, and stopFeed
 * clears that property and stops the server after each test.
 */
package com.evlelia.httpinjectorfiles;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evlelia.eslam.easysqlite.init.EasySQLite;
import com.evlelia.eslam.easysqlite.models.DatabaseMode;
import com.evlelia.httpinjectorfiles.activities.FileActivity;
import com.evlelia.httpinjectorfiles.activities.HomeActivity;
import com.evlelia.httpinjectorfiles.messaging.FireMegssegingService;
import com.evlelia.httpinjectorfiles.modules.InjectFile;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Only startHomeOnFeed sets this, so it stays null in the other tests.
     */
    private HttpServer server;

    @After
    public void stopFeed() {
        // System properties last for the whole JVM, so without this a later test would still fetch
        // from this test's stopped port.
        System.clearProperty("files.url");
        if (server != null)
            server.stop(0);
    }

    /**
     * Returns the new row ids in order, so storing "alpha" and "beta" in an empty table gives 1
     * and 2.
     */
    private static List<Long> storeFiles(String... names) {
        List<Object> files = new ArrayList<>();
        for (String name : names)
            files.add(new InjectFile(name, "date " + name, "provider " + name, "http://127.0.0.1/" + name));
        return EasySQLite.setContext(RuntimeEnvironment.getApplication())
                .databaseName("newDB.db")
                .setAccessMode(DatabaseMode.READ_WRITE)
                .init(new InjectFile())
                .addToTable(files);
    }

    /**
     * Passes FileID as a long, matching what a tapped card sends.
     */
    private static FileActivity startFile(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileActivity.class).putExtra("FileID", id);
        return Robolectric.buildActivity(FileActivity.class, intent).setup().get();
    }

    private static String text(FileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The shadow keeps the enqueued requests so that tests can count and inspect them.
     */
    private static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private static Notification lastNotification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 0 with no tag. The push test reads it after each
        // message, so each message expects the latest notification to replace the earlier one.
        return shadowOf(nm).getNotification(0);
    }

    private HomeActivity startHomeOnFeed(String body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the files.url address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Sending the exact length lets the client read the full body and then see its end.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("files.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/test.json");
        // launchHome runs the paused background work and then idles the main looper, so the feed
        // is fetched, stored and listed before it returns.
        return AppStart.launchHome();
    }

    @Test
    public void homeSubscribesAndListsTheStoredFiles() {
        storeFiles("alpha", "beta");
        HomeActivity home = AppStart.launchHome();
        // Starting HomeActivity must subscribe to the NewFiles topic.
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("NewFiles"));
        assertEquals(Arrays.asList("alpha", "beta"), AppStart.cardTitles(home));
    }

    @Test
    public void firstRunStoresAndListsTheFeedsFiles() throws Exception {
        // Both objects carry every key, so both are stored, and their cards appear in feed order.
        HomeActivity home = startHomeOnFeed("[{\"name\":\"one\",\"pubDate\":\"d1\",\"sshProvider\":\"p1\",\"downLink\":\"http://127.0.0.1/1\"},"
                + "{\"name\":\"two\",\"pubDate\":\"d2\",\"sshProvider\":\"p2\",\"downLink\":\"http://127.0.0.1/2\"}]");
        assertEquals(2, HomeActivity.getTable().getAllRecords().size());
        assertEquals("p2", ((InjectFile) HomeActivity.getTable().where("name == 'two'").get(0)).getSshProvider());
        assertEquals(Arrays.asList("one", "two"), AppStart.cardTitles(home));
    }

    @Test
    public void aFeedThatIsNotJsonStoresNothing() throws Exception {
        // An HTML body is not a JSON array, so nothing is stored and the activity stays open.
        HomeActivity home = startHomeOnFeed("<html>moved</html>");
        assertTrue(HomeActivity.getTable().getAllRecords().isEmpty());
        assertTrue(AppStart.cardTitles(home).isEmpty());
        assertFalse(home.isFinishing());
    }

    @Test
    public void toggleViewSwitchesBetweenListAndGrid() {
        storeFiles("alpha");
        HomeActivity home = AppStart.launchHome();
        ImageButton toggle = home.findViewById(R.id.toggleView);
        RecyclerView rv = home.findViewById(R.id.rv);

        // The first click switches to a two-column grid with the sort icon, and the second returns
        // to a non-grid layout with the dialer icon.
        toggle.performClick();
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(android.R.drawable.ic_menu_sort_by_size, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        toggle.performClick();
        assertFalse(rv.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(android.R.drawable.ic_dialog_dialer, shadowOf(toggle.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tappingACardOpensThatFile() {
        List<Long> ids = storeFiles("alpha", "beta");
        HomeActivity home = AppStart.launchHome();
        RecyclerView rv = home.findViewById(R.id.rv);
        // Child 1 is the second card, beta, so the started intent must carry beta's row id.
        rv.getChildAt(1).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(FileActivity.class.getName(), started.getComponent().getClassName());
        // The cast unboxes the Long so that the call resolves to assertEquals(long, long).
        assertEquals((long) ids.get(1), started.getLongExtra("FileID", -1));
    }

    @Test
    public void fileScreenShowsTheFileAndGoesBack() throws Exception {
        List<Long> ids = storeFiles("alpha", "beta");
        // Reflection reaches the private static field, and FileActivity must then find the record
        // without it.
        Field table = HomeActivity.class.getDeclaredField("table");
        table.setAccessible(true);
        table.set(null, null); // the process was killed and the system restores this screen alone
        FileActivity file = startFile(ids.get(1));
        assertEquals("beta", text(file, R.id.activityTitleTxt));
        // Only the end of the text is checked, so a label before the value is allowed.
        assertTrue(text(file, R.id.fileNameTxt).endsWith("beta"));
        assertTrue(text(file, R.id.publishDateTxt).endsWith("date beta"));
        assertTrue(text(file, R.id.sshProviderTxt).endsWith("provider beta"));
        file.findViewById(R.id.back).performClick();
        assertTrue(file.isFinishing());
    }

    /** Robolectric refuses any public folder but the standard ones from SDK 29 on; Android lets an app of
     * target 25, which keeps legacy storage, make a folder of its own there, as the download needs. */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * Robolectric injects the Request being shadowed, which is returned so that calls can
         * chain.
         */
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            // The folder is made if it is missing, and the test fails if it can be neither found
            // nor made.
            assertTrue(dir.isDirectory() || dir.mkdirs());
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    @Test
    @Config(shadows = LegacyStorageRequest.class)
    public void downloadAsksForStorageThenEnqueuesTheFilesLink() {
        List<Long> ids = storeFiles("alpha", "beta");
        AppStart.launchHome();
        FileActivity file = startFile(ids.get(1));
        file.findViewById(R.id.downloadBtn).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(file).getLastRequestedPermission().requestedPermissions[0]);
        // Without the storage permission, a click only asks for it and enqueues nothing.
        assertEquals(0, downloads().getRequestCount());

        // The answer uses request code 1, the code the activity is expected to ask with. A denial
        // still enqueues nothing.
        file.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, downloads().getRequestCount());
        // Once a rationale is due, the next click shows the storage_needed toast and asks again
        // with a new request.
        shadowOf(file.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        ShadowActivity.PermissionsRequest first = shadowOf(file).getLastRequestedPermission();
        file.findViewById(R.id.downloadBtn).performClick();
        assertNotSame(first, shadowOf(file).getLastRequestedPermission());
        assertEquals(file.getString(R.string.storage_needed), ShadowToast.getTextOfLatestToast());
        // A grant answered to the request enqueues exactly one download.
        file.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, downloads().getRequestCount());

        // With the permission already held, a click enqueues at once, which brings the count to 2.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        file.findViewById(R.id.downloadBtn).performClick();
        assertEquals(2, downloads().getRequestCount());
        // The shadow indexes requests 0 and 1 in enqueue order. Both point at beta's link and at a
        // file named after beta with .ehi in config_Files.
        for (long id = 0; id < 2; id++) {
            DownloadManager.Request request = downloads().getRequest(id);
            assertEquals(Uri.parse("http://127.0.0.1/beta"), shadowOf(request).getUri());
            assertTrue(shadowOf(request).getDestination().getPath().endsWith("/config_Files/beta.ehi"));
        }
    }

    @Test
    public void pushMessageStoresTheFileAndNotifiesItsOpening() {
        storeFiles("alpha");
        AppStart.launchHome();
        FireMegssegingService service = Robolectric.setupService(FireMegssegingService.class);
        // The body holds the name, date, provider and link separated by ">>". The file is stored,
        // and the notification opens FileActivity on its new id.
        service.onMessageReceived(new RemoteMessage("/topics/NewFiles", "pushed>>2026-12-18>>provider>>http://127.0.0.1/pushed"));

        InjectFile stored = (InjectFile) HomeActivity.getTable().where("name == 'pushed'").get(0);
        assertEquals("http://127.0.0.1/pushed", stored.getDownLink());
        Intent opens = shadowOf(lastNotification().contentIntent).getSavedIntent();
        assertEquals(FileActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(stored.getId(), opens.getLongExtra("FileID", -1));

        // A message without a notification and a body with only two parts must be skipped without
        // throwing, so the count reaches 3 only with alpha, pushed and second.
        service.onMessageReceived(new RemoteMessage("/topics/NewFiles", null));
        service.onMessageReceived(new RemoteMessage("/topics/NewFiles", "short>>2026-12-18"));
        service.onMessageReceived(new RemoteMessage("/topics/NewFiles", "second>>2026-12-18>>provider>>http://127.0.0.1/second"));
        InjectFile second = (InjectFile) HomeActivity.getTable().where("name == 'second'").get(0);
        assertEquals(3, HomeActivity.getTable().getAllRecords().size());
        // The latest notification now points at second.
        assertEquals(second.getId(), shadowOf(lastNotification().contentIntent).getSavedIntent().getLongExtra("FileID", -1));
    }

    @Test
    public void createNotificationViewsTheGivenFile() {
        List<Long> ids = storeFiles("alpha");
        AppStart.launchHome();
        FileActivity file = startFile(ids.get(0));
        Uri path = Uri.parse("file:///sdcard/config_Files/alpha.ehi");
        // The notification must view the given uri directly.
        file.createNotification(path);
        Intent views = shadowOf(lastNotification().contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, views.getAction());
        assertEquals(path, views.getData());
    }
}

/*
 * Checks the screensaver flow: the Best of dialog, the hour picker, the download of the set, and
 * WallpaperService's timed changes. confirmBestOf opens ServiceActivity, waits for the fetched
 * grid, sets the hours, confirms, and returns the intent that starts the service. A hook lets a
 * test change the served files after the list shows. wallpaper() reports which file the current
 * system wallpaper was decoded from. The tests also cover favorites as the set and the stop
 * button.
 */
package com.drarenex.wallpapers4k;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensaverTest {
    Application app;

    @Before
    public void grantStorage() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Best of through the dialog, hours set with + and -, confirmed: the intent that starts the service. */
    Intent confirmBestOf(int clicksUp) {
        // A no-op hook leaves the server unchanged.
        return confirmBestOf(clicksUp, () -> { });
    }

    /** As above, with the server changed after the list is shown. */
    Intent confirmBestOf(int clicksUp, Runnable beforeConfirm) {
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        activity.imgBest.performClick();
        // The dialog appears only after the background fetch, so it is polled for.
        Served.waitFor(() -> activity.custDialog.isShowing());
        GridView grid = activity.custDialog.findViewById(R.id.gridCustomService);
        CategoryTest.assertGrid(grid, "BestOf");

        TextView hours = activity.custDialog.findViewById(R.id.tvValue);
        // Thirty presses of minus reach the floor from any start, so every count of plus starts
        // from 1.
        for (int i = 0; i < 30; i++) {
            activity.custDialog.findViewById(R.id.btnRemValue).performClick();
        }
        assertEquals("1", hours.getText().toString());
        for (int i = 0; i < clicksUp; i++) {
            activity.custDialog.findViewById(R.id.btnAddValue).performClick();
        }
        // The hook runs after the list is shown and before the confirm, which starts the download.
        beforeConfirm.run();
        activity.custDialog.findViewById(R.id.btnConfirmService).performClick();
        // The service starts only after the background download, so it is polled for.
        Served.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        return shadowOf(app).getNextStartedService();
    }

    String wallpaper() {
        return shadowOf(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM)).getCreatedFromPath();
    }

    @Test
    public void bestOfDownloadsTheSetAndTheServiceChangesTheWallpaperEveryNHours() throws Exception {
        // From 1, thirty presses of plus stop at 24, and one press gives 2. The second intent,
        // with 2 hours, drives the service below.
        Intent start = confirmBestOf(30);
        assertEquals(24, start.getIntExtra("valOre", 0));
        start = confirmBestOf(1);
        assertEquals(2, start.getIntExtra("valOre", 0));

        List<String> names = Served.images("BestOf");
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            // Downloads are named by list and 1-based position, so BestOf1.jpg is the first served
            // image.
            File file = new File(Environment.getExternalStorageDirectory(), "Wallpapers/Screensaver/BestOf" + (i + 1) + ".jpg");
            assertArrayEquals(Served.bytes("BestOf", names.get(i)), Files.readAllBytes(file.toPath()));
            paths.add(file.getAbsolutePath());
        }
        TinyDB tinydb = new TinyDB(app);
        assertEquals(paths, tinydb.getListString("ServiceLinks"));

        // The first run is posted, not run at once, so idle is needed before the first image
        // shows.
        ServiceController<WallpaperService> service = Robolectric.buildService(WallpaperService.class, start).create().startCommand(0, 1);
        Served.idle();
        // The loop goes one step past the end, so its last pass checks the wrap back to the first
        // path. With 3 paths it checks 0, 1, 2, 0. Each pass checks the image holds for 2 h minus
        // 1 s and changes after the last second.
        for (int i = 0; i <= paths.size(); i++) {
            assertEquals(paths.get(i % paths.size()), wallpaper());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2).minusSeconds(1));
            assertEquals(paths.get(i % paths.size()), wallpaper());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        service.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        // The loop's final second already set the image after the first, written as 1 % size so a
        // single path also works. After destroy, two more hours must not change it.
        assertEquals(paths.get(1 % paths.size()), wallpaper());
    }

    @Test
    public void anImageTheServerLosesIsLeftOutOfTheSet() throws Exception {
        File image = new File(Served.CATALOGUE, "BestOf/" + Served.images("BestOf").get(1));
        File aside = new File(image.getPath() + ".off");
        try {
            // The second image is moved aside just before the confirm, and finally puts it back so
            // later tests see the full catalogue.
            confirmBestOf(0, () -> assertTrue(image.renameTo(aside)));
        } finally {
            aside.renameTo(image);
        }
        // BestOf2.jpg is the missing image's name. It must not be written, and ServiceLinks must
        // be one entry shorter and lack its path.
        File lost = new File(Environment.getExternalStorageDirectory(), "Wallpapers/Screensaver/BestOf2.jpg");
        assertFalse(lost.exists());
        List<String> links = new TinyDB(app).getListString("ServiceLinks");
        assertEquals(Served.images("BestOf").size() - 1, links.size());
        assertFalse(links.contains(lost.getAbsolutePath()));
    }

    @Test
    public void favoritesNeedAFavoriteAndStartTheServiceOnThem() {
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        activity.imgFavo.performClick();
        // With no favorites, the dialog is refused with a toast.
        assertEquals("First add photos", ShadowToast.getTextOfLatestToast());

        TinyDB tinydb = new TinyDB(app);
        tinydb.putListString("FavoriteLink", new ArrayList<>(Arrays.asList("/sdcard/Wallpapers/Favorites/a.jpg")));
        activity.imgFavo.performClick();
        assertTrue(activity.custDialog.isShowing());
        GridView grid = activity.custDialog.findViewById(R.id.gridCustomService);
        // A favorite path is shown as it is, with no RSZ link.
        assertEquals("/sdcard/Wallpapers/Favorites/a.jpg", grid.getAdapter().getItem(0));
        activity.custDialog.findViewById(R.id.btnConfirmService).performClick();
        assertEquals(WallpaperService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Confirming favorites copies FavoriteLink into ServiceLinks unchanged.
        assertEquals(tinydb.getListString("FavoriteLink"), tinydb.getListString("ServiceLinks"));
    }

    @Test
    public void stopServiceStopsARunningService() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, WallpaperService.class);
        // The ActivityManager shadow reports the service as running, which the screen needs to
        // show its stop button.
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setServices(Arrays.asList(running));
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        View stop = activity.findViewById(R.id.btnStopService);
        assertEquals(View.VISIBLE, stop.getVisibility());
        stop.performClick();
        assertEquals(WallpaperService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}

/*
 * Drives the category screens against the served catalogue. openCategory opens tab page 2, taps a
 * category tile and returns the FullscreenActivity that tap starts. assertGrid checks that the
 * grid lists the served images' RSZ links in server order. The tests cover the preview and author
 * shown on a tap, saving a file and opening it through a content URI, and a failed fetch that
 * starts nothing.
 */
package com.drarenex.wallpapers4k;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    @Before
    public void grantStorage() throws ReflectiveOperationException {
        // Each test gets its own external storage folder, so stale FileProvider roots would point
        // at the wrong place.
        Served.clearFileProviderCache();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static FullscreenActivity openCategory(int viewId) {
        TabActivity tab = Served.tabs(2);
        // The 3D tile must be laid out and unclipped before a tile is clicked.
        Served.assertOnScreen(tab.findViewById(R.id.cat3d));
        tab.findViewById(viewId).performClick();
        return Served.opened(tab, FullscreenActivity.class);
    }

    static void assertGrid(GridView grid, String list) {
        List<String> names = Served.images(list);
        assertEquals(names.size(), grid.getAdapter().getCount());
        for (int i = 0; i < names.size(); i++) {
            // Example: "a b.jpg" in Nature must end with "/Nature/RSZ/a%20b.jpg", matching
            // GridViewAdapter.thumbnail.
            assertTrue(grid.getAdapter().getItem(i).toString().endsWith("/" + list + "/RSZ/" + names.get(i).replace(" ", "%20")));
        }
    }

    @Test
    public void categoryOpensItsGridAndATapShowsTheHdPreviewAndAuthor() throws Exception {
        FullscreenActivity full = openCategory(R.id.catnat);
        GridView grid = full.findViewById(R.id.gvCategory);
        assertGrid(grid, "Nature");
        // The grid must start right under the toolbar and reach the bottom of its parent.
        assertEquals(full.findViewById(R.id.toolbarFullScreen).getBottom(), grid.getTop());
        assertEquals(((View) grid.getParent()).getHeight(), grid.getBottom());

        String second = Served.images("Nature").get(1);
        grid.performItemClick(null, 1, 1);
        Served.previewShown(full);
        // The preview's source width is expected to be half the served image's width.
        assertEquals(Served.width("Nature", second) / 2, full.imageZoom.getSWidth());
        assertEquals(Served.author("Nature", second, 1), full.tvAuthorName.getText().toString());
        // The grid is hidden while the preview shows, and back must show it again.
        assertEquals(View.INVISIBLE, grid.getVisibility());

        full.onBackPressed();
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    @Test
    public void downloadOf3DWritesTheServedFileAndOffersAViewer() throws Exception {
        FullscreenActivity full = openCategory(R.id.cat3d);
        GridView grid = full.findViewById(R.id.gvCategory);
        assertGrid(grid, "3D");
        grid.performItemClick(null, 2, 2);
        Served.previewShown(full);

        full.salva.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent viewer = Served.started(full);

        // The saved file is named after the list and the tapped position, so position 2 in 3D
        // gives 3D2.jpg.
        File saved = new File(Environment.getExternalStorageDirectory(), "Wallpapers/3D2.jpg");
        assertArrayEquals(Served.bytes("3D", Served.images("3D").get(2)), Files.readAllBytes(saved.toPath()));
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The viewer gets a content URI from the app's provider, with external storage mapped to
        // "/external", rather than a file path.
        assertEquals("content://com.drarenex.wallpapers4k.provider/external/Wallpapers/3D2.jpg", viewer.getData().toString());
    }

    @Test
    public void aFailedFetchOpensNothing() throws Exception {
        TabActivity tab = Served.tabs(2);
        TabActivity.fncLoad("NotServed");
        CountDownLatch fetched = new CountDownLatch(1);
        // This latch task runs only after the fetch queued before it on the same serial executor,
        // so the await waits for the fetch to end. idle then runs its posted result.
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        assertTrue(fetched.await(20, TimeUnit.SECONDS));
        Served.idle();
        assertNull(shadowOf(tab).getNextStartedActivity());
    }
}

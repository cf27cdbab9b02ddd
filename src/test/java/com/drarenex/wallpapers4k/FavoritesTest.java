/*
 * Exercises favorites, share and apply on the second image of tab 0's list, LatestPics. openSecond
 * waits for the asynchronous fetch to fill the grid, taps the image and waits for the preview.
 * stored reads the same TinyDB store the app writes. wallpapers gives where the app is expected to
 * copy that image. The tests also cover the storage permission round trip and a favorites
 * preference state that points at a missing entry.
 */
package com.drarenex.wallpapers4k;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    /**
     * The list tab 0 shows, and so the list every file-name check here is built from.
     */
    static final String LIST = "LatestPics";
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void clearFileProviderCache() throws ReflectiveOperationException {
        Served.clearFileProviderCache();
    }

    /** The 2nd Latest wallpaper, opened from its tab as the app does. */
    static FullscreenActivity openSecond() {
        TabActivity tab = Served.tabs(0);
        GridView grid = tab.findViewById(R.id.grid_view);
        // The grid fills only when the background fetch ends, so it is polled until at least two
        // items exist.
        Served.waitFor(() -> grid.getAdapter().getCount() > 1);
        grid.performItemClick(null, 1, 1);
        FullscreenActivity full = Served.opened(tab, FullscreenActivity.class);
        Served.previewShown(full);
        return full;
    }

    static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    static ArrayList<String> stored(String key) {
        return new TinyDB(RuntimeEnvironment.getApplication()).getListString(key);
    }

    static int heart(FloatingActionButton favo) {
        // The resource id the button's drawable was made from tells the full heart from the empty
        // one.
        return shadowOf(favo.getDrawable()).getCreatedFromResId();
    }

    static File wallpapers(String folder) {
        // Spaces are kept as %20, as in the link. Example: "a b.jpg" is expected at
        // Wallpapers/<folder>/a%20b.jpg.
        String name = Served.images(LIST).get(1).replace(" ", "%20");
        return new File(Environment.getExternalStorageDirectory(), "Wallpapers/" + folder + "/" + name);
    }

    @Test
    public void favoriteAddsThenRemovesTheShownWallpaper() throws Exception {
        grant();
        FullscreenActivity full = openSecond();
        String name = Served.images(LIST).get(1);

        // The first click must copy the file and add one entry to each of the three favorite
        // lists; the second click removes them all.
        full.favo.performClick();
        assertTrue(wallpapers("Favorites").isFile());
        assertEquals(Arrays.asList(wallpapers("Favorites").getAbsolutePath()), stored("FavoriteLink"));
        assertEquals(Arrays.asList(Served.author(LIST, name, 1)), stored("FavoriteAuth"));
        assertEquals(Arrays.asList(Served.author(LIST, name, 2)), stored("FavoriteLinkAuth"));
        assertEquals(R.drawable.ic_favo_full, heart(full.favo));

        full.favo.performClick();
        // The sum is zero only when all three lists are empty.
        assertEquals(0, stored("FavoriteLink").size() + stored("FavoriteAuth").size() + stored("FavoriteLinkAuth").size());
        assertEquals(R.drawable.ic_favo_empty, heart(full.favo));
    }

    @Test
    public void favoritesTabOpensAFavoriteAndDeletesAllAfterTheConfirm() throws Exception {
        grant();
        openSecond().favo.performClick();

        TabActivity tab = Served.tabs(3);
        GridView grid = tab.findViewById(R.id.grid_view3);
        // The favorites grid shows the stored file path unchanged, not an RSZ link.
        assertEquals(stored("FavoriteLink"), Arrays.asList(grid.getAdapter().getItem(0)));
        grid.performItemClick(null, 0, 0);
        FullscreenActivity favorite = Served.opened(tab, FullscreenActivity.class);
        // The opened wallpaper must know it came from favorites, show its author and show the full
        // heart.
        assertEquals("Favorite", favorite.category);
        assertEquals(Served.author(LIST, Served.images(LIST).get(1), 1), favorite.tvAuthorName.getText().toString());
        assertEquals(R.drawable.ic_favo_full, heart(favorite.favo));

        tab.findViewById(R.id.btnRefresh).performClick();
        // Refresh restarts the screen, flagged by "Refreshed".
        assertTrue(Served.started(tab).getBooleanExtra("Refreshed", false));

        tab.findViewById(R.id.btnDeleteAll).performClick();
        // The confirm is a support-library dialog, so it is taken from ShadowDialog rather than
        // ShadowAlertDialog.
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work posted by the confirm before the store is checked.
        Served.idle();
        assertEquals(0, stored("FavoriteLink").size() + stored("FavoriteAuth").size() + stored("FavoriteLinkAuth").size());
        assertTrue(Served.started(tab).getBooleanExtra("Refreshed", false));

        // The list changed since the grid was built: a tap reloads the tab.
        grid.performItemClick(null, 0, 0);
        assertTrue(Served.started(tab).getBooleanExtra("reloaded", false));
    }

    @Test
    public void shareSendsTheCaptureAsAContentUri() {
        grant();
        FullscreenActivity full = openSecond();
        // The chooser wraps an ACTION_SEND whose stream is a provider URI for the copy in
        // Wallpapers/Share.
        full.share.performClick();
        Intent chooser = Served.started(full);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.drarenex.wallpapers4k.provider", stream.getAuthority());
        assertEquals("/external/Wallpapers/Share/" + wallpapers("Share").getName(), stream.getPath());
        assertTrue(wallpapers("Share").isFile());
    }

    @Test
    public void applySetsTheCaptureAsWallpaper() {
        grant();
        FullscreenActivity full = openSecond();
        full.apply.performClick();
        // The confirm is what sets the wallpaper; idle lets the posted work and the toast happen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Served.idle();
        assertTrue(wallpapers("Apply").isFile());
        // The wallpaper must be as wide as the zoom view, since it is set from a capture of that
        // view.
        assertEquals(full.imageZoom.getWidth(), shadowOf(WallpaperManager.getInstance(full)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        assertEquals("Applied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutStorageAnActionAsksAndAGrantFinishesIt() {
        FullscreenActivity full = openSecond();
        // Without the permission, the tap only asks for storage and stores nothing.
        full.favo.performClick();
        assertArrayEquals(STORAGE, shadowOf(full).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, stored("FavoriteLink").size());

        grant();
        // Answering request code 1 with a grant must finish the pending favorite.
        full.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, stored("FavoriteLink").size());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        full.share.performClick();
        // A denial must show the toast and leave no share file behind.
        full.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permession Denied!", ShadowToast.getTextOfLatestToast());
        assertFalse(wallpapers("Share").exists());
    }

    @Test
    public void aFavoriteOpensWhenItsPositionIsNoLongerStored() {
        // Writes the same preferences Setting uses: a favorite at position 0 while FavoriteLink is
        // empty. commit writes synchronously, so the activity reads these values.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.drarenex.wallpapers4k", 0).edit()
                .putString("categoria", "Favorite").putBoolean("singola", true).putInt("posizione", 0).commit();
        FullscreenActivity full = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        // The activity must open with no images rather than fail.
        assertEquals(0, full.imageUrls.length);
    }
}

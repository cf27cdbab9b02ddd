package com.drarenex.wallpapers4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The sample catalogue that .ci/run serves, and waiting on the app's background work. */
final class Served {
    /** The folder the server serves: -Dcatalogue=..., or the sample. */
    static final File CATALOGUE = new File(System.getProperty("catalogue", "stubs/catalogue"));

    /** The list's images in the order the server gives them (by name). */
    static List<String> images(String list) {
        List<String> names = new ArrayList<>();
        for (String name : new File(CATALOGUE, list).list()) {
            if (name.toLowerCase().matches(".*\\.(jpe?g|png)")) {
                names.add(name);
            }
        }
        names.sort(null);
        return names;
    }

    /** Author (cell 1) or author link (cell 2) of an image, from the list's authors.txt. */
    static String author(String list, String name, int cell) throws IOException {
        for (String line : Files.readAllLines(new File(CATALOGUE, list + "/authors.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] cells = line.split("\t");
            if (cells[0].equals(name)) {
                return cells[cell];
            }
        }
        throw new AssertionError(name);
    }

    static byte[] bytes(String list, String name) throws IOException {
        return Files.readAllBytes(new File(CATALOGUE, list + "/" + name).toPath());
    }

    static int width(String list, String name) throws IOException {
        return ImageIO.read(new File(CATALOGUE, list + "/" + name)).getWidth();
    }

    /**
     * FileProvider keeps its roots in a static cache, and each Robolectric test has its own
     * external storage folder: a test that shares or opens a file starts with the cache empty.
     */
    static void clearFileProviderCache() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds; the app's fetches run on background threads. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static TabActivity tabs(int page) {
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        ((ViewPager) tab.findViewById(R.id.container)).setCurrentItem(page, false);
        idle();
        return tab;
    }

    /** Waits for the next activity that the given one starts. */
    static Intent started(android.app.Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the activity that the given one starts, checks its class, and opens it. */
    static <T extends android.app.Activity> T opened(android.app.Activity from, Class<T> type) {
        Intent next = started(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    /** Checks that the laid out view has height and that no parent or window edge clips it. */
    static void assertOnScreen(View view) {
        Rect shown = new Rect();
        assertTrue(view.getHeight() > 0 && view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight());
    }

    /** Waits until the zoom view holds the preview. */
    static void previewShown(FullscreenActivity full) {
        waitFor(() -> full.imageZoom.getSWidth() > 0);
    }
}

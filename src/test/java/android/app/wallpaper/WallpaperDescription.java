/*
 * Robolectric 4.18.1's wallpaper shadow names this Android 16 class in its method signatures; the
 * Android 15 runtime used here lacks it, so WallpaperManager could not load. This empty class
 * lets it load. It is only in the tests' class path.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}

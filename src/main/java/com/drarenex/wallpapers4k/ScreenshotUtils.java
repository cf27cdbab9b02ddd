package com.drarenex.wallpapers4k;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Captures a view as it is drawn now and stores captures as image files.
 */
public class ScreenshotUtils {

    public static Bitmap getScreenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Makes the folder and writes the bitmap there under fileName, as PNG for a ".png" name and as
     * JPEG otherwise. The file is returned even when writing failed; callers check exists().
     */
    public static File store(Bitmap bitmap, String fileName, File folder) {
        folder.mkdirs();
        File file = new File(folder, fileName);
        Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}

/*
 * Keeps a single Runnable cycling on the main looper. Each start reloads the list and period from
 * TinyDB and the intent and restarts at the first image. Each run sets one image and schedules the
 * next run. onDestroy removes the pending run, which ends the cycle.
 */
package com.drarenex.wallpapers4k;

import android.app.Service;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Sets the images of the TinyDB list "ServiceLinks" (local paths) as the wallpaper in turn: the
 * first at once, then the next every "valOre" hours, round the list, until the service is stopped.
 */
public class WallpaperService extends Service {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayList<String> links = new ArrayList<>();
    private int next;
    private long period;

    private final Runnable change = new Runnable() {
        @Override
        public void run() {
            // With an empty list nothing is set, but the run is still rescheduled.
            if (!links.isEmpty()) {
                String path = links.get(next);
                // The index advances before decoding, so an image that fails to set is passed over
                // next time. With 3 paths the order is 0, 1, 2, 0.
                next = (next + 1) % links.size();
                try {
                    WallpaperManager.getInstance(WallpaperService.this).setBitmap(BitmapFactory.decodeFile(path));
                } catch (IOException | RuntimeException e) {
                    Log.e("WallpaperService", "cannot set " + path, e);
                }
            }
            handler.postDelayed(this, period);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing the pending run first keeps a second start from running two cycles at once.
        handler.removeCallbacks(change);
        links = new TinyDB(this).getListString("ServiceLinks");
        // valOre is in hours. For example, 2 becomes 7,200,000 ms.
        period = TimeUnit.HOURS.toMillis(intent.getIntExtra("valOre", ServiceActivity.valOre));
        next = 0;
        handler.post(change);
        // If the process is killed, the system restarts the service with this intent, so the cycle
        // begins again from the first image.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(change);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package com.drarenex.wallpapers4k;

import android.content.Context;

import java.util.Arrays;

/**
 * The screensaver dialog's grid: the given thumbnail links or, for favorites, the stored files.
 */
public class GridViewCustomAdapter extends GridViewAdapter {

    public GridViewCustomAdapter(Context context, String[] links, boolean isFavorite) {
        super(context, isFavorite);
        showThumbnails(isFavorite ? new TinyDB(context).getListString("FavoriteLink") : Arrays.asList(links));
    }
}

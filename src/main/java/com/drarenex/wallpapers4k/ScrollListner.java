package com.drarenex.wallpapers4k;

import android.content.Context;
import android.widget.AbsListView;

import com.squareup.picasso.Picasso;

/**
 * Pauses the grid's thumbnail loading while it flings and resumes it once it slows down. The
 * adapters tag their loads with the same context.
 */
public class ScrollListner implements AbsListView.OnScrollListener {
    private final Context context;

    public ScrollListner(Context context) {
        this.context = context;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Picasso picasso = Picasso.with(context);
        if (scrollState == SCROLL_STATE_FLING) {
            picasso.pauseTag(context);
        } else {
            picasso.resumeTag(context);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}

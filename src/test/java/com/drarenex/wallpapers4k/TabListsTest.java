package com.drarenex.wallpapers4k;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabListsTest {

    static void showsListAndOpensTapped(int page, int gridId, String list) throws Exception {
        TabActivity tab = Served.tabs(page);
        GridView grid = tab.findViewById(gridId);
        Served.waitFor(() -> grid.getAdapter().getCount() == Served.images(list).size());
        CategoryTest.assertGrid(grid, list);

        String second = Served.images(list).get(1);
        grid.performItemClick(null, 1, 1);
        FullscreenActivity full = Served.opened(tab, FullscreenActivity.class);
        Served.previewShown(full);
        assertEquals(Served.width(list, second) / 2, full.imageZoom.getSWidth());
        assertEquals(Served.author(list, second, 1), full.tvAuthorName.getText().toString());
    }

    @Test
    public void latestTabShowsTheServedListAndOpensTheTappedWallpaper() throws Exception {
        showsListAndOpensTapped(0, R.id.grid_view, "LatestPics");
    }

    @Test
    public void mostPopularTabShowsTheServedListAndOpensTheTappedWallpaper() throws Exception {
        showsListAndOpensTapped(1, R.id.grid_view2, "MostPopular");
    }
}

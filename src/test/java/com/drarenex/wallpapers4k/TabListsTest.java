package com.drarenex.wallpapers4k;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabListsTest {

    static void showsListAndOpensTapped(int page, int gridId, String list) throws Exception {
        TabActivity tab = Served.tabs(page);
        View container = tab.findViewById(R.id.container);
        assertEquals(((View) container.getParent()).getHeight() - tab.findViewById(R.id.tabs).getBottom(), container.getHeight());
        GridView grid = tab.findViewById(gridId);
        Served.assertOnScreen(grid);
        Served.waitFor(() -> grid.getAdapter().getCount() == Served.images(list).size());
        CategoryTest.assertGrid(grid, list);

        String second = Served.images(list).get(1);
        grid.performItemClick(null, 1, 1);
        FullscreenActivity full = Served.opened(tab, FullscreenActivity.class);
        Served.previewShown(full);
        assertEquals(Served.width(list, second) / 2, full.imageZoom.getSWidth());
        assertEquals(Served.author(list, second, 1), full.tvAuthorName.getText().toString());
        for (int id : new int[] {R.id.tvAuthorName, R.id.btnDownload, R.id.btnShare, R.id.btnFavo, R.id.btnApply}) {
            Served.assertOnScreen(full.findViewById(id));
        }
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

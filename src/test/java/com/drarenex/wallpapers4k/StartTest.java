package com.drarenex.wallpapers4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensEveryActivity() {
        // FullscreenActivity is opened after a list is stored; with none stored it shows "Nature".
        TinyDB tinydb = new TinyDB(RuntimeEnvironment.getApplication());
        tinydb.putListString("NatureLink", new ArrayList<>(Arrays.asList("https://h/Nature/a.jpg")));
        tinydb.putListString("NatureAuth", new ArrayList<>(Arrays.asList("Ann")));
        tinydb.putListString("NatureLinkAuth", new ArrayList<>(Arrays.asList("https://ann.example")));
        Robolectric.buildActivity(FullscreenActivity.class).setup();
        Robolectric.buildActivity(ServiceActivity.class).setup();
        Robolectric.buildActivity(Setting.class).setup();
    }

    @Test
    public void tabActivityShowsTabsAndCookiesOnlyUntilOk() {
        TabActivity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Latest", tabs.getTabAt(0).getText());
        assertEquals("Most popular", tabs.getTabAt(1).getText());
        assertEquals("Categories", tabs.getTabAt(2).getText());
        assertEquals("Favorites", tabs.getTabAt(3).getText());
        AlertDialog cookies = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(cookies.isShowing());
        cookies.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cookies.isShowing());

        ShadowDialog.reset();
        Robolectric.buildActivity(TabActivity.class).setup();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsChoiceReachesGetHD() {
        opensEveryActivity();
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        tab.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Intent opened = shadowOf(tab).getNextStartedActivity();
        assertEquals(Setting.class.getName(), opened.getComponent().getClassName());
        ActivityController<Setting> setting = Robolectric.buildActivity(Setting.class, opened).setup();
        CheckBox preview4K = (CheckBox) ((android.view.ViewGroup) setting.get().findViewById(android.R.id.content)).getChildAt(0);
        preview4K.performClick();

        FullscreenActivity full = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        assertEquals("https://h/Nature/a.jpg", full.getHD());
        preview4K.performClick();
        assertEquals("https://h/Nature/HD/a.jpg", full.getHD());
    }

    @Test
    public void supportUsAndTheRateDialogOpenStorePages() {
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        tab.onOptionsItemSelected(new RoboMenuItem(R.id.action_support_us));
        assertEquals("https://play.google.com/store/apps/details?id=com.drarenex.wallpapers4kpro", Served.started(tab).getDataString());

        tab.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.btnCloseApp).performClick();
        assertEquals(1, TabActivity.prefs.getInt("contavisite", 0));
        assertTrue(tab.isFinishing());

        tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        tab.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGoPro).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.drarenex.wallpapers4kpro", Served.started(tab).getDataString());
        tab.onBackPressed();
        assertTrue(tab.isFinishing());

        tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        tab.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGoRate).performClick();
        assertEquals(Intent.ACTION_VIEW, Served.started(tab).getAction());
        tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        Dialog before = ShadowDialog.getLatestDialog();
        tab.onBackPressed();
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertTrue(tab.isFinishing());
    }
}

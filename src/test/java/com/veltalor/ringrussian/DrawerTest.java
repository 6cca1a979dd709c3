package com.veltalor.ringrussian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import com.veltalor.ringinstrumental.R;
import com.veltalor.ringrussian.fragment.LocalFragment;
import com.veltalor.ringrussian.fragment.SearchFragment;
import com.veltalor.ringrussian.fragment.SearchFragment2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import device.Launcher;

public class DrawerTest extends AppCase {

    private void assertTab(int title, Class<?> fragment) {
        assertEquals(main.getString(title), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        assertEquals(fragment, main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        Launcher.waitFor(() -> !drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerSwitchesTabsSharesAndRates() {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        drawer(R.id.nav_search);
        assertTab(R.string.action_search, SearchFragment2.class);
        drawer(R.id.nav_save);
        assertTab(R.string.action_save, LocalFragment.class);
        drawer(R.id.nav_home);
        assertTab(R.string.app_name, SearchFragment.class);

        String store = main.getString(R.string.application_url) + main.getPackageName();
        drawer(R.id.nav_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(store, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        drawer(R.id.nav_rate);
        assertEquals(Uri.parse("market://details?id=" + main.getPackageName()), shadowOf(main).getNextStartedActivity().getData());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(store));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        drawer(R.id.nav_rate);
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void backClosesTheDrawerThenExitEndsTheApp() {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        idle();
        main.onBackPressed();
        Launcher.waitFor(() -> !drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }
}

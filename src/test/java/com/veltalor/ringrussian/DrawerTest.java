/*
 * Checks the navigation drawer. Each tab item swaps the fragment and toolbar title and closes the
 * drawer. Share sends the store link through a chooser, and rate opens the market link or falls
 * back to the web page. Back first closes the drawer, and a second back asks to exit.
 */
package com.veltalor.ringrussian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.veltalor.ringinstrumental.R;
import com.veltalor.ringrussian.fragment.LocalFragment;
import com.veltalor.ringrussian.fragment.SearchFragment;
import com.veltalor.ringrussian.fragment.SearchFragment2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class DrawerTest extends AppCase {

    /**
     * Moves the clock half a second, drawing a frame every 16 ms as the device does: the drawer
     * moves only as it is drawn. Then tells whether it is open.
     */
    private boolean drawerOpenAfterFrames() {
        idle();
        View screen = main.getWindow().getDecorView();
        // An offscreen bitmap the size of the screen gives each frame something to draw into; 30
        // frames of 16 ms cover 480 ms.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
        return ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START);
    }

    /** Opens the drawer, taps this item, and checks the tab that shows and that the drawer closed. */
    private void assertTab(int item, int title, Class<?> fragment) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // Opening must finish before the tap, and the tap must close the drawer again.
        assertTrue(drawerOpenAfterFrames());
        drawer(item);
        assertFalse(drawerOpenAfterFrames());
        assertEquals(main.getString(title), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        assertEquals(fragment, main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
    }

    @Test
    public void drawerSwitchesTabsSharesAndRates() {
        // Search and saved use their own fragments, while home goes back to SearchFragment under
        // the app name.
        assertTab(R.id.nav_search, R.string.action_search, SearchFragment2.class);
        assertTab(R.id.nav_save, R.string.action_save, LocalFragment.class);
        assertTab(R.id.nav_home, R.string.app_name, SearchFragment.class);

        // The store link is application_url followed by the package name, the same text that share
        // and the web fallback use.
        String store = main.getString(R.string.application_url) + main.getPackageName();
        drawer(R.id.nav_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent in EXTRA_INTENT, and that intent's text is the
        // store link.
        assertEquals(store, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        drawer(R.id.nav_rate);
        // With no activity checking, the market link is started as is.
        assertEquals(Uri.parse("market://details?id=" + main.getPackageName()), shadowOf(main).getNextStartedActivity().getData());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(store));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checking on, starting an intent that nothing resolves fails. Only the web link has
        // a resolver, so the test expects the app to fall back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        drawer(R.id.nav_rate);
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void backClosesTheDrawerThenExitEndsTheApp() {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        assertTrue(drawerOpenAfterFrames());
        // While the drawer is open, back only closes it: no dialog appears and the activity stays.
        main.onBackPressed();
        assertFalse(drawerOpenAfterFrames());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertFalse(main.isFinishing());

        // A second back shows an exit dialog, and only its positive button finishes the activity.
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }
}

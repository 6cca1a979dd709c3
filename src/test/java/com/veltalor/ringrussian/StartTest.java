/*
 * Checks the state right after launch: the home tab with the app name, request headers with a
 * User-Agent, the drawer, and a first page of 40 rows. A second test checks that back does not
 * close the splash screen.
 */
package com.veltalor.ringrussian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;

import com.veltalor.ringinstrumental.R;
import com.veltalor.ringrussian.f.Constants;
import com.veltalor.ringrussian.fragment.SearchFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppCase {

    @Test
    public void splashOpensHomeTabWithDrawer() {
        assertEquals(main.getString(R.string.app_name), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SearchFragment);
        assertTrue(Constants.requestHeaders.containsKey("User-Agent"));
        assertNotNull(main.findViewById(R.id.nav_view));
        assertEquals(40, count());
    }

    @Test
    public void splashIgnoresBack() {
        // The splash is built directly, not through launch, so back can be pressed on the splash
        // itself.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
    }
}

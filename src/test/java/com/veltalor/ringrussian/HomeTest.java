/*
 * Covers the home tab: rows with server counts, paging on scroll, pull to refresh, the
 * can't-connect state with tap to retry, and what a service status of 0 clears.
 */
package com.veltalor.ringrussian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.veltalor.ringinstrumental.R;
import com.veltalor.ringrussian.f.Constants;

import org.junit.Test;

import device.Launcher;
import stubserver.StubServer;

public class HomeTest extends AppCase {

    @Test
    public void listsPagesAndRefreshes() throws Exception {
        // Row position 2 holds item id 3, so its counts are read from StubServer under that id.
        View third = row(2);
        assertEquals("Violin Breeze", text(third, R.id.myTextViewTitle));
        assertEquals("" + StubServer.count("dl_count", "3"), text(third, R.id.numberDownload));
        assertEquals("" + StubServer.count("like_count", "3"), text(third, R.id.numberPlay));
        assertTrue(Constants.searchUrlTemplate.startsWith("http://127.0.0.1:"));

        // Reaching row 39, the last of the first 40, loads a second page of 8, giving 48.
        row(39);
        Launcher.waitFor(() -> count() == 48);
        assertEquals("Didgeridoo Drone", text(row(47), R.id.myTextViewTitle));

        row(0);
        pull();
        // Refreshing reloads only the first page, so the count drops back to 40.
        Launcher.waitFor(() -> count() == 40);
    }

    @Test
    public void failureShowsEmptyStateAndTapRetries() {
        // Leaving home and returning forces a fresh load while the server is down.
        drawer(R.id.nav_search);
        Launcher.waitFor(() -> count() > 0);
        StubServer.down = true;
        drawer(R.id.nav_home);
        Launcher.waitFor(() -> message().equals(main.getString(R.string.can_not_connect)));
        assertEquals(0, count());

        StubServer.down = false;
        tap(main.findViewById(R.id.content_frame), R.id.myLoadingLayout);
        Launcher.waitFor(() -> count() == 40);
        assertEquals(View.GONE, main.findViewById(R.id.myLoadingLayout).getVisibility());
    }

    @Test
    public void serviceStatusZeroClearsSearchSettings() throws Exception {
        StubServer.serviceStatus = 0;
        pull();
        // Status 0 blanks the search template, paging suffix and play URL, and stores 0 under
        // SERVICE_OK. The default of -1 shows that the key was written.
        Launcher.waitFor(() -> "".equals(Constants.searchUrlTemplate));
        assertEquals("", Constants.nextSuffix);
        assertEquals("", Constants.playUrl);
        assertEquals(0, main.getSharedPreferences("music_pref", Context.MODE_PRIVATE).getInt("SERVICE_OK", -1));

        drawer(R.id.nav_search);
        assertEquals(main.getString(R.string.can_not_connect), message());
    }
}

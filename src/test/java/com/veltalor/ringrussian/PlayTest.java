/*
 * Drives playback from list rows. A tap starts the row's audio with a preparing indicator and
 * counts a play on the server, and a second tap stops it. An incoming call, a tab change, a
 * data-source error or no network each leave the shared player idle.
 */
package com.veltalor.ringrussian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.veltalor.ringinstrumental.R;
import com.veltalor.ringrussian.f.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

import device.Launcher;
import stubserver.StubServer;

public class PlayTest extends AppCase {

    @Test
    public void tapPlaysTheRowThenStopsAndThePlayIsCounted() {
        // Read before playing, because starting playback raises like_count on StubServer.
        int plays = StubServer.count("like_count", "3");
        tap(row(2), R.id.myImageButtonPlay);
        ShadowMediaPlayer player = shadowOf(main.player);
        assertEquals(State.STARTED, player.getState());
        // Row position 2 plays item id 3.
        assertTrue(player.getSourceUri().toString().endsWith("/audio/3.mp3"));
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.progress_view).getVisibility());

        // After 300 ms the preparing indicator gives way to the playing bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, row(2).findViewById(R.id.progress_view).getVisibility());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.progress_bar_1).getVisibility());
        Launcher.waitFor(() -> StubServer.count("like_count", "3") == plays + 1);

        tap(row(2), R.id.myImageButtonPlay);
        assertEquals(State.IDLE, player.getState());
    }

    @Test
    public void callTabChangeErrorAndNoNetworkLeaveThePlayerIdle() {
        ShadowMediaPlayer player = shadowOf(main.player);
        tap(row(0), R.id.myImageButtonPlay);
        // A ringing call must stop playback.
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertEquals(State.IDLE, player.getState());

        tap(row(0), R.id.myImageButtonPlay);
        // Changing tab stops playback as well.
        drawer(R.id.nav_save);
        assertEquals(State.IDLE, player.getState());
        drawer(R.id.nav_home);
        Launcher.waitFor(() -> count() > 0);

        // The exception is registered for the exact source that row 1 plays, built from the same
        // base URL and request headers, so preparing it throws.
        ShadowMediaPlayer.addException(DataSource.toDataSource(main, Uri.parse(Constants.baseUrl.replace("api.php", "audio/2.mp3")), Constants.requestHeaders), new IOException());
        tap(row(1), R.id.myImageButtonPlay);
        assertEquals(main.getString(R.string.play_error), ShadowToast.getTextOfLatestToast());
        assertEquals(State.IDLE, player.getState());

        // With no active network, NetworkChecker.isConnected returns false, so the tap only shows
        // a toast and never touches the player.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(row(0), R.id.myImageButtonPlay);
        assertEquals(main.getString(R.string.check_network_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(State.IDLE, player.getState());
    }
}

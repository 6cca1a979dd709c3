/*
 * Exercises the detail screen opened from a home row: playback with elapsed and total time,
 * setting an alarm, and the cleanup done on back and destroy. A second test checks that saving
 * only downloads the file.
 */
package com.veltalor.ringrussian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.media.RingtoneManager;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.view.View;
import android.widget.SeekBar;

import com.veltalor.ringinstrumental.R;
import com.veltalor.ringrussian.f.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;
import java.time.Duration;

public class DetailTest extends AppCase {

    private ActivityController<DetailActivity> controller;

    /** Taps row i and opens the screen that the tap starts. */
    private DetailActivity open(int i) {
        row(i).performClick();
        // Under Robolectric the row tap only records the intent. Building the activity with that
        // intent and calling setup runs its start-up, and the kept controller lets the test drive
        // the later lifecycle.
        controller = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        return controller.get();
    }

    @Test
    public void playsWithTimesSetsAlarmAndGoesBack() {
        DetailActivity detail = open(3);
        View screen = detail.getWindow().getDecorView();
        assertEquals("Flute Dance", text(screen, R.id.myTextViewTitle));

        tap(screen, R.id.myImageButtonPlay);
        assertEquals(State.STARTED, shadowOf(detail.player).getState());
        // After 1200 ms the elapsed time shows 00:01. The 3000 ms duration from AppCase gives
        // 00:03 and a seek bar maximum of 3, so both count whole seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals("00:01", text(screen, R.id.myTextViewTime));
        assertEquals("00:03", text(screen, R.id.myTextViewDuration));
        assertEquals(3, ((SeekBar) screen.findViewById(R.id.seek_bar)).getMax());
        tap(screen, R.id.myImageButtonPlay);
        assertEquals(State.IDLE, shadowOf(detail.player).getState());

        View alarm = screen.findViewById(R.id.myLayoutAlarm);
        // Scrolls the alarm row fully onscreen, because the next assertion needs its whole height
        // visible before the tap.
        alarm.requestRectangleOnScreen(new Rect(0, 0, alarm.getWidth(), alarm.getHeight()), true);
        Rect shown = new Rect();
        assertTrue(alarm.getGlobalVisibleRect(shown) && shown.height() == alarm.getHeight());
        tap(screen, R.id.myLayoutAlarm);
        waitForToast(R.string.success_set_alarm);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(detail, RingtoneManager.TYPE_ALARM));

        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        // Destroying must release the player, reaching END, and stop listening for phone state.
        controller.pause().stop().destroy();
        assertEquals(State.END, shadowOf(detail.player).getState());
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(detail.telephonyManager).getEventFlags());
    }

    @Test
    public void saveOnlyDownloads() {
        DetailActivity detail = open(4);
        File file = new File(Constants.downloadDir, "Marimba_Ringtone.mp3");
        // Deleting the file first makes the length check prove that this tap wrote it.
        file.delete();
        tap(detail.getWindow().getDecorView(), R.id.myTextViewSave);
        waitForToast(R.string.ringtone_has_saved_sucessfull);
        assertTrue(file.length() > 44);
        // Saving leaves the default ringtone unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(detail, RingtoneManager.TYPE_RINGTONE));
    }
}

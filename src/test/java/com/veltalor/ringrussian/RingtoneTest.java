/*
 * Checks setting tracks as ringtone, notification or alarm from a row's menu. Remote rows are
 * downloaded first and counted, permissions are requested when missing, and a saved track is set
 * straight from disk.
 */
package com.veltalor.ringrussian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Process;
import android.provider.Settings;

import com.veltalor.ringinstrumental.R;
import com.veltalor.ringrussian.f.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

import device.Launcher;
import stubserver.StubServer;

public class RingtoneTest extends AppCase {

    @Test
    public void rowMenuDownloadsTheTrackAndSetsEachType() {
        // Parallel arrays indexed by i: menu title, RingtoneManager type and expected toast.
        String[] items = {"Set as ringtone", "Set as notification", "Set as alarm"};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        int[] toasts = {R.string.success_set_ringtone, R.string.success_set_notification, R.string.success_set_alarm};
        for (int i = 0; i < 3; i++) {
            // Row positions 5 to 7 hold item ids 6 to 8.
            String id = "" + (6 + i);
            // The file name is the title with spaces turned into underscores, plus .mp3; deleting
            // it forces a fresh download.
            File file = new File(Constants.downloadDir, text(row(5 + i), R.id.myTextViewTitle).replace(' ', '_') + ".mp3");
            file.delete();
            int downloads = StubServer.count("dl_count", id);
            menu(row(5 + i), items[i]);
            waitForToast(toasts[i]);
            assertTrue(file.length() > 44);
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(main, types[i]));
            // The download count on the server rises by one for each set.
            Launcher.waitFor(() -> StubServer.count("dl_count", id) == downloads + 1);
        }
    }

    @Test
    public void asksForStorageThenWriteSettingsBeforeSaving() {
        // Without storage permission, the menu action asks for it instead of saving.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(SavedTest.STORAGE);
        menu(row(0), "Set as ringtone");
        assertArrayEquals(SavedTest.STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SavedTest.STORAGE);
        // With storage granted but write settings refused, the app opens the system screen for
        // that setting.
        shadowOf((AppOpsManager) main.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ERRORED);
        menu(row(0), "Set as ringtone");
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void savedTrackIsSetWithoutDownload() throws IOException {
        SavedTest.saved("Bell.mp3", "65000");
        drawer(R.id.nav_save);
        Launcher.waitFor(() -> count() == 1);
        menu(row(0), "Set as alarm");
        waitForToast(R.string.success_set_alarm);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_ALARM));
        // Setting a saved track downloads nothing, so the folder still holds only the one file.
        assertEquals(1, new File(Constants.downloadDir).list().length);
    }
}

/*
 * Covers the saved tab, which lists audio found in the download folder. It asks for storage before
 * listing, shows title and duration, and deletes a file only after the dialog's positive button.
 * saved prepares the folder for these tests and for RingtoneTest.
 */
package com.veltalor.ringrussian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.veltalor.ringinstrumental.R;
import com.veltalor.ringrussian.f.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

import device.Launcher;

public class SavedTest extends AppCase {
    /**
     * These permissions are requested together in this order, and RingtoneTest uses them too.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Empties the download folder, then saves one file there whose duration the device reads. */
    static File saved(String name, String millis) throws IOException {
        File dir = new File(Constants.downloadDir);
        // The folder is created first so that listFiles returns an array to clear.
        dir.mkdirs();
        for (File old : dir.listFiles())
            old.delete();
        File file = new File(dir, name);
        file.createNewFile();
        // The duration is registered by file Uri, as milliseconds in a string.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)), MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
        return file;
    }

    @Test
    public void asksForStorageThenListsSavedAudio() throws IOException {
        saved("Bell.mp3", "65000");
        // Neither a non-audio file nor an mp3 without a registered duration should appear, so only
        // Bell is listed.
        new File(Constants.downloadDir, "notes.txt").createNewFile();
        new File(Constants.downloadDir, "No_Duration.mp3").createNewFile();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        drawer(R.id.nav_save);
        assertArrayEquals(STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, count());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The test answers the permission request itself, passing both permissions as granted.
        main.onRequestPermissionsResult(10101, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Launcher.waitFor(() -> count() == 1);
        // The extension is dropped from the title, and 65000 ms is 65 seconds, shown as 01:05.
        assertEquals("Bell", text(row(0), R.id.myTextViewTitle));
        assertEquals("01:05", text(row(0), R.id.type));
    }

    @Test
    public void deleteAsksAndOnlyAgreeRemoves() throws IOException {
        File bell = saved("Bell.mp3", "65000");
        drawer(R.id.nav_save);
        Launcher.waitFor(() -> count() == 1);

        menu(row(0), "Delete");
        // The negative button must leave the file in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(bell.exists());

        menu(row(0), "Delete");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(bell.exists());
        assertEquals(main.getString(R.string.success_delete), ShadowToast.getTextOfLatestToast());
        // Once the last file is gone, the list shows the empty-list message.
        Launcher.waitFor(() -> message().equals(main.getString(R.string.empty_list)));
        assertEquals(0, count());
    }
}

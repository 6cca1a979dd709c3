/*
 * Tests the rules below the screens by calling them directly on the test thread: parsing tracks
 * from both response shapes, formatting durations, decoding with Cipher, downloading with
 * RingtoneDownloadTask, and showing result toasts in RingtoneSetTask. Download cases use
 * StubServer or a one-off loopback socket, and check that no file is left where none should be.
 */
package com.veltalor.ringrussian.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.veltalor.ringinstrumental.R;
import com.veltalor.ringrussian.e.Track;
import com.veltalor.ringrussian.f.Cipher;
import com.veltalor.ringrussian.f.Constants;
import com.veltalor.ringrussian.f.MediaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import stubserver.StubServer;

/** Track parsing, durations, Cipher, and the download and set tasks that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void trackParserFallsBackOnExtensionAndBuildsPathsAndSeconds() throws Exception {
        String items = "{\"items\":[{\"item_id\":\"7\",\"title\":\"A\",\"link_play\":\"http://h/get.php\",\"file_extension\":\"mp3\",\"dl_count\":4,\"like_count\":5},"
                + "{\"item_id\":\"8\",\"title\":\"B\",\"link_play\":\"http://h/b.OGG\",\"file_extension\":\"mp3\"}]}";
        // The ringtones response wraps a Base64 copy of the items JSON in its data field.
        List<Track> tracks = TrackParser.parseRingtones("{\"data\":\"" + Base64.encodeToString(items.getBytes(), Base64.NO_WRAP) + "\"}");
        // Item 7's link has no audio extension, so file_extension gives mp3. Item 8's link ends in
        // OGG, which wins over file_extension and keeps its case.
        assertEquals("mp3", tracks.get(0).extension);
        assertEquals("OGG", tracks.get(1).extension);
        assertEquals("7", tracks.get(0).itemId);
        assertEquals(4, tracks.get(0).downloads);
        assertEquals(5, tracks.get(0).plays);

        // parseCollection builds each path from playUrl by putting the id in place of {TRACK_ID},
        // so playUrl is set first.
        Constants.playUrl = "http://h/play/{TRACK_ID}.mp3";
        tracks = TrackParser.parseCollection("{\"collection\":[{\"id\":\"12\",\"title\":\"C\",\"duration\":185900,\"downloadable\":true},{\"title\":\"D\"}]}");
        assertEquals("http://h/play/12.mp3", tracks.get(0).path);
        // 185900 ms truncates to 185 seconds.
        assertEquals(185, tracks.get(0).durationSeconds);
        assertTrue(tracks.get(0).isRemote && tracks.get(0).isPlaying);
        // An entry without an id gets an empty path and is not marked remote.
        assertEquals("", tracks.get(1).path);
        assertFalse(tracks.get(1).isRemote);
    }

    @Test
    public void formatDurationShowsHoursOnlyWhenThereAreAny() {
        assertEquals("00:59", MediaUtils.formatDuration(59));
        assertEquals("10:00", MediaUtils.formatDuration(600));
        // 3725 seconds is 1 h 2 min 5 s; hours appear only when nonzero.
        assertEquals("01:02:05", MediaUtils.formatDuration(3725));
    }

    @Test
    public void cipherKeepsTheFirstHalfUnderAWrappingKey() {
        // The text is 25 bytes, so the test expects decoding to keep the first 12, with the 3-byte
        // key repeating across them.
        byte[] text = "hello, tone|padding of 12".getBytes();
        // Cipher.key must match the key the bytes were xored with.
        Cipher.key = "k3y";
        assertEquals("hello, tone|", Cipher.decodeString(Base64.encode(Cipher.xorBytes(text, "k3y"), Base64.DEFAULT)));
    }

    @Test
    public void downloadRefusesEscapesKeepsExistingFilesAndLeavesNoPartOrErrorFile() throws IOException {
        Track track = new Track();
        track.path = StubServer.start().replace("api.php", "audio/1.mp3");
        track.title = "../outside";
        // A title that climbs out of the download folder is refused and writes nothing.
        assertFalse(new RingtoneDownloadTask(context, track, 0, null).doInBackground());
        assertFalse(new File(Constants.downloadDir, "../outside.mp3").exists());

        new File(Constants.downloadDir).mkdirs();
        track.path = "http://127.0.0.1:1/unreachable.mp3";
        track.title = "Kept Tone";
        File kept = new File(Constants.downloadDir, "Kept_Tone.mp3");
        kept.createNewFile();
        // An existing file counts as success without any download, even though the URL cannot be
        // reached.
        assertTrue(new RingtoneDownloadTask(context, track, 0, null).doInBackground());

        track.title = "Cut Tone";
        // A loopback server on a free port declares 1000 bytes, sends 4 and closes, so the body is
        // cut short.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\npart".getBytes());
                } catch (IOException ignored) {
                }
            }).start();
            track.path = "http://127.0.0.1:" + server.getLocalPort() + "/cut.mp3";
            assertFalse(new RingtoneDownloadTask(context, track, 0, null).doInBackground());
        }
        // The short download leaves no partial file behind.
        assertFalse(new File(Constants.downloadDir, "Cut_Tone.mp3").exists());

        // This request fails as well, and no file is left holding the error response.
        track.path = StubServer.start().replace("api.php", "audio/999.mp3");
        assertFalse(new RingtoneDownloadTask(context, track, 0, null).doInBackground());
        assertFalse(new File(Constants.downloadDir, "Cut_Tone.mp3").exists());

        track.path = StubServer.start().replace("api.php", "audio/1.mp3");
        RingtoneDownloadTask cancelled = new RingtoneDownloadTask(context, track, 0, null);
        // Cancelled before it runs, the task returns null and writes nothing.
        cancelled.cancel(false);
        assertNull(cancelled.doInBackground());
        assertFalse(new File(Constants.downloadDir, "Cut_Tone.mp3").exists());
    }

    @Test
    public void setTaskToastsByType() {
        // Each row holds the task type, a success flag as 1 or 0, and the expected toast.
        int[][] cases = {{0, 1, R.string.success_set_ringtone}, {1, 1, R.string.success_set_alarm}, {2, 0, R.string.fail_set_notification}};
        for (int[] c : cases) {
            new RingtoneSetTask(context, null, c[0], null).onPostExecute(c[1] == 1);
            assertEquals(context.getString(c[2]), ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        // Clearing toasts first lets null prove that type 3 shows none.
        new RingtoneSetTask(context, null, 3, null).onPostExecute(true);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}

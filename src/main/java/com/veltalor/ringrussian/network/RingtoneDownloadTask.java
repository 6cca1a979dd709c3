/*
 * Streams one remote track into a local mp3 file on a background thread, and reports start,
 * percent progress and outcome to a listener on the UI thread. The target file is fixed at
 * construction, checked to resolve under the download directory and reused if it is already
 * present. onPostExecute turns the Boolean result into onComplete or onFailed.
 */
package com.veltalor.ringrussian.network;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.veltalor.ringrussian.e.Track;
import com.veltalor.ringrussian.f.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * Downloads a track's path into the download directory, named after its title. True means the file
 * is there, and onComplete then gets it with the type given at construction.
 */
public class RingtoneDownloadTask extends AsyncTask<Void, Integer, Boolean> {

    public interface DownloadListener {

        public void onStart();

        public void onComplete(File file, int type);

        public void onProgress(int progress);

        public void onFailed();
    }

    private File file;
    private OkHttpClient client = new OkHttpClient();

    private Context context;
    private DownloadListener listener;
    private int type;

    private Track track;


    public RingtoneDownloadTask(Context context, Track track, int type, DownloadListener listener) {
        this.context = context;
        this.listener = listener;
        this.track = track;
        // Spaces in the title become underscores and every other character stays, so a title "My
        // Tone" gives downloadDir/My_Tone.mp3. Because of this, doInBackground checks the
        // canonical path before writing.
        this.file = new File(Constants.downloadDir + "/" + track.title.replaceAll(" ", "_") + ".mp3");
        this.type = type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (listener != null)
            listener.onStart();
    }

    protected void onProgressUpdate(Integer... arg1) {
        super.onProgressUpdate(arg1);

        if (listener != null)
            listener.onProgress(arg1[0]);
    }

    protected Boolean doInBackground(Void... arg0) {
        URL downloadUrl;
        OutputStream output = null;
        InputStream input = null;

        // Rejects a title whose resolved path leaves the download directory, such as one holding
        // "../", before any network access.
        if (!isInsideDownloadDir(file)) {
            return false;
        }

        try {
            // An existing file counts as finished without any size check. That only holds because
            // partial files are deleted on cancel and on error.
            if (file.exists()) {
                return true;
            }

            // Rebuild the URL through URI so that its parts get escaped
            URL src = new URL(track.path);
            downloadUrl = new URI(src.getProtocol(), src.getUserInfo(), src.getHost(), src.getPort(), src.getPath(), src.getQuery(), src.getRef()).toURL();
            client.setConnectTimeout(10, TimeUnit.SECONDS);
            client.setReadTimeout(10, TimeUnit.SECONDS);

            Request request = new Request.Builder()
                    .url(downloadUrl)
                    .build();

            Call call = client.newCall(request);
            Response response = call.execute();

            long total = 0;
            int count;

            // contentLength is -1 when the server sends no length, and the progress step below
            // then reports 0.
            long fileLength = response.body().contentLength();

            input = response.body().byteStream();
            // An error status fails without saving its body as the tone.
            if (!response.isSuccessful()) {
                return false;
            }
            output = new FileOutputStream(file);

            byte data[] = new byte[4096];
            while ((count = input.read(data)) != -1) {
                // Returning on cancel skips onPostExecute. AsyncTask calls onCancelled instead,
                // which is not overridden, so the listener hears nothing. The part written so far
                // is removed, so a later run's exists() check does not take it as finished.
                if (isCancelled()) {
                    input.close();
                    output.close();
                    file.delete();
                    return null;
                }

                total += count;

                output.write(data, 0, count);

                // The percent is computed in long before the cast so large files do not overflow,
                // e.g. 2048 of 8192 bytes gives 25.
                if (fileLength > 0)
                    publishProgress((int) (total * 100 / fileLength));
                else
                    publishProgress(0);

            }

            return true;
        } catch (Exception ex) {
            // Deletes whatever was written, so a retry does not take a partial file as complete.
            if (file != null) {
                file.delete();
            }
        } finally {

            // Runs on every exit, including the early returns, so both streams are closed
            // whichever path was taken.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
        }

        return false;
    }

    /**
     * Canonical paths resolve ".." and links. The trailing separator keeps a sibling such as
     * downloads2 from matching a base of downloads. An IOException counts as outside.
     */
    private static boolean isInsideDownloadDir(File target) {
        try {
            String basePath = new File(Constants.downloadDir + "/").getCanonicalPath();
            if (!basePath.endsWith(File.separator))
                basePath += File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * true covers both a fresh download and a file that was already present.
     */
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
            if (listener != null)
                listener.onComplete(file,type);
        } else {
            if (listener != null)
                listener.onFailed();
        }
    }
}

/*
 * Base activity that owns one MediaPlayer per screen and the flow around it. playRingtone prepares
 * a local path or a remote URL asynchronously, onPrepared starts it only while state is Playing,
 * and a Handler loop polls every 250 ms and reports whole seconds through the onPlaybackProgress
 * hook that subclasses override. stopPlayback is the shared exit for completion, errors, pause,
 * calls and subclasses. saveRingtone checks storage and write-settings permissions, downloads
 * remote tracks with RingtoneDownloadTask, then applies the file with RingtoneSetTask, with both
 * tasks sharing one blocking progress dialog. Ads go through the MainApplication set in initAds,
 * so showAd and loadAd need initAds to have run first.
 */
package com.veltalor.ringrussian;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.veltalor.ringinstrumental.R;
import com.veltalor.ringrussian.e.Track;
import com.veltalor.ringrussian.network.RingtoneDownloadTask;
import com.veltalor.ringrussian.network.RingtoneSetTask;
import com.veltalor.ringrussian.network.ServiceFactory;
import com.veltalor.ringrussian.f.Constants;
import com.veltalor.ringrussian.f.NetworkChecker;
import com.veltalor.ringrussian.f.ToastHelper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import loveplayer.ads.base.AdsEvents;
import loveplayer.ads.base.AdsManager;
import loveplayer.ads.util.PermissionUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PlaybackActivity extends AppCompatActivity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
    /**
     * Idle covers stopped, never started and failed playback. Playing also covers the time while
     * prepareAsync is still running.
     */
    public enum PlayState {Idle, Playing}

    protected TelephonyManager telephonyManager;
    protected PhoneStateListener phoneListener;
    protected MediaPlayer player;
    protected PlayState state = PlayState.Idle;
    /**
     * Both hold whole seconds, as last polled by updateProgress.
     */
    protected int position, duration;

    protected Context context;
    protected ProgressDialog progressDialog;
    /**
     * hasPermissions requires every entry here to be granted, and requestPermissions asks for this
     * same array.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    protected RingtoneDownloadTask downloadTask;
    protected RingtoneSetTask saveTask;

    private AdsManager adManager;
    private MainApplication app;

    protected void initAds() {
        app = (MainApplication) getApplication();
        adManager = AdsManager.getInstance(this);
        // Ad open and close events from the application are forwarded to this activity's
        // AdsManager.
        app.setAdsListener(new AdsEvents.Listener() {
            @Override
            public void onAdOpened() {
                adManager.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                adManager.onAdClosed();
            }
        });
    }

    public void showAd() {
        app.showAds(2);
    }

    public void loadAd() {
        app.loadAds();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player and call listener are created in the base onCreate, so they exist before any
        // subclass's onCreate continues past its super call.
        initPlayer();
        initPhoneListener();
        context = this;
        // The dialog is non-cancelable, so each task listener below has to dismiss it on every
        // ending.
        progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
    }

    private void initPlayer() {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnCompletionListener(this);
        player.setOnInfoListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnSeekCompleteListener(this);
    }

    /**
     * The handler is created with the activity on the main thread, so the runnable runs there and
     * may update views.
     */
    protected final Handler handler = new Handler();
    protected Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Re-posting itself keeps the loop alive until stopPlayback removes it.
            handler.postDelayed(this, 250);
        }
    };

    protected void startProgressUpdates() {
        // Removing any pending tick first keeps at most one tick queued, so repeated starts do not
        // speed up polling.
        handler.removeCallbacks(progressRunnable);
        handler.postDelayed(progressRunnable, 250);
    }

    protected void updateProgress() {
        try {
            if (this.player != null && this.player.isPlaying()) {
                // Milliseconds become whole seconds by integer division, e.g. 61999 ms gives 61.
                position = this.player.getCurrentPosition() / 1000;
                duration = this.player.getDuration() / 1000;
                onPlaybackProgress(duration, position);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Hook for subclasses. Values are in seconds, and it is called only while the player reports
     * playing.
     */
    protected void onPlaybackProgress(int duration, int progress) {

    }

    private void initPhoneListener() {
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Both a ringing call and an active call stop playback. The idle call state
                    // does nothing, so playback does not resume after the call.
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (player != null && player.isPlaying()) {
                            stopPlayback();
                        }
                        break;
                }
            }
        };
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void stopPlayback() {
        // reset returns the player to its idle state so it can take a new data source. Removing
        // the runnable stops progress ticks after a stop.
        player.stop();
        player.reset();
        state = PlayState.Idle;
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayback();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopPlayback();
        // Returning false makes MediaPlayer also call onCompletion, which runs stopPlayback a
        // second time.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // A stop during preparation sets Idle, so a late prepare does not start sound.
        if (state == PlayState.Playing) {
            player = mediaPlayer;
            player.start();
            startProgressUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops sound, including when DetailActivity opens over MainActivity.
        stopPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The call listener and the player end with the screen; a new screen makes its own.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        player.release();
    }

    public boolean playRingtone(Track track) {
        if (track != null) {
            if (track.isLocal) {
                try {
                    // Stop and reset come first because a player accepts a new data source only
                    // from its idle state.
                    player.stop();
                    player.reset();
                    player.setDataSource(track.path);
                    player.prepareAsync();
                    // State is set before onPrepared can fire, so the callback sees Playing and
                    // starts the sound. The progress loop itself starts only in onPrepared.
                    state = PlayState.Playing;
                    handler.removeCallbacks(progressRunnable);
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastHelper.getInstance(this).show(getString(R.string.play_error));
                    stopPlayback();
                }
            } else if (NetworkChecker.getInstance(this).isConnected()) {
                try {
                    URL url = new URL(track.path);
                    //preventing some character symbol
                    player.stop();
                    player.reset();
                    // Rebuilding through the multi-argument URI constructor quotes characters that
                    // are illegal in a URI, e.g. a path "/a b.mp3" becomes "/a%20b.mp3".
                    URL uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef()).toURL();
                    // The headers come from Constants.requestHeaders, set in MainApplication, and
                    // are sent with the stream request.
                    player.setDataSource(this, Uri.parse(uri.toString()), Constants.requestHeaders);
                    player.prepareAsync();
                    state = PlayState.Playing;
                    // A remote play is logged as a like_count event.
                    countEvent(track, "like_count");
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastHelper.getInstance(this).show(getString(R.string.play_error));
                    stopPlayback();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    ToastHelper.getInstance(this).show(getString(R.string.play_error));
                    stopPlayback();
                }
                handler.removeCallbacks(progressRunnable);
            } else {
                // Without a connection a remote track is not attempted; the user gets a toast and
                // playback stops.
                ToastHelper.getInstance(this).show(getString(R.string.check_network_connection));
                stopPlayback();
            }
        }
        // Every path that does not return true ends here with Idle and false, including a null
        // track.
        state = PlayState.Idle;
        return false;
    }

    public void resetPlayer() {
        state = PlayState.Idle;
        stopPlayback();
    }

    public void saveRingtone(final Track track, final int type, final boolean isExport) {
        // Storage permission is checked first, then the write-settings permission. A missing one
        // only triggers its request, so the user has to tap again after granting it.
        if (hasPermissions()) {
            if (!PermissionUtils.canWriteSettings(this)) {
                PermissionUtils.requestWriteSettings(this);
            } else {
                // The download folder is created on demand before any download starts.
                File downloadFolder = new File(Constants.downloadDir);
                if (!downloadFolder.exists()) {
                    downloadFolder.mkdirs();
                }
                if (!track.isLocal) {
                    // Remote tracks are downloaded first. type and isExport are carried to
                    // onComplete, which either applies the file or only reports that it was saved.
                    downloadTask = new RingtoneDownloadTask(this, track, type, new RingtoneDownloadTask.DownloadListener() {
                        @Override
                        public void onStart() {
                            if (!progressDialog.isShowing()) {
                                progressDialog.show();
                            }
                            progressDialog.setMessage(getString(R.string.loading));
                        }

                        @Override
                        public void onFailed() {
                            ToastHelper.getInstance(context).show(getString(R.string.failed));
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onComplete(File result, int type) {
                            progressDialog.dismiss();
                            // dl_count is logged only after a successful download.
                            countEvent(track, "dl_count");
                            if (!isExport) {
                                saveFileAsRingtone(result, type);
                            } else {
                                ToastHelper.getInstance(context).show(getString(R.string.ringtone_has_saved_sucessfull));
                                showAd();
                            }
                        }

                        @Override
                        public void onProgress(int percent) {
                            progressDialog.setMessage(getString(R.string.loading) + ": " + percent + "%");
                        }
                    });
                    // The thread pool executor lets downloads run in parallel instead of on
                    // AsyncTask's serial default.
                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (isExport) {
                    // A local track is already saved, so an export only tells so.
                    ToastHelper.getInstance(context).show(getString(R.string.ringtone_has_saved_sucessfull));
                    showAd();
                } else {
                    // A local track's file path is used directly, with no download.
                    saveFileAsRingtone(new File(track.path), type);
                }
            }
        } else {
            requestPermissions();
        }
    }

    public void exportRingtone(Track track) {
        // Export always passes type 0. With isExport true the file is never applied, so type has
        // no effect on the result here.
        saveRingtone(track, 0, true);
    }

    private void saveFileAsRingtone(File file, int type) {
        saveTask = new RingtoneSetTask(context, file, type, new RingtoneSetTask.SetResultListener() {
            @Override
            public void onStart() {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                progressDialog.setMessage(getString(R.string.loading));
            }

            @Override
            public void onFailed() {
                // A failed set only dismisses the dialog; unlike a failed download, it shows no
                // toast.
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                showAd();
            }
        });
        saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The arguments are ignored and the permissions are checked again directly. Once storage
        // is granted, write-settings is requested next.
        if (hasPermissions()) {
            if (!PermissionUtils.canWriteSettings(PlaybackActivity.this)) {
                PermissionUtils.requestWriteSettings(PlaybackActivity.this);
            }
        }
    }

    public boolean hasPermissions() {
        boolean denied = false;
        // Below API 23, permissions are granted at install, so the check returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissions != null)
                for (String p : permissions) {
                    denied = ActivityCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED;
                    if (denied) {
                        return false;
                    }
                }
        }
        return true;
    }

    public void requestPermissions() {
        // 10101 is only a request code; the onRequestPermissionsResult handlers shown do not read
        // it.
        ActivityCompat.requestPermissions(this, permissions, 10101);
    }

    private void countEvent(Track track, String type) {
        // Nothing is logged when the track is marked as playing. The server's reply is ignored,
        // since both callbacks are empty.
        if (!track.isPlaying) {
            ServiceFactory.getService(false).logCount("", Constants.keyName, type, track.itemId, getPackageName(), new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {

                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }
}

/*
 * Shows one track passed in the launching intent under "Data" and lets the user play or stop it
 * through the player inherited from PlaybackActivity. Taps on ringtone, alarm, notification and
 * save are handed to that base class. onCreate reads the track first and finishes when it is
 * absent, so initViews and the click handlers can rely on ringtone being set. Play state lives in
 * the inherited state field. onPlaybackProgress and stopPlayback override the base hooks to mirror
 * progress and idle state onto the seek bar, time labels, spinner and play button.
 */
package com.veltalor.ringrussian;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.veltalor.ringinstrumental.R;
import com.veltalor.ringrussian.e.Track;
import com.veltalor.ringrussian.f.MediaUtils;

import loveplayer.ads.component.FaceBookAdsLayout;

public class DetailActivity extends PlaybackActivity implements View.OnClickListener {
    private Track ringtone;
    private Toolbar toolbar;
    private TextView titleView, saveView, timeView, durationView;
    private LinearLayout ringtoneLayout, notificationLayout, alarmLayout;
    private SeekBar seekBar;
    private ImageButton playButton;

    private CircularProgressView progressView;
    private FaceBookAdsLayout adsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        ringtone = getIntent().getParcelableExtra("Data");
        // Returning here also skips initViews and initAds, so none of the view fields are assigned
        // for a screen without a track.
        if (ringtone == null) {
            finish();
            return;
        }
        initViews();
        initAds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        seekBar = findViewById(R.id.seek_bar);
        titleView = findViewById(R.id.myTextViewTitle);
        saveView = findViewById(R.id.myTextViewSave);
        timeView = findViewById(R.id.myTextViewTime);
        durationView = findViewById(R.id.myTextViewDuration);
        ringtoneLayout = findViewById(R.id.myLayoutRingtone);
        notificationLayout = findViewById(R.id.myLayoutNotification);
        alarmLayout = findViewById(R.id.myLayoutAlarm);
        playButton = findViewById(R.id.myImageButtonPlay);

        toolbar.setTitle(ringtone.title);
        titleView.setText(ringtone.title);
        progressView = findViewById(R.id.progress_view);
        progressView.setVisibility(View.GONE);

        playButton.setOnClickListener(this);
        ringtoneLayout.setOnClickListener(this);
        notificationLayout.setOnClickListener(this);
        alarmLayout.setOnClickListener(this);
        saveView.setOnClickListener(this);

        // INVISIBLE rather than GONE keeps the save link's layout space for local tracks, so the
        // rest of the layout does not shift.
        if (ringtone.isRemote) {
            saveView.setVisibility(View.VISIBLE);
        } else {
            saveView.setVisibility(View.INVISIBLE);
        }
        adsLayout = findViewById(R.id.faceBookAdsLayout);
        adsLayout.load();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showAd();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myImageButtonPlay: {
                // Any state other than Idle is treated as playing, so a tap in that case stops
                // playback. The spinner shown here stays up until the first progress tick or a
                // stop hides it.
                if (state == PlayState.Idle) {
                    progressView.setVisibility(View.VISIBLE);
                    playRingtone(ringtone);
                    state = PlayState.Playing;
                    playButton.setImageResource(R.drawable.stop);
                } else {
                    progressView.setVisibility(View.GONE);
                    stopPlayback();
                    state = PlayState.Idle;
                    playButton.setImageResource(R.drawable.play);
                }
                break;
            }
            case R.id.myTextViewSave: {
                // Export goes through saveRingtone with isExport true, so a remote file is
                // downloaded but not applied as a ringtone.
                exportRingtone(ringtone);
                break;
            }
            case R.id.myLayoutRingtone: {
                // The type codes used here are 0 for ringtone, 1 for alarm and 2 for notification;
                // isExport false makes the base class apply the file after any download.
                saveRingtone(ringtone, 0, false);
                break;
            }
            case R.id.myLayoutAlarm: {
                saveRingtone(ringtone, 1, false);
                break;
            }
            case R.id.myLayoutNotification: {
                saveRingtone(ringtone, 2, false);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onPlaybackProgress(int duration, int progress) {
        super.onPlaybackProgress(duration, progress);
        // Both values arrive in whole seconds from PlaybackActivity.updateProgress, e.g. 95000 ms
        // becomes 95. The seek bar max and progress therefore share that unit.
        timeView.setText(MediaUtils.formatDuration(progress));
        durationView.setText(MediaUtils.formatDuration(duration));
        seekBar.setMax(duration);
        seekBar.setProgress(progress);
        // A progress tick arrives only while the player is playing, so the buffering spinner is no
        // longer needed.
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void stopPlayback() {
        // The base class also calls this on completion, on errors, on pause and when a call comes
        // in. The play icon and spinner therefore reset in all of those cases.
        super.stopPlayback();
        progressView.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.play);
    }
}

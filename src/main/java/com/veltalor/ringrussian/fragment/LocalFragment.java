/*
 * Lists the audio tracks found on the device, plays or stops them through the activity, and
 * deletes a file after the user confirms. Tracks are gathered on a background thread by an
 * AsyncTask and copied into the shared ringtones list on the main thread. Without permissions,
 * loadSongs only asks the activity for them and does not retry by itself. A successful delete
 * calls loadSongs again, so the list always comes from a fresh scan.
 */
package com.veltalor.ringrussian.fragment;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltalor.ringinstrumental.R;
import com.veltalor.ringrussian.adapter.RingtoneAdapter;
import com.veltalor.ringrussian.dialog.DialogHelper;
import com.veltalor.ringrussian.d.ItemActionListener;
import com.veltalor.ringrussian.d.LoadCallback;
import com.veltalor.ringrussian.d.TrackListener;
import com.veltalor.ringrussian.e.Track;
import com.veltalor.ringrussian.f.MediaUtils;
import com.veltalor.ringrussian.f.ToastHelper;

import java.io.File;
import java.util.List;

public class LocalFragment extends AdapterFragment {
    private AsyncTask<Void,Void,List<Track>> loadTask;
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragment_recycle, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        // The new position is set and a rebind is requested before the state changes. RecyclerView
        // runs the rebind on its next layout pass, by which time the state is already Loading or
        // Idle, so the row shows the matching icon and spinner.
        adapter.setPlayListener(new ItemActionListener() {
            @Override
            public void onItemAction(int position, boolean play) {
                adapter.setPlayingPosition(position);
                adapter.notifyDataSetChanged();
                if(play) {
                    adapter.setState(RingtoneAdapter.PlayState.Loading);
                    activity.playRingtone(ringtones.get(position));
                }
                else{
                    adapter.setState(RingtoneAdapter.PlayState.Idle);
                    activity.stopPlayback();
                }
                // The playback listener is told after both play and stop.
                if(playbackListener!=null)
                    playbackListener.onComplete();
            }
        });
        adapter.setDeleteListener(new TrackListener() {
            @Override
            public void onTrackSelected(Track track) {
                confirmDelete(track);
            }
        });
        recyclerView.setAdapter(adapter);

        rootLayout.setVisibility(View.GONE);
        setRefreshing(false);
        // The first load starts as soon as the views are ready.
        loadSongs();

    }

    public void loadSongs(){

        if(activity.hasPermissions()) {
            // onPreExecute and onPostExecute run on the main thread and touch the views. Only
            // doInBackground, which scans the device through MediaUtils, runs on a worker thread.
            loadTask=new AsyncTask<Void, Void, List<Track>>() {
                @Override
                protected void onPreExecute() {
                    showLoading();
                    rootLayout.setVisibility(View.GONE);
                    super.onPreExecute();
                }

                @Override
                protected List<Track> doInBackground(Void... params) {
                    return loadTracks(params);
                }

                @Override
                protected void onPostExecute(List<Track> tracks) {
                    showTracks(tracks);
                    super.onPostExecute(tracks);
                }

                protected List<Track> loadTracks(Void... params) {
                    return MediaUtils.listLocalTracks(activity);
                }

                protected void showTracks(List<Track> tracks) {
                    hideLoading();
                    rootLayout.setVisibility(View.GONE);
                    // The list is cleared and refilled in place, because the adapter holds this
                    // same reference. A null or empty result leaves it empty and shows the
                    // empty-list message.
                    ringtones.clear();
                    if (tracks != null&&tracks.size()>0) {
                        ringtones.addAll(tracks);
                    }
                    adapter.notifyDataSetChanged();
                    if(adapter.getItemCount()==0)
                        showMessage(activity.getString(R.string.empty_list));
                }
            };
            // THREAD_POOL_EXECUTOR lets the scan run in parallel with other AsyncTasks instead of
            // queuing on the default serial executor.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            activity.requestPermissions();
        }
    }

    /**
     * Asks before deleting. Passing true as the last argument makes each dialog button close the
     * dialog before it runs its callback.
     */
    public void confirmDelete(final Track track){
        DialogHelper.showDialog(
                activity,
                "Are you sure want to delete file "+track.title+" from SD card?",
                "Delete File",
                "Agree",
                "Cancel",
                new LoadCallback() {
                    @Override
                    public void onLoadFinished() {
                        File file = new File(track.path);
                        if(file!=null){
                            Uri uri = MediaStore.Audio.Media.getContentUriForPath(
                                    file.getAbsolutePath());

                            // Removes the MediaStore row whose DATA column equals the file's
                            // absolute path, so media queries no longer return it. The file itself
                            // is deleted next.
                            activity.getContentResolver().delete(uri,
                                    MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
                            // The list is reloaded only when the file was deleted. Otherwise only
                            // a failure toast is shown.
                            if(file.delete()){
                                ToastHelper.getInstance(activity).show(getString(R.string.success_delete));
                                loadSongs();
                            }
                            else
                                ToastHelper.getInstance(activity).show(getString(R.string.failed));
                        }
                    }
                },
                new LoadCallback() {
                    // Cancel needs no action, because the dialog is already closed by the
                    // cancelable flag.
                    @Override
                    public void onLoadFinished() {

                    }
                },
                true);
    }
}

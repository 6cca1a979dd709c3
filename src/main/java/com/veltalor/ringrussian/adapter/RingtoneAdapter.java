/*
 * Binds a list of Track objects to card rows and keeps track of one row as the playback row, along
 * with its PlayState. A tap on a row goes to the PositionListener. A tap on the play button goes
 * to the ItemActionListener with a play or stop flag. The overflow menu either asks the
 * PlaybackActivity to save the track or hands it to the delete TrackListener. The owner calls
 * setPlayingPosition and setState and then rebinds. Binding the playing row stores its ring and
 * spinner in public fields, so later setState and updateProgress calls change those views directly
 * without another rebind.
 */
package com.veltalor.ringrussian.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.veltalor.ringinstrumental.R;
import com.veltalor.ringrussian.PlaybackActivity;
import com.veltalor.ringrussian.d.ItemActionListener;
import com.veltalor.ringrussian.d.PositionListener;
import com.veltalor.ringrussian.d.TrackListener;
import com.veltalor.ringrussian.e.Track;
import com.veltalor.ringrussian.f.MediaUtils;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.util.List;

/**
 * Adapter for list of ringtones
 */
public class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.ViewHolder>{
    /**
     * The constructor casts its context to PlaybackActivity, so any other context throws
     * ClassCastException. The activity anchors the popup menu and saves the chosen track.
     */
    protected PlaybackActivity activity;
    /**
     * Holds the caller's list by reference. Callers change it in place and then call
     * notifyDataSetChanged.
     */
    protected List<Track> tracks;
    private PositionListener positionListener;
    private ItemActionListener playListener;
    private TrackListener deleteListener;
    /**
     * -1 means no row is playing, because no adapter position equals it.
     */
    private int playingPosition = -1;
    /**
     * Stays null until setState is first called. A null state counts as not Idle in the
     * play-button check, so a tap on the playing row then sends stop.
     */
    private PlayState state;
    /**
     * Points at the views of the row last bound at playingPosition, or null when that row's holder
     * has been rebound to another position.
     */
    public RingProgressBar progressBar;
    public CircularProgressView loadingView;
    /**
     * Set when the overflow menu opens, because the menu listener only receives the MenuItem and
     * needs this to know which track to act on.
     */
    private Track selectedTrack;

    /**
     * Loading and Playing both show the stop icon on the playing row. Only Loading also shows the
     * spinner.
     */
    public enum PlayState{
        Idle,
        Loading,
        Playing
    }

    public RingtoneAdapter(Context context, List<Track> ringtones, PositionListener listener){
        this.activity= (PlaybackActivity) context;
        this.tracks=ringtones;
        this.positionListener=listener;
    }

    public void setPlayListener(ItemActionListener playListener){
        this.playListener=playListener;
    }

    @Override
    public RingtoneAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView add the row itself while the parent
        // still supplies the layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ringtone, parent, false);
        return new ViewHolder(v,viewType);
    }

    @Override
    public void onBindViewHolder(final RingtoneAdapter.ViewHolder holder, final int position) {
        // Every listener is created again on each bind and captures the position of that bind.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(positionListener!=null)
                    positionListener.onPositionChanged(position);
            }
        });
        holder.title.setText(tracks.get(position).title);
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(playListener!=null){
                    // Example: with row 3 playing in state Playing, a tap on row 3 sends
                    // onItemAction(3, false). A tap on row 5 sends (5, true), and so does a tap on
                    // row 3 once the state is Idle.
                    if(state!=PlayState.Idle && playingPosition==position){
                        playListener.onItemAction(position, false);
                    }
                    else{
                        playListener.onItemAction(position, true);
                    }
                }
            }
        });
        // Local tracks and the track being played show their formatted duration. Other tracks show
        // download and play counts in the status layout.
        if (tracks.get(position).isLocal || tracks.get(position).isPlaying) {
            holder.typeText.setText(MediaUtils.formatDuration(tracks.get(position).durationSeconds));
            holder.typeText.setVisibility(View.VISIBLE);
            holder.statusLayout.setVisibility(View.GONE);
        }else{
            holder.typeText.setText("Ringtone");
            holder.statusLayout.setVisibility(View.VISIBLE);
            holder.typeText.setVisibility(View.GONE);
            // The counts are joined with an empty string to make text, because
            // TextView.setText(int) would treat a bare int as a resource id.
            holder.downloadCount.setText(""+tracks.get(position).downloads);
            holder.playCount.setText(""+tracks.get(position).plays);
        }

        // Only the row at playingPosition gets the visible ring and a stop or play icon that
        // follows the state. Every other row is reset, because holders are reused.
        if(playingPosition==position){
            holder.progressBar.setVisibility(View.VISIBLE);
            if(state==PlayState.Playing||state==PlayState.Loading){
                holder.playButton.setImageResource(R.drawable.stop);
            }else{
                holder.playButton.setImageResource(R.drawable.play);
            }
            // The spinner shows while Loading, until the first progress update hides it.
            holder.progressView.setVisibility(state==PlayState.Loading ? View.VISIBLE : View.GONE);
            progressBar=holder.progressBar;
            loadingView=holder.progressView;
        }
        else {
            holder.progressView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.playButton.setImageResource(R.drawable.play);
            // A recycled holder of the playing row no longer shows it, so updates stop reaching it.
            if(progressBar==holder.progressBar){
                progressBar=null;
                loadingView=null;
            }
        }

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu acts on the track at the position captured by this bind.
                showMenu(tracks.get(position), holder.moreButton);
            }
        });
    }
    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        if (tracks != null) return tracks.size();
        else return 0;
    }

    /**
     * Looks up every child view once per holder, so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public CircularProgressView progressView;
        public RingProgressBar progressBar;
        public CardView card;
        public ImageButton playButton;
        public TextView typeText;
        public ImageButton moreButton;
        public LinearLayout statusLayout;
        public TextView playCount;
        public TextView downloadCount;

        public ViewHolder(View v,int viewType) {
            super(v);
            title = v.findViewById(R.id.myTextViewTitle);
            card= v.findViewById(R.id.cardView);
            playButton= v.findViewById(R.id.myImageButtonPlay);
            progressView= v.findViewById(R.id.progress_view);
            progressBar= v.findViewById(R.id.progress_bar_1);
            typeText= v.findViewById(R.id.type);
            moreButton= v.findViewById(R.id.myImageButtonMore);
            statusLayout= v.findViewById(R.id.myLayoutOnlineStatus);
            downloadCount= v.findViewById(R.id.numberDownload);
            playCount= v.findViewById(R.id.numberPlay);
        }
    }

    public void setPlayingPosition(int position){
        this.playingPosition =position;
    }

    /**
     * Stores the state and also switches the spinner on the stored row at once, so the change
     * shows without a rebind. If no playing row is bound, only the state is kept and the next bind
     * applies it.
     */
    public void setState(PlayState state) {
        this.state = state;
        if(loadingView!=null) {
            if (state==PlayState.Loading)
                loadingView.setVisibility(View.VISIBLE);
            else
                loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * The first progress update hides the spinner. Example: max 30 and progress 12 fill the ring
     * to 12 of 30. With no bound playing row, the call does nothing.
     */
    public void updateProgress(int max,int progress){
        if(loadingView!=null)loadingView.setVisibility(View.GONE);
        if(progressBar!=null)
        {
            progressBar.setMax(max);
            progressBar.setProgress(progress);
        }
    }

    protected void showMenu(Track track, View view){
        selectedTrack = track;
        PopupMenu popup = new PopupMenu(activity, view);
        popup.getMenuInflater().inflate(R.menu.action_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new MenuItemClickListener());
        // Only local tracks get the first menu entry. Which action sits at index 0 comes from the
        // action_menu resource, so reordering that menu changes which entry is hidden.
        if(!track.isLocal){
            popup.getMenu().getItem(0).setVisible(false);
        }
        popup.show();
    }

    class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            // Each save item passes the selected track to saveRingtone with its own type code.
            // Returning true marks the click as handled, and unknown ids return false.
            switch (item.getItemId()) {
                case R.id.action_ringtone:
                    activity.saveRingtone(selectedTrack, 0,false);
                    return true;
                case R.id.action_notification:
                    activity.saveRingtone(selectedTrack, 2,false);
                    return true;
                case R.id.action_alarm:
                    activity.saveRingtone(selectedTrack, 1,false);
                    return true;
                // Deletion is left to the listener's owner. With no listener set, the click is
                // still consumed but nothing happens.
                case R.id.action_delete:
                    if(deleteListener!=null)
                        deleteListener.onTrackSelected(selectedTrack);
                    return true;
                default:
                    return false;
            }
        }
    }

    public void setDeleteListener(TrackListener listener){
        this.deleteListener=listener;
    }
}

/*
 * Base for list fragments that share one RingtoneAdapter over a ringtones list they fill
 * themselves. A tap on a row opens that track's detail in the activity. clearSelection and
 * updateProgress let the host drive the playing row from outside.
 */
package com.veltalor.ringrussian.fragment;

import android.view.View;

import com.veltalor.ringrussian.adapter.RingtoneAdapter;
import com.veltalor.ringrussian.d.PositionListener;
import com.veltalor.ringrussian.e.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for fragments that show a list of ringtones
 */
public class AdapterFragment extends BaseFragment {
    protected RingtoneAdapter adapter;
    protected int nextPage = 1;
    protected List<Track> ringtones;
    protected PlaybackListener playbackListener;

    public interface PlaybackListener{
        void onComplete();
    }

    @Override
    protected void initViews(View v){
        super.initViews(v);
        // The list is created before the adapter and passed by reference. Subclasses change
        // ringtones and then notify the adapter.
        ringtones = new ArrayList<>();
        adapter=new RingtoneAdapter(activity,ringtones, new PositionListener() {
            @Override
            public void onPositionChanged(int position) {
                activity.openDetail(ringtones.get(position));
            }
        });
    }

    /**
     * Clears the playing row and sets Idle, then rebinds all rows so none keeps a stop icon or
     * ring.
     */
    public void clearSelection(){
        if(adapter!=null){
            adapter.setPlayingPosition(-1);
            adapter.setState(RingtoneAdapter.PlayState.Idle);
            adapter.notifyDataSetChanged();
        }
    }
    public void updateProgress(int max,int progress){
        if(adapter!=null){
            // Each progress update sets Playing first, which hides the spinner, and then writes
            // max and progress.
            adapter.setState(RingtoneAdapter.PlayState.Playing);
            adapter.updateProgress(max,progress);
        }
    }
}

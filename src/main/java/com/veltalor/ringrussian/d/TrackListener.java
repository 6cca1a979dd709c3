/*
 * Callback that hands a chosen Track to its listener.
 */
package com.veltalor.ringrussian.d;

import com.veltalor.ringrussian.e.Track;

public interface TrackListener {

	public void onTrackSelected(Track track);

}

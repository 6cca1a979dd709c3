/*
 * Turns two server JSON payloads into Track lists. parseRingtones unwraps the content through
 * MediaUtils.extractData and StringDecoder.decode, then maps each element of "items" to a remote
 * track with its play link, counts and audio extension. parseCollection reads "collection" and
 * builds each play path by putting the id into Constants.playUrl. Both catch every exception and
 * return the tracks added before it, so bad input yields an empty or partial list.
 */
package com.veltalor.ringrussian.network;

import com.veltalor.ringrussian.e.Track;
import com.veltalor.ringrussian.f.Constants;
import com.veltalor.ringrussian.f.MediaUtils;

import java.util.ArrayList;
import java.util.List;

import loveplayer.ads.utils.StringDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TrackParser {
    public static List<Track> parseRingtones(String content) throws JSONException {
        List<Track> output = new ArrayList<>();
        try {

            JSONObject obj = new JSONObject(StringDecoder.decode(
                    MediaUtils.extractData(content)));

            // optJSONArray gives null when "items" is missing, and the length call then throws
            // into the outer catch, which returns an empty list.
            JSONArray arr = obj.optJSONArray("items");
            if (arr.length() > 0) {
                for (int i = 0; i < arr.length(); i++) {
                    Track track = new Track();
                    track.path = arr.getJSONObject(i).optString("link_play");
                    track.title = arr.getJSONObject(i).optString("title");
                    track.downloads = arr.optJSONObject(i).optInt("dl_count");
                    // plays holds the like count, not a play count.
                    track.plays = arr.optJSONObject(i).optInt("like_count");
                    String extension = "";
                    track.artist = "Ringtone";


                    try {
                        // Takes the text after the last dot, and the whole path when there is no
                        // dot. ".../a.MP3" gives "MP3", which is kept because the check ignores
                        // case. ".../a.php" is replaced by file_extension, and an empty result is
                        // kept as empty.
                        extension = track.path.substring(
                                track.path.lastIndexOf('.') + 1, track.path.length());

                        // Fall back to the reported extension when the link has an unknown one
                        if (extension != null && !extension.equals("")
                                && !extension.toLowerCase().equals("mp3")
                                && !extension.toLowerCase().equals("wav")
                                && !extension.toLowerCase().equals("ogg"))
                            extension = arr.getJSONObject(i).optString(
                                    "file_extension");
                    } catch (Exception e) {
                        extension = arr.getJSONObject(i).optString(
                                "file_extension");
                    }

                    track.durationSeconds = 0;
                    track.isLocal = false;
                    track.isPlaying = false;
                    track.extension = extension;
                    track.isRemote = true;
                    track.itemId = arr.getJSONObject(i).optString("item_id");
                    output.add(track);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return output;
    }

    public static List<Track> parseCollection(String content) throws JSONException {
        List<Track> output = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(content);
            JSONArray arr = obj.optJSONArray("collection");

            if (arr.length() > 0) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject object = arr.getJSONObject(i);
                    if (object == null)
                        continue;

                    Track track = new Track();
                    track.title = object.optString("title");
                    String path = "";
                    String playUrl = Constants.playUrl;
                    String songId = object.optString("id");
                    // songId is empty when id is missing, which leaves path empty. Otherwise, for
                    // id 42, the {TRACK_ID} placeholder in the play URL becomes 42.
                    if (playUrl != null && !songId.equals(""))
                        path = playUrl.replace("{TRACK_ID}", songId);

                    // duration is read as milliseconds and truncated to whole seconds, e.g. 95500
                    // gives 95.
                    track.durationSeconds = (int) (object.optLong("duration") / 1000);
                    track.path = path;
                    track.isLocal = false;
                    track.isPlaying = true;
                    // isRemote here follows the downloadable flag, unlike parseRingtones, where it
                    // is always true.
                    track.isRemote = object.optBoolean("downloadable");
                    output.add(track);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return output;
    }
}

/*
 * Static helpers for reading a field from a JSON reply, opening a store page, formatting seconds
 * as clock text, registering a file as ringtone, alarm or notification sound, listing audio files
 * in the download folder and sending a launcher badge count. listLocalTracks walks
 * Constants.downloadDir and relies on readTrack to build each Track from file metadata, dropping
 * files that report no duration. updateBadge depends on getLauncherActivity to name the activity
 * the badge belongs to.
 */
package com.veltalor.ringrussian.f;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.veltalor.ringrussian.e.Track;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaUtils {

	public static String extractData(String fetchedData) throws JSONException {
		// optString yields an empty string when the reply has no data field, while malformed JSON
		// throws.
		return new JSONObject(fetchedData).optString("data");
	}

	public static void openMarket(Context context, String packageName) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			// When no app handles the market scheme, the same package is opened as a web page
			// instead.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	/**
	 * Hours appear only when non-zero, while minutes and seconds always take two digits: 3725
	 * gives 01:02:05, 65 gives 01:05 and 30 gives 00:30.
	 */
	public static String formatDuration(int secs) {
		String result = "";

		// hour
		int hours = secs / 3600;
		int remainder = secs % 3600;
		if (hours > 0) {
			if (hours < 10) {
				result = result + "0" + hours + ":";
			} else {
				result = result + hours + ":";
			}
		} else {
			result = result + "";
		}

		// min
		int mins = remainder / 60;
		remainder = remainder % 60;
		if (mins > 0) {
			if (mins < 10) {
				result = result + "0" + mins + ":";
			} else {
				result = result + mins + ":";
			}
		} else {
			result = result + "00" + ":";
		}

		// sec
		if (remainder < 10) {
			result = result + "0" + remainder;
		} else {
			result = result + remainder;
		}

		return result;
	}

	public static boolean setAsRingtone(Context context, File myFile, int type) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, myFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, "Song title");
		values.put(MediaStore.MediaColumns.SIZE, 215454);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.DURATION, 230);

		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		Uri uri = MediaStore.Audio.Media.getContentUriForPath(myFile.getAbsolutePath());
		// Any existing media row for this path is deleted first, so the insert below does not
		// leave two entries for the same file.
		context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { myFile.getAbsolutePath() });
		Uri newUri = context.getContentResolver().insert(uri, values);

		// Type 0 sets the ringtone, 1 the alarm, and any other value the notification sound.
		if (type == 0) {
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
		} else if (type == 1) {
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
		} else {
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
		}

		return true;
	}

	public static List<Track> listLocalTracks(Context context) {
		List<Track> trackList = new ArrayList<Track>();
		File dir = new File(Constants.downloadDir);

		// A missing folder, or a path that is not a folder, yields an empty list.
		if (dir == null || !dir.isDirectory()) {
			return trackList;
		}

		Track temp = null;
		File[] files = dir.listFiles();
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				// only check effective files
				if (files[i].getAbsolutePath().toLowerCase().contains(".mp3") || files[i].getAbsolutePath().toLowerCase().contains(".wav") || files[i].getAbsolutePath().toLowerCase().contains(".ogg") || files[i].getAbsolutePath().toLowerCase().contains(".m4a")) {
					temp = readTrack(context, files[i]);
					if (temp != null) {
						trackList.add(temp);
					}
				}
			}
		}

		return trackList;
	}

	private static Track readTrack(Context context, File file) {
		Track track = new Track();
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		mmr.setDataSource(context, Uri.fromFile(file));

		String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
		if (title == null) {
			try {
				// With no title tag, the file name without its last extension is used; a name with
				// no dot makes substring throw, and the whole name is used instead.
				title = file.getName().substring(0, file.getName().lastIndexOf('.'));
			} catch (Exception e) {
				title = file.getName();
			}
		}
		// A name such as .mp3 leaves an empty title, which becomes Unknown.
		if (title == null || title.equals("")) {
			title = "Unknown";
		}

		track.title = title;
		track.isRemote = false;
		// Metadata gives milliseconds: 215454 becomes 215 seconds. A file with no duration is
		// skipped, as the caller skips a null track.
		String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		try {
			mmr.release();
		} catch (Exception e) {
			// Newer releases declare an IOException; the retriever is done with either way.
		}
		if (duration == null) {
			return null;
		}
		track.durationSeconds = (int) Long.parseLong(duration) / 1000;
		track.isLocal = true;
		track.path = file.getPath();

		return track;
	}

	public static void updateBadge(Context context, int count) {
		String className = getLauncherActivity(context);

		// Without a launcher activity for this package, no broadcast is sent.
		if (className == null) {
			return;
		}

		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", className);
		context.sendBroadcast(intent);
	}

	public static String getLauncherActivity(Context context) {
		final PackageManager pm = context.getPackageManager();
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> infoList = pm.queryIntentActivities(intent, 0);

		// Returns the first launcher activity whose package matches this app, ignoring case, or
		// null when none does.
		for (ResolveInfo info : infoList) {
			if (info.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName()))
				return info.activityInfo.name;
		}

		return null;
	}

}

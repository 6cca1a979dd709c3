/*
 * Stores int settings in the private music_pref preferences file, and commit writes them before
 * returning. saveServiceStatus keeps its value under the SERVICE_OK key.
 */
package com.veltalor.ringrussian.f;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

	public static void saveServiceStatus(Context context, int status) {
		putIntPref("SERVICE_OK", status, context);
	}

	public static void putIntPref(String key, int value, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("music_pref", Context.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		editor.commit();
	}

}

/*
 * Mutable static settings shared across the app: server and search URLs, paging and cache values,
 * request headers and the folder for downloaded audio. SearchFragment2 uses ringtoneTag as its
 * first query, searchUrlTemplate for new searches and nextSuffix for later pages, while MediaUtils
 * scans downloadDir.
 */
package com.veltalor.ringrussian.f;

import android.os.Environment;
import android.text.format.DateUtils;

import java.util.HashMap;
import java.util.Map;

public class Constants {

	// main server config
	public static String baseUrl = "http://service.example/api.php";
	/**
	 * Twenty days in milliseconds.
	 */
	public static long cacheDuration = DateUtils.DAY_IN_MILLIS * 20;
	public static int loadThreshold = 0;
	public static String downloadDir = Environment.getExternalStorageDirectory() + "/bestmalayalam";

	public static Map<String, String> requestHeaders = new HashMap<String, String>();

	public static String keyName = "mexico_ring";
	public static String defaultKey = "abc";
	public static long lastCheckTime = 0;

	// search url template
	public static int pageSize = 40;
	public static String paramOne = "PARAM_1";
	public static String paramTwo = "PARAM_2";
	public static String paramThree = "PARAM_3";

	public static String searchUrl = "http://tracks.example/searchtrack";
	public static String playUrl = "http://tracks.example/searchtrack/play";
	/**
	 * Appended to the next_href of the last search reply to form the URL of the following page.
	 */
	public static String nextSuffix = "/next";
	public static String ringtoneTag = "Ringtone";
	public static String searchUrlTemplate = "http://tracks.example/searchtrack";
}

/*
 * Fetches one URL's body as text on a background thread and reports back on the UI thread through
 * the listener. onPreExecute signals the start, doInBackground sends a GET with 10-second timeouts
 * and a browser User-Agent, and onPostExecute turns a null or empty body into onFailed and
 * anything else into onLoaded.
 */
package com.veltalor.ringrussian.network;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.net.URL;
import java.util.concurrent.TimeUnit;

public class ContentFetchTask extends AsyncTask<String, String, String> {

	public interface FetchListener {
		public void onStart();

		public void onLoaded(String response);

		public void onFailed();
	}

	private OkHttpClient client = new OkHttpClient();
	private FetchListener callback;
	private Context context;

	public ContentFetchTask(Context context, FetchListener callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (callback != null)
			callback.onStart();
	}

	protected String doInBackground(String... arg) {
		// Only the first argument is read, and this happens outside the try, so execute must be
		// given at least one URL.
		String url = arg[0];
		client.setConnectTimeout(10, TimeUnit.SECONDS);
		client.setReadTimeout(10, TimeUnit.SECONDS);

		try {
			Request request = new Request.Builder()
					.url(new URL(url))
					.header("User-Agent",
							"Mozilla/5.0 (Windows NT 6.1; rv:14.0) Gecko/20100101 Firefox/14.0.1")
					.build();

			Response response = client.newCall(request).execute();

			return response.body().string();
		} catch (Exception e) {
			e.printStackTrace();

		}

		return null;
	}

	protected void onPostExecute(String content) {
		super.onPostExecute(content);

		if (content == null || content.isEmpty()) {
			if (callback != null)
				callback.onFailed();
		} else {

			if (callback != null)
				callback.onLoaded(content);
		}

	}
}

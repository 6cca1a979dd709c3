/*
 * Applies a file as a system sound through MediaUtils.setAsRingtone on a background thread, then
 * on the UI thread notifies the listener and shows a toast for the outcome. The type picks the
 * toast text: 0 ringtone, 1 alarm, 2 notification. Any other value still runs the set call and the
 * listener but shows no toast.
 */
package com.veltalor.ringrussian.network;

import android.content.Context;
import android.os.AsyncTask;

import com.veltalor.ringinstrumental.R;
import com.veltalor.ringrussian.f.MediaUtils;
import com.veltalor.ringrussian.f.ToastHelper;

import java.io.File;

public class RingtoneSetTask extends AsyncTask<Void, Integer, Boolean> {
	private File file;
	private SetResultListener listener;
    private int type;
    private Context context;

	public RingtoneSetTask(Context context,File file, int type, SetResultListener listener) {
		this.file = file;
        this.type = type;
		this.listener = listener;
        this.context = context;
	}

	protected Boolean doInBackground(Void... arg0) {

		return MediaUtils.setAsRingtone(context,file, type);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (listener != null)
			listener.onStart();
	}

	/**
	 * The listener is notified before the toast. A null listener suppresses only the callbacks,
	 * not the toast.
	 */
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if (listener != null) {
			if (result)
				listener.onSuccess();
			else
				listener.onFailed();
		}

		switch(type)
		{
		case 0:
			if (result)
				ToastHelper
						.getInstance(context)
						.show(context
								.getString(R.string.success_set_ringtone));
			else
				ToastHelper.getInstance(context).show(
						context.getString(R.string.fail_set_ringtone));
			break;
		case 1:
			if (result)
				ToastHelper
						.getInstance(context)
						.show(context
								.getString(R.string.success_set_alarm));
			else
				ToastHelper.getInstance(context).show(
						context.getString(R.string.fail_set_alarm));
			break;
		case 2:
			if (result)
				ToastHelper
						.getInstance(context)
						.show(context
								.getString(R.string.success_set_notification));
			else
				ToastHelper.getInstance(context).show(
						context.getString(R.string.fail_set_notification));
			break;
		}

	}

	public interface SetResultListener {
		public void onStart();

		public void onFailed();

		public void onSuccess();
	}
}

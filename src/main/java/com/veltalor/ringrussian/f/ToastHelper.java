package com.veltalor.ringrussian.f;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastHelper {

	/**
	 * One Toast is reused, so a new message replaces the one currently shown.
	 */
	private static ToastHelper instance;
	private static Toast toast;

	public static ToastHelper getInstance(Context context) {
		if (instance == null) {
			// The application context of the first call is kept for the life of the process.
			instance = new ToastHelper(context.getApplicationContext());
		}

		return instance;
	}

	public ToastHelper(Context context) {
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 300);
	}

	public void show(String message) {
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setText(message);
		toast.show();
	}

}

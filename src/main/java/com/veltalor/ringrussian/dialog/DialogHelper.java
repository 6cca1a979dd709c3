package com.veltalor.ringrussian.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.veltalor.ringinstrumental.R;
import com.veltalor.ringrussian.d.LoadCallback;

/**
 * Helper class for showing dialog
 */
public final class DialogHelper {

    /**
     * Show a dialog
     *
     * @param content       dialog message
     * @param title         dialog title
     * @param button1       ok button text
     * @param button2       cancel button text
     * @param callback1     ok button
     * @param callback2     cancel button
     * @param cancelable    whether a button click cancels the dialog
     */
    public static void showDialog(
        Context context,
        String content,
        String title,
        String button1,
        String button2, final LoadCallback callback1,
        final LoadCallback callback2,
        final boolean cancelable) {

        // Wrapping the context applies DialogTheme to the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogTheme));
        builder.setTitle(title);
        builder.setMessage(content);
        // Back presses and outside touches never dismiss the dialog, so it ends only through its
        // buttons.
        builder.setCancelable(false);

        // A button is added only when its callback is non-null. If both callbacks are null, the
        // dialog has no button and cannot be dismissed.
        if (callback1 != null) {
            builder.setPositiveButton(button1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // When cancelable is true, cancel() runs before the callback, so the dialog is
                    // already closing when the callback starts.
                    if (cancelable)
                        dialog.cancel();
                    callback1.onLoadFinished();
                }
            });
        }
        if (callback2 != null) {
            builder.setNegativeButton(button2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (cancelable)
                        dialog.cancel();
                    callback2.onLoadFinished();
                }
            });
        }
        builder.show();
    }

}

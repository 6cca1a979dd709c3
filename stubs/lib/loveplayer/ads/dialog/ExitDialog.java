// Stand-in for the maker's ad library (loveplayer.ads, not served): asks, and Exit finishes the activity.
package loveplayer.ads.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Builds an alert on the given activity; the Type argument is ignored, and Cancel just dismisses
 * it.
 */
public class ExitDialog {
    public enum Type {TYPE_1}

    private final Activity activity;

    public ExitDialog(Activity activity, Type type) {
        this.activity = activity;
    }

    public void open() {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the app?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}

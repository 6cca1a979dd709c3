// Stand-in for the maker's ad library (loveplayer.ads, not served): checks and requests the
// write-settings permission through Android.
package loveplayer.ads.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionUtils {
    public static boolean canWriteSettings(Context context) {
        return Settings.System.canWrite(context);
    }

    public static void requestWriteSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
    }
}

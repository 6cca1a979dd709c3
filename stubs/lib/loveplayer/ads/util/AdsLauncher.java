// Stand-in for the maker's ad library (loveplayer.ads, not served): starts no ads.
package loveplayer.ads.util;

import android.app.Activity;

public class AdsLauncher {
    public static void prepare(Activity activity) {
    }

    public static void start(Activity activity) {
    }
}

// Stand-in for the maker's ad library (loveplayer.ads, not served): there is no remote config
// service here, so a fetch fails at once and applying it changes nothing.
package loveplayer.ads.util;

import android.content.Context;

import loveplayer.ads.listener.ConfigListener;

public class RemoteConfig {
    public static void fetch(Context context, ConfigListener listener) {
        listener.onFailure();
    }

    public static void apply(Context context) {
    }
}

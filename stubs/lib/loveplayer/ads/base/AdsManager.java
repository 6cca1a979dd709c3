// Stand-in for the maker's ad library (loveplayer.ads, not served): ad events change nothing.
package loveplayer.ads.base;

import android.content.Context;

public class AdsManager {
    private static AdsManager instance;

    public static AdsManager getInstance(Context context) {
        if (instance == null)
            instance = new AdsManager();
        return instance;
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}

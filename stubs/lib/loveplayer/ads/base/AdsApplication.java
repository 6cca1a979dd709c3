// Stand-in for the maker's ad library (loveplayer.ads, not served): no ads are loaded or shown.
package loveplayer.ads.base;

import android.app.Application;

public class AdsApplication extends Application {
    protected AdsEvents.Listener adsListener;

    public void setAdsListener(AdsEvents.Listener listener) {
        adsListener = listener;
    }

    public void showAds(int type) {
    }

    public void loadAds() {
    }
}

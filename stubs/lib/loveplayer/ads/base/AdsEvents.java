// Stand-in for the maker's ad library (loveplayer.ads, not served): the ad event callbacks.
package loveplayer.ads.base;

public class AdsEvents {
    public interface Listener {
        void onAdOpened();

        void onAdClosed();
    }
}

// Stand-in for the maker's ad library (loveplayer.ads, not served): its settings.
package loveplayer.ads.config;

public class AdsConfig {
    public static boolean debug;
}

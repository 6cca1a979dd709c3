// Stand-in for the maker's ad library (loveplayer.ads, not served): the remote config callback.
package loveplayer.ads.listener;

public interface ConfigListener {
    void onSuccess();

    void onFailure();
}

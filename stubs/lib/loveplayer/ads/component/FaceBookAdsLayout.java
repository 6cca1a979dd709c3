// Stand-in for the maker's ad library (loveplayer.ads, not served): the banner's place, left empty.
package loveplayer.ads.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FaceBookAdsLayout extends FrameLayout {
    public FaceBookAdsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load() {
    }
}

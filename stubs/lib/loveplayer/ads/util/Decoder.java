// Stand-in for the maker's ad library (loveplayer.ads, not served): decodes the server's Base64
// "data" field to its text.
package loveplayer.ads.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Decoder {
    public static String decode(String data) {
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}

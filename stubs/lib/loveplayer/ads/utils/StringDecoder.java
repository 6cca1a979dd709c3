// Stand-in for the maker's ad library (loveplayer.ads, not served): the same decoding as Decoder.
package loveplayer.ads.utils;

import loveplayer.ads.util.Decoder;

public class StringDecoder {
    public static String decode(String data) {
        return Decoder.decode(data);
    }
}

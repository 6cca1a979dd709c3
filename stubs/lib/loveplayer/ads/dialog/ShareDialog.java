// Stand-in for the maker's ad library (loveplayer.ads, not served): hands the text to Android's share chooser.
package loveplayer.ads.dialog;

import android.content.Context;
import android.content.Intent;

public class ShareDialog {
    public enum Type {TEXT}

    private final Context context;
    private final String text;

    public ShareDialog(Context context, Type type, String text) {
        this.context = context;
        this.text = text;
    }

    public void show() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(send, null));
    }
}

/*
 * Checks the search tab: it opens by searching Constants.ringtoneTag, pages on scroll, searches
 * typed text, and reports no results or an empty box.
 */
package com.veltalor.ringrussian;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.veltalor.ringinstrumental.R;
import com.veltalor.ringrussian.f.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import device.Launcher;

public class SearchTest extends AppCase {

    @Test
    public void searchesTheTagThenTypedTextAndPages() {
        drawer(R.id.nav_search);
        // The tag search first returns a page of 10.
        Launcher.waitFor(() -> count() == 10);
        EditText box = main.findViewById(R.id.myEditTextSearch);
        assertEquals(Constants.ringtoneTag, box.getText().toString());
        assertEquals("Piano Morning Ringtone", text(row(0), R.id.myTextViewTitle));
        assertEquals("00:03", text(row(0), R.id.type));

        // Reaching row 9 loads 6 more, for 16 in all.
        row(9);
        Launcher.waitFor(() -> count() == 16);
        assertEquals("Harpsichord Minuet Ringtone", text(row(15), R.id.myTextViewTitle));

        // A query containing an ampersand must still come back as its single match.
        box.setText("Drum & Bass");
        tap(main.findViewById(R.id.content_frame), R.id.myButtonSearch);
        Launcher.waitFor(() -> count() == 1);
        assertEquals("Drum & Bass Funk", text(row(0), R.id.myTextViewTitle));

        box.setText("no such tone");
        tap(main.findViewById(R.id.content_frame), R.id.myButtonSearch);
        Launcher.waitFor(() -> message().equals(main.getString(R.string.no_result)));
        assertEquals(0, count());
    }

    @Test
    public void emptyBoxToastsAndNoHitsSaySo() {
        String tag = Constants.ringtoneTag;
        // The tag is read when the tab opens, so it is swapped only around that call and restored
        // for the tests that follow.
        Constants.ringtoneTag = "no such tone";
        drawer(R.id.nav_search);
        Constants.ringtoneTag = tag;
        Launcher.waitFor(() -> message().equals(main.getString(R.string.no_result)));
        assertEquals(0, count());

        ((EditText) main.findViewById(R.id.myEditTextSearch)).setText("");
        tap(main.findViewById(R.id.content_frame), R.id.myButtonSearch);
        assertEquals(main.getString(R.string.check_again), ShadowToast.getTextOfLatestToast());
    }
}

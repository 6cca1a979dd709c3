/*
 * Gives every test class a launched MainActivity and helpers that act on it. launch runs before
 * each test: it resets StubServer's flags, gives every media source a fixed duration, grants
 * storage, launches the app and waits for the home list to fill. After each action the helpers run
 * the main looper forward by 100 ms so its posted work completes, then read what the shown list,
 * loading layout and toasts display.
 */
package com.veltalor.ringrussian;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.veltalor.ringinstrumental.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import device.Launcher;
import stubserver.StubServer;

/** Starts the app as Android does, on the stand-in server, with the home tab filled. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected MainActivity main;

    @Before
    public void launch() throws IOException {
        // StubServer's flags are static, so they are reset here to keep a value left by an earlier
        // test from carrying over.
        StubServer.down = false;
        StubServer.serviceStatus = 1;
        // Every source reports a 3000 ms duration and no preparation delay, which is why detail
        // screens show 00:03.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        main = Launcher.launch();
        // The home list loads asynchronously, so tests start only once it has at least one row.
        Launcher.waitFor(() -> count() > 0);
    }

    protected RecyclerView list() {
        return main.findViewById(R.id.my_recycler_view);
    }

    protected int count() {
        return list().getAdapter().getItemCount();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Row i of the shown list, scrolled into view. */
    protected View row(int i) {
        // RecyclerView binds holders only near the visible area, so without scrolling and idling
        // first the lookup returns null.
        list().scrollToPosition(i);
        idle();
        return list().findViewHolderForAdapterPosition(i).itemView;
    }

    protected String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The message that the shown list's loading layout gives, "" while it shows none. */
    protected String message() {
        View layout = main.findViewById(R.id.myLoadingLayout);
        // Child 1 is the message view, matching the order in which LoadingLayout adds its
        // children.
        TextView message = (TextView) ((ViewGroup) layout).getChildAt(1);
        // isShown also checks ancestors, so a hidden layout or a visible spinner both yield the
        // empty string.
        return layout.isShown() && message.isShown() ? message.getText().toString() : "";
    }

    /** Pulls the shown list down to refresh it: the layout calls its listener once the pull is done. */
    protected void pull() throws ReflectiveOperationException {
        // Reads SwipeRefreshLayout's private listener field by reflection and calls it directly;
        // if the field is renamed, this throws.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipe_container))).onRefresh();
        idle();
    }

    /** Waits until the latest toast says this string. */
    protected void waitForToast(int id) {
        String text = main.getString(id);
        Launcher.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected void tap(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    /** Taps a drawer item. */
    protected void drawer(int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Opens a row's menu and taps the item with this title. */
    protected void menu(View row, String title) {
        tap(row, R.id.myImageButtonMore);
        // The popup menu opens in its own window, taken to be the last one in the window list.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView items = find((ViewGroup) windows.get(windows.size() - 1));
        // The position doubles as the item id, and every laid-out item with a matching title is
        // clicked.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (title.equals(text(items.getChildAt(i), R.id.title)))
                items.performItemClick(items.getChildAt(i), i, i);
        }
        idle();
    }

    /**
     * Searches depth-first and returns the first ListView in child order, or null when there is
     * none.
     */
    private static ListView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            ListView found = child instanceof ListView ? (ListView) child : child instanceof ViewGroup ? find((ViewGroup) child) : null;
            if (found != null)
                return found;
        }
        return null;
    }
}

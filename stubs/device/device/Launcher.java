// Stand-in for the device's launcher: Robolectric is the device here. launch() starts the app as
// Android does (MainApplication, then SplashActivity, which opens MainActivity after its 1 s)
// against the stand-in server. Run as a test class (see README), it prints the titles that the
// home tab lists and saves the screen as target/home.png.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veltalor.ringinstrumental.R;
import com.veltalor.ringrussian.MainActivity;
import com.veltalor.ringrussian.SplashActivity;
import com.veltalor.ringrussian.f.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /** Points the app at the stand-in server, shows the splash for its 1 s, and opens what it starts. */
    public static MainActivity launch() throws IOException {
        Constants.baseUrl = StubServer.start();
        // Frames come only as the clock moves, so a spinner's endless animation can't hold the
        // main thread.
        ShadowChoreographer.setPaused(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash's 1 s passes at once on Robolectric's clock, and the MainActivity it starts
        // is only recorded, so that activity is built here from the recorded intent, where a
        // device would start it itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Lets the main thread run what the network and background threads post, until done. */
    public static void waitFor(BooleanSupplier done) {
        // Unlike a device, the main looper runs posted work here only when idled, so this loop
        // pumps it while real threads work, and fails after 20 s.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void start() throws IOException {
        MainActivity main = launch();
        RecyclerView list = main.findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            System.out.println(((TextView) row.itemView.findViewById(R.id.myTextViewTitle)).getText());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

/*
 * Picks the first listed project, skips authorization if that screen comes up, and reports whether
 * MainActivity was reached. follow() turns each started-activity intent into a running activity
 * and show() captures it at a fixed 1080×1920. waitFor is the only pacing, running the main looper
 * between short real sleeps so replies from network threads get handled; the screen counter,
 * shared by all show() calls, orders the PNG names.
 */
package ru.dalnedor.otf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import ru.dalnedor.otf.server.StubServer;

/**
 * The start: runs the server stand-in and the app's launcher activity under Robolectric, follows
 * the user's way to the main screen, prints what each screen shows and writes a PNG of it to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private int screen = 0;

    @Test
    public void start() throws Exception {
        // Port 8090 is where the app's requests go; the finally block stops the server even when a
        // step throws.
        StubServer server = StubServer.start(8090);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            RecyclerView projects = splash.findViewById(R.id.rvProjects);
            // Waits up to 15 s for the project list to show with at least one row, so
            // getChildAt(0) below exists.
            waitFor(() -> projects.getVisibility() == View.VISIBLE && projects.getChildCount() > 0);
            show(splash);
            projects.getChildAt(0).performClick();
            waitFor(splash::isFinishing);
            // AuthActivity comes up when the project asks for authorization; skipping it starts
            // another screen, which is followed in turn.
            Activity next = follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            if (next instanceof AuthActivity) {
                next.findViewById(R.id.btnSkip).performClick();
                next = follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            }
            // Reports rather than fails when the walk stops short of MainActivity.
            System.out.println(next instanceof MainActivity ? "Reached the main screen." : "Stopped at " + next);
        } finally {
            server.stop();
        }
    }

    private Activity follow(Intent intent) throws Exception {
        // Resolves the class named in the intent; a class that is not an Activity fails in
        // asSubclass with a ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // The condition is never true, so this only runs the looper for 1.5 s of real time,
        // letting the screen's requests answer before capture.
        waitFor(() -> false, 1500);
        show(activity);
        return activity;
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Exact measure specs force the window to 1080×1920, so both the text walk and the bitmap
        // see a full layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name + ":" + texts);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Real pixels come out of this draw because of the class's NATIVE graphics mode.
        root.draw(new Canvas(bitmap));
        // Gives names such as target/start-1-SplashActivity.png; FileOutputStream throws if
        // target/ does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start-" + (++screen) + "-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not VISIBLE hides its whole subtree, so INVISIBLE and GONE branches add
        // nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        // Any TextView subclass counts, buttons and edit fields included; empty texts are left
        // out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        waitFor(condition, 15000);
    }

    /** Runs the main looper while the network threads answer, until the condition or the time. */
    private static void waitFor(java.util.function.BooleanSupplier condition, long millis) {
        // The deadline is wall-clock time and passing it just returns; a condition already true
        // returns before any idling.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

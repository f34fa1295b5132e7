package ru.dalnedor.otf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.settings.Settings;
import ru.dalnedor.otf.data.database.AppDatabase;
import ru.dalnedor.otf.server.StubServer;

/** Starts the server stand-in where the app's base URL points, and helps drive the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;

    @Before
    public void startServer() {
        if (server == null) server = StubServer.start(8090);
        server.reset();
    }

    /** The database singleton outlives the test's App, so it is closed and dropped after each test. */
    @After
    public void closeDatabase() throws Exception {
        Field field = AppDatabase.class.getDeclaredField("INSTANCE");
        field.setAccessible(true);
        AppDatabase db = (AppDatabase) field.get(null);
        if (db != null) db.close();
        field.set(null, null);
    }

    protected static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, while the network threads answer. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Signs in as a known user of the project, so the start needs no authorization screen. */
    protected static void signIn(String projectID, String phone) {
        Settings.setProjectID(projectID, app());
        Settings.setUserPhone(phone, app());
        Settings.setAuthorized(true, app());
    }

    /** Runs the start as a user does and returns the next screen the splash opens. */
    protected static Intent start() {
        return start(new Intent(app(), SplashActivity.class));
    }

    /** The same, for the splash started by the given intent (a launcher shortcut's). */
    protected static Intent start(Intent intent) {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        waitFor(() -> splash.get().isFinishing());
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Starts the splash and waits until it has loaded the project's data; a cup preloader still plays. */
    protected static ActivityController<SplashActivity> loadProject() {
        Repository.setPointsSelfDelivery(null);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> !Repository.getPointsSelfDelivery().isEmpty());
        return splash;
    }

    /** Picks the main screen's tab and lets its fragment in. */
    protected static void tab(MainActivity main, int id) {
        main.bottomNavigationView.setSelectedItemId(id);
        main.getSupportFragmentManager().executePendingTransactions();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last. */
    protected static String dialogText() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}

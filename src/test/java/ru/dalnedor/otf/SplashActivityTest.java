/*
 * Tests the splash screen's paths under Robolectric: loading a saved project's data before the
 * main screen, filtering and choosing from the project list, the cup preloader's buttons after the
 * screen is torn down mid-animation, sending the user to authorization first, a dialog when
 * loading fails, and turning an order-ready push tap into the order-done screen. Waits go through
 * the base class's waitFor, and the next screen is read from the application's queue of started
 * activities.
 */
package ru.dalnedor.otf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.settings.Settings;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void savedProjectLoadsItsDataAndOpensTheMainScreen() {
        signIn("p1", "79990001122");
        Intent next = start();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The counts are project p1's data on the local server: four menu items and two
        // self-delivery points.
        assertEquals(4, Repository.getMenuItems().size());
        assertFalse(Repository.getModsList().isEmpty());
        assertEquals(2, Repository.getPointsSelfDelivery().size());
    }

    @Test
    public void projectListFiltersByNameAndSavesTheChoice() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        RecyclerView list = splash.findViewById(R.id.rvProjects);
        // Both projects must be listed before filtering; "пекар" leaves one, and the wait also
        // needs its row laid out so getChildAt(0) exists.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        ((EditText) splash.findViewById(R.id.etSearch)).setText("пекар");
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // Choosing saves the project id at once; the cup preloader then appears while p2 loads.
        assertEquals("p2", Settings.getProjectID(app()));
        waitFor(() -> splash.findViewById(R.id.cupPreloader).isShown());
    }

    @Test
    public void cupPreloaderLeftHalfwayThroughAStepShowsNoButtonsLater() {
        Settings.setProjectID("p2", app());
        ActivityController<SplashActivity> splash = loadProject();
        // The next task is the cup's next step; the screen is left halfway through its scroll.
        long nextStep = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
        // postAtTime works in main-looper uptime, the clock getNextScheduledTaskTime reports, so
        // the teardown lands 750 ms after that step begins; idling 30 s then runs the tasks still
        // scheduled, which must leave controlsContainer GONE.
        new Handler(Looper.getMainLooper()).postAtTime(() -> splash.pause().stop().destroy(), nextStep + 750);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.GONE, splash.get().findViewById(R.id.controlsContainer).getVisibility());
    }

    @Test
    public void authorizationComesFirstWhenTheProjectAsksForIt() {
        Settings.setProjectID("p1", app());
        // p1 without a sign-in goes to AuthActivity instead of MainActivity.
        assertEquals(AuthActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void failedLoadShowsTheErrorDialog() {
        // With the server stopped the load request fails; the splash must stay open behind a
        // showing dialog.
        server.stop();
        server = null;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void orderReadyPushTapOpensTheOrderDoneScreen() {
        // A push tap carries these extras; the splash starts the next screen during setup(),
        // flagged opened_from_push.
        Intent push = new Intent(app(), SplashActivity.class)
                .putExtra("stopVibration", true)
                .putExtra("action_type", 1300)
                .putExtra("order_info", "№18 (Кировская) 1234 р.");
        Robolectric.buildActivity(SplashActivity.class, push).setup();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("opened_from_push", false));
        OrderDoneActivity done = open(OrderDoneActivity.class, next);
        TextView number = done.findViewById(R.id.tvOrderNumber);
        assertNotNull(number);
        // The number is shown reformatted: "№18" in order_info becomes "№ 18".
        assertTrue(number.getText().toString().contains("№ 18"));
        done.findViewById(R.id.btnCatalog).performClick();
        // The catalog button returns to the splash rather than to the main screen.
        assertEquals(SplashActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }
}

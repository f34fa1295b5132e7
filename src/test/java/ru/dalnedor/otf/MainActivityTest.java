/*
 * Checks MainActivity's navigation and start-up behaviour: which fragment each bottom tab puts in
 * the container, and the basket widget after a purchase. It also covers start without a loaded
 * menu, the project check on resume, the app shortcuts and the work-time notice. Tests build on
 * CatalogTest.row and CatalogTest.params and on the sign-in and start helpers inherited from
 * AppTestBase.
 */
package ru.dalnedor.otf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalTime;

import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.settings.Settings;
import ru.dalnedor.otf.fragment.*;

public class MainActivityTest extends AppTestBase {

    /**
     * Runs pending fragment transactions first; otherwise the container could still hold the
     * previous tab's fragment.
     */
    private static Fragment shown(MainActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsPutTheirFragmentsInTheContainer() {
        signIn("p1", "79990001122");
        Intent next = start();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity activity = open(MainActivity.class, next);
        assertTrue(shown(activity) instanceof CatalogFragment);
        activity.bottomNavigationView.setSelectedItemId(R.id.navigation_basket);
        assertTrue(shown(activity) instanceof BasketFragment);
        activity.bottomNavigationView.setSelectedItemId(R.id.navigation_profile);
        assertTrue(shown(activity) instanceof ProfileFragment);
        activity.bottomNavigationView.setSelectedItemId(R.id.navigation_about);
        assertTrue(shown(activity) instanceof AboutWebViewFragment);
        activity.bottomNavigationView.setSelectedItemId(R.id.navigation_catalog);
        assertTrue(shown(activity) instanceof CatalogFragment);
    }

    @Test
    public void addedProductBadgesTheBasketAndShowsTheServersMessage() {
        signIn("p1", "79990001122");
        MainActivity main = open(MainActivity.class, start());
        CatalogTest.row(main.findViewById(R.id.rvCatalog), "Морс").performClick();
        Intent product = shadowOf(main).getNextStartedActivity();
        NewProductActivity card = open(NewProductActivity.class, product);
        card.findViewById(R.id.btnBuy).performClick();
        // Passes the card's result code back as the answer to the card intent, which is what
        // updates the badge to 1 and the widget sum to 120.
        shadowOf(main).receiveResult(product, shadowOf(card).getResultCode(), null);
        assertEquals("1", text(main, R.id.tvBadgeCount));
        // A basket of 120 is under the 500 delivery minimum, so the popup shows the minimum-sum
        // message.
        waitFor(() -> text(main, R.id.tvPopUpText).equals("Минимальная сумма заказа на доставку — 500 ₽"));
        assertEquals("120 ₽", text(main, R.id.tvBasketSum));
        main.findViewById(R.id.layoutBasketWidget).performClick();
        assertTrue(shown(main) instanceof BasketFragment);
    }

    @Test
    public void mainScreenRestoredWithoutTheMenuShowsAnEmptyCatalog() {
        signIn("p1", "79990001122");
        Intent next = start();
        // A new process holds no menu until the splash loads it.
        ReflectionHelpers.setStaticField(Repository.class, "mCategories", null);
        MainActivity main = open(MainActivity.class, next);
        // Without categories the catalog adapter holds no items.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rvCatalog)).getAdapter().getItemCount());
    }

    /** Whether the splash was among the screens started since the last call, after a second for the server. */
    private static boolean splashStarted() {
        // Waits a full second of wall time and then drains every recorded start, so the queue is
        // empty for the next call.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        boolean started = false;
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; )
            started |= String.valueOf(next.getComponent()).contains("SplashActivity");
        return started;
    }

    @Test
    public void projectCheckOnResumeOpensTheSplashOnlyForAProjectNoCityHolds() {
        signIn("p2", "79990001122");
        // Loads project p2, which the first check must accept without opening the splash.
        loadProject();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(splashStarted());
        // After the project id changes to p9, the check run by resume must send the user back to
        // the splash.
        Settings.setProjectID("p9", app());
        main.pause().resume();
        assertTrue(splashStarted());
    }

    @Test
    public void shortcutsLoadTheProjectOnANewProcessThenOpenTheirTabs() throws Exception {
        signIn("p1", "79990001122");
        // Each element with an android:action attribute is a shortcut, and its target must be
        // SplashActivity. Clearing the menu before each one makes start go through the splash
        // loading as on a new process.
        XmlResourceParser xml = app().getResources().getXml(R.xml.shortcuts);
        String androidNamespace = "http://schemas.android.com/apk/res/android", seen = "";
        while (xml.next() != XmlResourceParser.END_DOCUMENT) {
            String action = xml.getAttributeValue(androidNamespace, "action");
            if (action == null) continue;
            Repository.setMenuItems(null);
            assertEquals(SplashActivity.class.getName(), xml.getAttributeValue(androidNamespace, "targetClass"));
            Intent next = start(new Intent(action).setClassName(xml.getAttributeValue(androidNamespace, "targetPackage"), xml.getAttributeValue(androidNamespace, "targetClass")));
            MainActivity main = open(MainActivity.class, next);
            seen += shown(main).getClass().getSimpleName();
            // Waits for the QR bitmap, so its generation finishes before leaving the tab.
            if (shown(main) instanceof QrCodeFragment) {
                ImageView qr = main.findViewById(R.id.ivQrCode);
                waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
            }
            // Back leaves the QR screen for the profile but keeps the about screen in place, as
            // the expected string records.
            main.onBackPressed();
            seen += ">" + shown(main).getClass().getSimpleName() + ";";
            main.bottomNavigationView.setSelectedItemId(R.id.navigation_catalog);
            // The Морс row proves the menu was loaded again.
            waitFor(() -> CatalogTest.row(main.findViewById(R.id.rvCatalog), "Морс") != null);
        }
        assertEquals("QrCodeFragment>ProfileFragment;AboutWebViewFragment>AboutWebViewFragment;", seen);
    }

    @Test
    public void workTimeNoticeOnlyOutsideItsRangeEvenOverMidnight() {
        signIn("p1", "79990001122");
        Intent next = start();
        // The ranges start one hour before and one hour after now, each lasting two hours; only
        // the second excludes now, so exactly one dialog is shown.
        LocalTime now = LocalTime.now().withSecond(0).withNano(0);
        for (int from : new int[]{-1, 1}) {
            CatalogTest.params("{workSettings:{isWorkTimeEnabled:true,workTimeFrom:'" + now.plusHours(from) + "',workTimeTo:'" + now.plusHours(from + 2) + "'}}");
            open(MainActivity.class, next);
        }
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Мы принимаем заказы с 09:00 до 23:00", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // A start later than the end wraps past midnight: 22:00–02:00 holds 23:30 and 1:05 but not
        // 12:00. Unpadded times such as 9:5 are parsed too.
        assertTrue(Utils.checkTimeRange("22:00", "02:00", "23:30"));
        assertTrue(Utils.checkTimeRange("22:00", "02:00", "1:05"));
        assertFalse(Utils.checkTimeRange("22:00", "02:00", "12:00"));
        assertTrue(Utils.checkTimeRange("9:00", "23:00", "9:5"));
    }
}

/*
 * Drives the app's screens past the splash under Robolectric against the local server, one flow
 * per test: phone and code sign-in, skipping it, saving an address in or out of the delivery zone,
 * picking a pickup point on the map, opening a recent order's map, subscribing, and installing a
 * downloaded update. The helpers build on the base class: main() signs in to project p1 and opens
 * the main screen, next() pulls the next started activity of a wanted class out of the
 * application's queue and opens it, and url() reads what a screen's web view loaded. Results are
 * checked through Settings, the shared basket and the API as well as through views.
 */
package ru.dalnedor.otf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.junit.Test;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.model.Basket;
import ru.dalnedor.otf.core.model.DeliveryType;
import ru.dalnedor.otf.core.model.request.UserRequest;
import ru.dalnedor.otf.core.settings.Settings;
import ru.dalnedor.otf.data.model.request.PerformOrderRequest;
import ru.dalnedor.otf.ui.MainViewModel;
import ru.dalnedor.otf.ui.subscription.SubscriptionActivity;

public class SecondaryScreensTest extends AppTestBase {

    /**
     * Digits-only form of the test phone, used to look up sent codes on the server and to check
     * what sign-in stores.
     */
    private static final String PHONE = "79990001122";
    /**
     * Web view pages are asserted as this root plus a path such as "about/p1", whose last part is
     * a project or payment id.
     */
    private static final String BASE = "http://127.0.0.1:8090/api/";

    /**
     * Skips started-activity intents of other classes until one names type, then opens it with
     * that intent; skipped intents are gone from the queue. If the queue runs out first,
     * getNextStartedActivity gives null and the loop fails with a NullPointerException, which is
     * how a missing start shows up.
     */
    private static <T extends Activity> T next(Class<T> type) {
        Intent intent;
        do intent = shadowOf(app()).getNextStartedActivity();
        while (!intent.getComponent().getClassName().equals(type.getName()));
        return open(type, intent);
    }

    /**
     * Signs in to project p1 and opens MainActivity with the intent start() hands back, which for
     * a signed-in p1 is the main screen.
     */
    private static MainActivity main() {
        signIn("p1", PHONE);
        return open(MainActivity.class, start());
    }

    private static String url(Activity activity) {
        // Reads the last URL the screen's R.id.webView was asked to load, as the WebView shadow
        // records it.
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aboutTabShowsTheProjectsAboutPage() {
        MainActivity main = main();
        tab(main, R.id.navigation_about);
        assertEquals(BASE + "about/p1", url(main));
    }

    @Test
    public void phoneAndCodeAreCheckedAndTheRightCodeAuthorizes() {
        // Only the project is set, with no sign-in, so start() lands on AuthActivity.
        Settings.setProjectID("p1", app());
        AuthActivity auth = open(AuthActivity.class, start());
        View btn = auth.findViewById(R.id.btnNext);
        btn.performClick();
        assertEquals(auth.getString(R.string.auth_empty_phone), dialogText());
        // Typed as a person would, with a leading 8 and separators; the checks below expect it
        // turned into PHONE.
        type(auth, R.id.etPhone, "8 999 000-11-22");
        btn.performClick();
        waitFor(() -> auth.findViewById(R.id.etCode).isShown());
        // Appending a digit makes the code wrong whatever the server sent; the button coming back
        // enabled marks the end of the failed check.
        type(auth, R.id.etCode, server.lastCode(PHONE) + "1");
        btn.performClick();
        waitFor(btn::isEnabled);
        assertEquals("Неверный код", dialogText());
        type(auth, R.id.etCode, server.lastCode(PHONE));
        btn.performClick();
        // A right code finishes the screen and starts MainActivity; "c1" is the user id the server
        // answers with for this phone.
        waitFor(auth::isFinishing);
        next(MainActivity.class);
        assertTrue(Settings.isAuthorized(app()));
        assertEquals(PHONE, Settings.getUserPhone(app()));
        assertEquals("c1", Settings.getUserID(app()));
    }

    @Test
    public void skipOpensTheMainScreen() {
        Settings.setProjectID("p1", app());
        // The flag is read right after the click with no wait, so skipping sets it synchronously;
        // next() then fails unless MainActivity was started.
        open(AuthActivity.class, start()).findViewById(R.id.btnSkip).performClick();
        assertTrue(Settings.isAuthSkipped(app()));
        next(MainActivity.class);
    }

    /**
     * Opens the address editor from the profile tab and fills street, house 5 and flat 12 without
     * saving; the caller decides whether to pick a suggestion.
     */
    private static AddressActivity addressWithHouse(String street) {
        MainActivity main = main();
        tab(main, R.id.navigation_profile);
        main.findViewById(R.id.btnAddresses).performClick();
        AddressActivity screen = next(AddressActivity.class);
        type(screen, R.id.actvStreet, street);
        type(screen, R.id.etHouse, "5");
        type(screen, R.id.etFlat, "12");
        return screen;
    }

    @Test
    public void suggestedStreetInTheZoneIsSavedAndSelected() throws Exception {
        AddressActivity screen = addressWithHouse("светл");
        AutoCompleteTextView street = screen.findViewById(R.id.actvStreet);
        // Typing "светл" must give exactly one suggestion; picking it replaces the typed text with
        // the suggested street name.
        waitFor(() -> street.isPopupShowing() && street.getAdapter().getCount() == 1);
        street.setListSelection(0);
        street.performCompletion();
        screen.findViewById(R.id.btnSave).performClick();
        waitFor(screen::isFinishing);
        assertTrue(Settings.getAddressList(app()).get(0).isSelected());
        // The full address joins the suggested street with the house and flat from the helper:
        // "Светланская улица" + "5" + "12".
        assertEquals("Светланская улица, д. 5, кв. 12", App.Companion.getBasket().getDeliveryAddress().getFullAddress());
        // Checks the server as well: the address was sent for PHONE, not only kept in Settings and
        // the basket.
        assertEquals("Светланская улица", App.Companion.getApi().getDeliveryAddress(new UserRequest(PHONE))
                .execute().body().getAddresses().get(0).getStreet());
    }

    @Test
    public void streetOutsideTheZoneIsRefused() {
        AddressActivity screen = addressWithHouse("улица Аякс");
        View save = screen.findViewById(R.id.btnSave);
        save.performClick();
        // The save button coming back enabled marks the end of the zone check; the screen stays
        // open and nothing is saved.
        waitFor(save::isEnabled);
        assertEquals(screen.getString(R.string.address_out_of_zone), dialogText());
        assertFalse(screen.isFinishing());
        assertTrue(Settings.getAddressList(app()).isEmpty());
    }

    @Test
    public void pickedPointGoesToTheBasket() {
        MainActivity main = main();
        tab(main, R.id.navigation_basket);
        // Pickup is chosen first; with it, btnAddress leads to MapActivity.
        main.findViewById(R.id.rbPickup).performClick();
        main.findViewById(R.id.btnAddress).performClick();
        MapActivity map = next(MapActivity.class);
        assertEquals(BASE + "map/p1", url(map));
        // The list item is found by text; the point on "Океанском" has id 2 in the server's data,
        // and clicking it both finishes the map and sets the basket to pickup.
        shadowOf((ListView) map.findViewById(R.id.lvPoints)).clickFirstItemContainingText("Океанском");
        assertTrue(map.isFinishing());
        assertEquals(2, App.Companion.getBasket().getPickupPoint().getId());
        assertEquals(DeliveryType.PICKUP, App.Companion.getBasket().getDeliveryType());
    }

    @Test
    public void recentOrderShowsTheDeliveryMap() throws Exception {
        // signIn and start() load the menu and pickup points into Repository, where product 201
        // and the first point come from.
        signIn("p1", PHONE);
        start();
        Basket basket = App.Companion.getBasket();
        basket.addProduct(Repository.getProductFromMenuById(201), 5);
        basket.setDeliveryType(DeliveryType.PICKUP);
        basket.setPickupPoint(Repository.getPointsSelfDelivery().get(0));
        PerformOrderRequest order = new PerformOrderRequest(basket.toBasketObject(true));
        order.setPhone(PHONE);
        // The order is placed through the API directly, so the main screen finds it among expected
        // orders when it loads.
        App.Companion.getApi().performOrder(order).execute();
        // main() signs in and runs the splash again, then opens a fresh main screen whose order
        // list is waited for below.
        MainActivity main = main();
        RecyclerView orders = main.findViewById(R.id.rvExpectedOrders);
        waitFor(() -> orders.getChildCount() > 0);
        orders.getChildAt(0).findViewById(R.id.tvShowOnMap).performClick();
        assertEquals(BASE + "zones/p1", url(next(CourierLocationActivity.class)));
    }

    @Test
    public void subscribingOpensThePaymentPageAndStaysUnpaid() {
        signIn("p2", PHONE);
        // Project p2 is driven by hand instead of through start(): each poll advances the main
        // looper by 500 ms of virtual time and clicks ibGoToMain, until a click finishes the
        // splash.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            splash.findViewById(R.id.ibGoToMain).performClick();
            return splash.isFinishing();
        });
        MainActivity main = next(MainActivity.class);
        tab(main, R.id.navigation_profile);
        main.findViewById(R.id.btnSubscription).performClick();
        SubscriptionActivity screen = next(SubscriptionActivity.class);
        screen.findViewById(R.id.btnSubscribe).performClick();
        waitFor(() -> screen.findViewById(R.id.webView).isShown());
        assertEquals(BASE + "pay/t1", url(screen));
        screen.findViewById(R.id.btnCancelSubscription).performClick();
        waitFor(() -> !screen.findViewById(R.id.webView).isShown());
        // Cancelling hides the payment page without paying, so no subscription days are recorded.
        assertEquals(0, Settings.getSubscriptionDaysLeft(app()));
    }

    @Test
    public void downloadedUpdateShowsTheSnackbarThatInstallsIt() {
        FakeAppUpdateManager fake = new FakeAppUpdateManager(app());
        // The fake reports an update with version code 2; it is set on the view model before
        // main() creates the activity, and the test relies on that activity getting this same
        // MainViewModel from Koin.
        fake.setUpdateAvailable(2);
        MainViewModel model = KoinJavaComponent.get(MainViewModel.class);
        model.setAppUpdateManager(fake);
        View root = main().getWindow().getDecorView();
        int text = com.google.android.material.R.id.snackbar_text;
        // The confirmation dialog showing means the app started the update flow; acceptance and
        // the download are then played out on the fake.
        waitFor(fake::isConfirmationDialogVisible);
        fake.userAcceptsUpdate();
        fake.downloadStarts();
        fake.downloadCompletes();
        waitFor(() -> root.findViewById(text) != null);
        assertEquals("Обновление загружено", ((TextView) root.findViewById(text)).getText().toString());
        // The snackbar action completes the update, which the fake records as its install splash
        // screen showing.
        root.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(fake.isInstallSplashScreenVisible());
    }
}

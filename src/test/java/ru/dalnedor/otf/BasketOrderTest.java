/*
 * Drives the basket screen end to end: each test signs in to project p1, seeds the shared basket
 * and opens MainActivity on its basket tab. It then either places an order on the test server or
 * checks a refusal dialog. basketTab stores the main screen's controller in main, and order builds
 * OrderDoneActivity into orderDone from the intent the order button started, so order must follow
 * basketTab. The server, signIn, start, open, text, waitFor and dialogText helpers are inherited
 * from AppTestBase.
 */
package ru.dalnedor.otf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.ZoneId;
import java.util.List;

import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.settings.ParametersManager;
import ru.dalnedor.otf.core.settings.Settings;
import ru.dalnedor.otf.data.model.response.AppParametersResponse;
import ru.dixl0f0s.datetimepicker.DateTimePicker;

public class BasketOrderTest extends AppTestBase {

    /**
     * Kept so a test can pause and resume the main screen after the map screen has saved a pickup
     * point.
     */
    private ActivityController<MainActivity> main;
    /**
     * Set by order; the delivery test rotates and recreates this screen to check that the timer
     * service is not started again.
     */
    private ActivityController<OrderDoneActivity> orderDone;

    /**
     * Grants the notification permission and fills the basket before the activity is built, so the
     * basket tab shows the product on its first layout. Returns the window's decor view once the
     * tab transaction has run; with count 0 the basket is left empty.
     */
    private View basketTab(int productId, int count) {
        signIn("p1", "79990001122");
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Intent next = start();
        App.Companion.getBasket().addProduct(Repository.getProductFromMenuById(productId), count);
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        main.get().bottomNavigationView.setSelectedItemId(R.id.navigation_basket);
        // Runs queued main-looper work, so the basket fragment is attached before any view is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return main.get().getWindow().getDecorView();
    }

    /**
     * Waits until some activity start is recorded, then consumes it, so each call takes exactly
     * one start off the queue.
     */
    private static Intent started() {
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Asserts exactly one order reached the server and that it led to OrderDoneActivity. The
     * default of true makes the confirmToCall check fail when that extra is missing.
     */
    private View order(View basket) {
        basket.findViewById(R.id.btnOrder).performClick();
        Intent done = started();
        assertEquals(OrderDoneActivity.class.getName(), done.getComponent().getClassName());
        assertFalse(done.getBooleanExtra("confirmToCall", true));
        assertEquals(1, server.orders().size());
        orderDone = Robolectric.buildActivity(OrderDoneActivity.class, done).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return orderDone.get().getWindow().getDecorView();
    }

    @Test
    public void pickupOrderAtChosenTimeReachesOrderDone() {
        // Three units of product 201 total 360, so 120 each.
        View basket = basketTab(201, 3);
        waitFor(() -> text(basket, R.id.tvTotalPrice).equals(Utils.formatMoney(360f)));
        assertEquals("× 3", text(basket, R.id.tvCount));

        basket.findViewById(R.id.rbPickup).performClick();
        // The address button opens MapActivity in pickup mode, and the first point in its list is
        // chosen.
        basket.findViewById(R.id.btnAddress).performClick();
        ListView points = open(MapActivity.class, started()).findViewById(R.id.lvPoints);
        points.performItemClick(points.getChildAt(0), 0, 0);
        // The pause and resume cycle is what the test relies on to make the basket show the point
        // just chosen.
        main.pause().resume();
        assertTrue(text(basket, R.id.tvAddress).startsWith("Восток на Светланской"));
        waitFor(() -> Settings.getStopListIds().equals(List.of(203)));

        // Round-trips the saved parameters through JSON to change only the timezone. The timestamp
        // computed below is then read in the same zone the app uses, whatever the device zone is.
        JsonObject params = new Gson().toJsonTree(ParametersManager.getParameters(app())).getAsJsonObject();
        params.addProperty("timezone", "Asia/Vladivostok");
        ParametersManager.save(new Gson().fromJson(params, AppParametersResponse.class), app());
        basket.findViewById(R.id.btnTime).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        DateTimePicker picker = sheet.findViewById(R.id.dateTimePicker);
        // Expected value is the picker's preselected date-time taken as Vladivostok time, in epoch
        // seconds.
        long chosen = picker.getSelectedDate().atZone(ZoneId.of("Asia/Vladivostok")).toEpochSecond();
        sheet.findViewById(R.id.btnSave).performClick();
        assertEquals(Long.valueOf(chosen), App.Companion.getBasket().getDeliveryTimeTimestamp());

        View done = order(basket);
        // A chosen time is sent as text starting with "К " rather than as an immediate order.
        assertTrue(server.orders().get(0).get("time").getAsString().startsWith("К "));
        assertEquals("Ваш заказ №1", text(done, R.id.tvOrderNumber));
        assertEquals("Мы перезвоним, чтобы подтвердить заказ, и начнём готовить", text(done, R.id.tvSubtitle));
        assertEquals("Морс клюквенный x 3", text(done, R.id.tvName));
        assertEquals(Utils.formatMoney(360f), text(done, R.id.tvTotalPrice));
        // Pickup orders show no delivery price row.
        assertFalse(done.findViewById(R.id.layoutDeliveryPrice).isShown());
        Intent timer;
        // Skips started services that have no explicit component; the first one with a component
        // must carry a 30-minute timer.
        do timer = shadowOf(app()).getNextStartedService(); while (timer.getComponent() == null);
        assertEquals(30, timer.getIntExtra("minutes", 0));

        // Returning to the catalog empties the basket, while the placed order stays in the
        // repository's history.
        done.findViewById(R.id.btnCatalog).performClick();
        assertEquals(0, App.Companion.getBasket().getCountProducts());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(1, Repository.getOrders().size());
    }

    @Test
    public void deliveryOrderGoesToTheSavedAddress() {
        // Saved as selected before the basket opens, so the basket shows it as the delivery
        // address without any tap.
        Address address = new Address("Светланская улица", "5", "12");
        address.setSelected(true);
        Settings.setAddressList(List.of(address), app());
        View basket = basketTab(101, 2);
        // Two units of product 101 total 900 (450 each); after ordering, a 150 delivery price
        // brings the total to 1050.
        waitFor(() -> text(basket, R.id.tvTotalPrice).equals(Utils.formatMoney(900f)));
        assertEquals(address.getFullAddress(), text(basket, R.id.tvAddress));
        waitFor(() -> Settings.getStopListIds().equals(List.of(203)));

        View done = order(basket);
        assertEquals("Светланская улица, д. 5, кв. 12", server.orders().get(0).get("address").getAsString());
        assertEquals(Utils.formatMoney(150f), text(done, R.id.tvDeliveryPrice));
        assertEquals(Utils.formatMoney(1050f), text(done, R.id.tvTotalPrice));

        while (shadowOf(app()).getNextStartedService() != null) ;
        // Landscape copy of the current configuration with width and height swapped.
        Configuration turned = new Configuration(app().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        turned.screenWidthDp = turned.screenHeightDp;
        turned.screenHeightDp = app().getResources().getConfiguration().screenWidthDp;
        orderDone.configurationChange(turned);
        assertEquals("Ваш заказ №1", text(orderDone.get().getWindow().getDecorView(), R.id.tvOrderNumber));
        orderDone.recreate();
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void emptyBasketAndRefusedOrderSaySo() {
        // Ordering from an empty basket only shows a dialog.
        View basket = basketTab(0, 0);
        basket.findViewById(R.id.btnOrder).performClick();
        assertEquals("Корзина пуста", dialogText());

        // Product 203 is on the stop list loaded earlier, so even with a pickup point set the
        // order is refused by its out-of-stock dialog. Nothing reaches the server and no screen
        // starts.
        App.Companion.getBasket().addProduct(Repository.getProductFromMenuById(203), 1);
        App.Companion.getBasket().setPickupPoint(Repository.getPointSelfDeliveryByID(1));
        basket.findViewById(R.id.rbPickup).performClick();
        basket.findViewById(R.id.btnOrder).performClick();
        waitFor(() -> dialogText().equals("«Лимонад» сейчас нет в наличии"));
        assertTrue(server.orders().isEmpty());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
